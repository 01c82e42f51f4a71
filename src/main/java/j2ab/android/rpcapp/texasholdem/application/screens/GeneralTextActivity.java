/*
 * Displays a title and body passed as intent extras under KEY_TITLE and KEY_TEXT. Web addresses,
 * emails, phone numbers and map addresses in the body are turned into tappable links.
 */
package j2ab.android.rpcapp.texasholdem.application.screens;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import j2ab.android.rpcapp.R;

public class GeneralTextActivity extends ApplicationActivity {
	public static final String KEY_TITLE = "Title";
	public static final String KEY_TEXT = "Text";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.general_text_layout);

		Intent in = getIntent();
		((TextView) findViewById(R.id.TitleText)).setText(in
				.getCharSequenceExtra(KEY_TITLE));

		TextView tv = ((TextView) findViewById(R.id.GeneralText));
		tv.setText(in.getCharSequenceExtra(KEY_TEXT));
		int types = Linkify.ALL; 
		Linkify.addLinks(tv, types); 
		// Without LinkMovementMethod, taps on the added links would not open them.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
