/*
 * Shows a screen that asks the user to rate the app in the store. The title, body text and button
 * label are all read from the translation store. Tapping the button closes the screen and opens
 * the store page for this app.
 */
package j2ab.android.rpcapp.texasholdem.application.screens;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortezo.infra.utils.MyLog;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.AppManager;
import j2ab.android.rpcapp.utils.DataStoredManager;

/**
 * Implements the Rank by Draw Activity.
 * 
 */
public class RankDrawActivity extends ApplicationActivity {

	/**
	 * Sets up the content view of the screen
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DataStoredManager db = AppManager.getInstance().db;
		setContentView(R.layout.rank_draw_layout);

		TextView title = (TextView)findViewById(R.id.TitleText);
		title.setText(db.getTranslation("RANK_DAILY_DRAW_TITLE"));
		
        TextView rankText = (TextView)findViewById(R.id.RankDrawText);
        rankText.setText(db.getTranslation("RANK_DAILY_DRAW_TEXT"));
        // Linkify turns addresses and URLs in the translated text into clickable spans, and the
        // movement method lets a tap follow them; without it the links would show but do nothing.
        Linkify.addLinks(rankText, Linkify.ALL);
        rankText.setMovementMethod(LinkMovementMethod.getInstance()); 

        Button btnRank = (Button)findViewById(R.id.BtnPostComment);
        btnRank.setText(db.getTranslation("RANK_DAILY_DRAW_BUTTON"));
        btnRank.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// finish() only marks the activity to close, so the store intent below still
				// starts, and the user does not come back to this screen afterwards.
				finish();

				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+mActivity.getPackageName()));
                try {
                	startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    MyLog.printException(this, e);
                }
			}
        });
	}
}
