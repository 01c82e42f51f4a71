/*
 * Fills the account header strip (nickname, balance, rank, picture) from the locally stored
 * account data. It also wires a mail envelope that opens the client messages list in menu mode.
 * Views are bound once in the constructor, and setPlayerInfo refreshes every field from
 * DataStoredManager.
 */
package j2ab.android.rpcapp.texasholdem.application.components;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortezo.infra.protocol.IProtocolListener;
import com.nortezo.infra.utils.ResourceManager;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.AppManager;
import j2ab.android.rpcapp.texasholdem.application.screens.ClientMessagesListActivity;
import j2ab.android.rpcapp.utils.DataStoredManager;

public class RPCPlayerInfoTitle {
	
	Activity mActivity;
	ImageView playerImage;
	TextView playerName;
	TextView playerRank;
	TextView playerBalance;	
	/**
	 * Handed to AppManager.setActivity when the envelope opens the messages list.
	 */
	IProtocolListener mUnSubscribeListener;
	
	RPCRatingBarView ratingBarView;
	
	ImageView envelopeView;
	
	/**
	 * The activity's layout must already contain PlayerTitleInfo, since every child view is looked
	 * up under it here.
	 */
	public RPCPlayerInfoTitle(Activity activity, IProtocolListener unSubscribeListener){
		mActivity = activity;
		mUnSubscribeListener = unSubscribeListener;
		
		View mainView = activity.findViewById(R.id.PlayerTitleInfo);
		
		playerImage = (ImageView) mainView.findViewById(R.id.PlayerImage);
		playerName = (TextView) mainView.findViewById(R.id.PlayerName);
		playerBalance = (TextView) mainView.findViewById(R.id.PlayerBalance);
		playerRank = (TextView) mainView.findViewById(R.id.PlayerRankText);
		ratingBarView = (RPCRatingBarView) mainView.findViewById(R.id.RPCPlayerRank);
		
		envelopeView = (ImageView) mainView.findViewById(R.id.MailEnvelope);
		
		envelopeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Opens the client messages list in menu mode. The unsubscribe listener is
				// passed on to the activity switch.
				Intent i = new Intent(mActivity,ClientMessagesListActivity.class);
				i.putExtra(AppManager.KEY_APP_MODE, AppManager.APP_MODE_MENU);
				
				AppManager.getInstance()
						.setActivity(mActivity, i, mUnSubscribeListener, null, false);
			}
		});
		
		// The envelope starts hidden until setHasMessages is called.
		envelopeView.setVisibility(View.GONE);
	}
	
	/**
	 * Rereads every value from the stored account, so call it again after the account data
	 * changes.
	 */
	public void setPlayerInfo(){
		
		setPlayerImage();
		
		DataStoredManager db = AppManager.getInstance().db;
		
		setName( db.getAccountNickName() );
		setBalance( db.getAccountBalance() );
		setRanking( db.getAccountRating() );
		setHasMessages(true);
	}
	
	public void setName(String name){
		playerName.setText(name);
	}
	
	public void setPlayerImage(){
		
		DataStoredManager db = AppManager.getInstance().db;
		
		// With a stored account image, the cached "Profile Image" bitmap is shown; otherwise the
		// small silhouette is decoded from resources on each call.
		if(db.isAccountImage(null)){
			setPlayerImage(ResourceManager.instance.getSetCachedImage("Profile Image", null));
		}else{
			setPlayerImage(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.silhouette_small));
		}
	}
	
	public void setPlayerImage(Bitmap image){
		playerImage.setImageBitmap(image);
	}
	
	public void setBalance(long balance){
		playerBalance.setText(Long.toString(balance));
	}
	
	public void setRanking(int rating){
		
		// Builds a label such as the translated RANK text followed by " (12)", then passes the raw
		// rating to the star bar.
		playerRank.setText(AppManager.getInstance().db.getTranslation("RANK")+" ("+rating+")");
		ratingBarView.setRanking(rating);
	}
	
	public void setHasMessages(boolean newMessages){
		if(newMessages) 
			envelopeView.setVisibility(View.VISIBLE);
		else
			envelopeView.setVisibility(View.INVISIBLE);
		
		envelopeView.setVisibility(View.GONE);
	}
}
