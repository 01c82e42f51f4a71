/*
 * Builds a title-less tournament popup from TourPopupData that shows a title, a message, an
 * optional finishing place and two buttons. When the tournament is over the left button offers a
 * paid rejoin through the app API, and otherwise it only closes the popup. The right button closes
 * both the host activity and the popup. Button captions come from the translation store.
 */
package j2ab.android.rpcapp.texasholdem.application.components;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.AppManager;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.TourPopupData;
import j2ab.android.rpcapp.utils.DataStoredManager;

public class TourPopupDialog extends Dialog {
	
	Button leftButton;
	Button rightButton;
	
	public TourPopupDialog(Activity context, TourPopupData tourPopupData) {
		  super(context,R.style.CustomDialog);
		  requestWindowFeature(Window.FEATURE_NO_TITLE);
		  setContentView(R.layout.tour_popup_dialog);

		  TextView title = (TextView) findViewById(R.id.Title);
		  title.setText(tourPopupData.title);
		  
		  TextView message = (TextView) findViewById(R.id.Message);
		  message.setText(tourPopupData.message);
		  
		  TextView position = (TextView) findViewById(R.id.Position);
		  DataStoredManager db = AppManager.getInstance().db;
		  // A position of zero or less hides the place text; INVISIBLE keeps the space it takes in
		  // the layout.
		  if (tourPopupData.position > 0)
		  {
			  // Worked cases: 112 gives 112 % 100 / 10 = 1 and so "th", while 23 gives 3 and so
			  // "rd".
			  String endOfSituation;
			  // 11th to 13th, then 21st, 22nd, 23rd and on as in 1st to 3rd
			  switch(tourPopupData.position % 100 / 10 == 1 ? 0 : tourPopupData.position % 10)
			  {
			  case 1: endOfSituation = "st"; break;
			  case 2: endOfSituation = "nd"; break;
			  case 3: endOfSituation = "rd"; break;
			  default: endOfSituation = "th"; break;
			  }
			  position.setText(Integer.toString(tourPopupData.position) + endOfSituation + " " + db.getTranslation("PLACE"));
		  }
		  else
			  position.setVisibility(View.INVISIBLE);			
		  leftButton = (Button) findViewById(R.id.ButtonLeft);
		  // The left button's caption and action depend on whether the tournament has ended.
		  if (tourPopupData.isTourOver)
		  {
			  leftButton.setText(db.getTranslation("BUY_IN") + " " + tourPopupData.entryFee);
			  leftButton.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
						AppManager.getInstance().api.rejoinTour();
				    	dismiss();
				    }
				});
			  
		  }
		  else
		  {
			  leftButton.setText(db.getTranslation("WATCH"));
			  leftButton.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
				    	dismiss();
				    }
				});
		  }
		  rightButton = (Button) findViewById(R.id.ButtonRight);
		  rightButton.setText(db.getTranslation("BUTTON_BACK"));
		  rightButton.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			        // Finishes the activity that hosts the dialog, then dismisses the dialog
			        // itself.
			        context.finish();
			    	dismiss();
			    }
			});	  
	}
}
