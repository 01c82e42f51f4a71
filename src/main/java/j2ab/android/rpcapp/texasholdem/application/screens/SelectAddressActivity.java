/*
 * Forwards straight to OpeningActivity as soon as it is created. It finishes itself, so it leaves
 * no entry on the back stack. A tapped list row sets the static server address from the row's
 * text, and sets the port when the port field holds text, before making the same forward.
 */
package j2ab.android.rpcapp.texasholdem.application.screens;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import j2ab.android.rpcapp.texasholdem.protocol.ApplicationAPI;

public class SelectAddressActivity extends ListActivity {

	EditText etAdress;
	EditText etPort;
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		
		moveNextScreen();
	}
	
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) 
    {
		super.onListItemClick(l, v, position, id);
		
		TextView tv = (TextView)v;
		ApplicationAPI.SERVER_ADDRESS = (String) tv.getText();
		
		if(etPort.getText().length() > 0)
		{
			// parseInt throws on any text that is not a whole number, such as "80a".
			ApplicationAPI.SERVER_PORT = Integer.parseInt(etPort.getText().toString());
		}
		moveNextScreen();
		
    }
	
	private void moveNextScreen()
	{
		Intent i = new Intent(this, OpeningActivity.class);
		startActivity(i);
		this.finish();
	}
}
