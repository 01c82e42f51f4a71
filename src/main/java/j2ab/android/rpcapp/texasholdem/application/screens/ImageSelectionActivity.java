/*
 * Lets the player choose a profile picture, either from an avatar list fetched from the server or
 * from their Facebook profile picture. Each onResume clears the adapter and requests the "Avatars"
 * list, and the LIST_AVATARS reply refills it. The adapter's getView downloads any avatar bitmap
 * missing from the ResourceManager cache, and a redraw follows once it arrives. HTTP and API
 * callbacks post messages to mHandler, which was created in onCreate, so view updates run on that
 * handler's looper. The set button sends either the chosen avatar id or the Facebook token, and
 * the ACCOUNT_INFO reply decides when to leave the screen.
 */
package j2ab.android.rpcapp.texasholdem.application.screens;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.nortezo.infra.conn.HttpDataBundle;
import com.nortezo.infra.conn.HttpDataConnector;
import com.nortezo.infra.conn.IHttpDataListener;
import com.nortezo.infra.protocol.dataobjects.AccountInfoData;
import com.nortezo.infra.protocol.dataobjects.AvatarData;
import com.nortezo.infra.protocol.dataobjects.DataObject;
import com.nortezo.infra.protocol.dataobjects.DataObjectList;
import com.nortezo.infra.protocol.dataobjects.InitData;
import com.nortezo.infra.utils.MyLog;
import com.nortezo.infra.utils.ResourceManager;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.AppManager;
import j2ab.android.rpcapp.texasholdem.protocol.ApplicationAPI;
import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;
import j2ab.android.rpcapp.utils.DataStoredManager;
import j2ab.android.rpcapp.utils.fb.ActivityRequestListener;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageSelectionActivity extends ApplicationActivity {

	Gallery gallery;
	ImageAdapter imageAdapter;
	ImageView selectedImage;
	Button setProfileImageBtn;
	/**
	 * Starts at NO_SELECTION, so the set button shows ERROR_SET_IMAGE until a gallery item has
	 * been clicked.
	 */
	int imageSelectedPosition = Integer.MIN_VALUE;
	/**
	 * Picks the source that sendImage uses: MSG_SET_FB_IMAGE sets it to true when the Facebook
	 * picture is shown, and setImage sets it back to false.
	 */
	private boolean isFBimage = false;
	private final static int NO_SELECTION = Integer.MIN_VALUE;

	Handler mHandler;
	String textTranslate;

	protected static final int MSG_SET_LIST = 0;
	protected static final int MSG_RELOAD_LIST = 1;
	protected static final int MSG_SET_FB_IMAGE = 2;
	ImageView lastScaledImage;
	private Timer httpTimer;
	/**
	 * Static, so every instance shares it; each onCreate overwrites it from the intent extra.
	 */
	private static int screenMode;
	public final static String INTENT_KEY_SCREEN_MODE = "SCREEN_MODE";
	public final static int MODE_SELECT = 0;
	public final static int MODE_UPDATE = 1;
	ImageButton facebookBtn;

	/**
	 * Kept after the first decode, so a later Facebook login reuses it instead of downloading it
	 * again.
	 */
	private Bitmap fbImage;

	/**
	 * Backs the gallery with the avatar list, which the outer activity fills and clears.
	 * avatarHttpRequest holds the URLs already requested, so redrawing or scrolling does not start
	 * duplicate downloads.
	 */
	public class ImageAdapter extends BaseAdapter implements IHttpDataListener {
		int mGalleryItemBackground;
		private Context mContext;
		private ArrayList<AvatarData> data;
		private Vector<String> avatarHttpRequest;
		private int GALLERY_IMAGE_SIZE;

		public ImageAdapter(Context c) {
			mContext = c;
			data = new ArrayList<AvatarData>();
			avatarHttpRequest = new Vector<String>();
			// Side of each square gallery cell, passed to Gallery.LayoutParams as pixels.
			GALLERY_IMAGE_SIZE = getResources().getInteger(R.attr.GALLERY_IMAGE_SIZE);
			TypedArray a = obtainStyledAttributes(R.styleable.Gallery);
			mGalleryItemBackground = a.getResourceId(0, 0);
			a.recycle();
		}

		public int getCount() {
			return data.size();
		}

		/**
		 * Returns the position itself rather than the AvatarData, so callers index data directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View v = null;
			ImageView i;
			// Positions past the end of data get a bare ImageView, so a redraw that comes during a
			// reload does not throw.
			if (data != null && position < data.size()) {
				// A new cell gets its size, crop and background once; a recycled convertView keeps
				// those, and only its bitmap is replaced.
				if (convertView == null) {
					convertView = new ImageView(mContext);
					i = (ImageView) convertView;
					i.setLayoutParams(new Gallery.LayoutParams(GALLERY_IMAGE_SIZE, GALLERY_IMAGE_SIZE));
					i.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// plain white background behind each gallery image
					Drawable dra = new Drawable() {

						public void setColorFilter(ColorFilter cf) {
						}

						public void setAlpha(int alpha) {
						}

						public int getOpacity() {
							return 0;
						}

						public void draw(Canvas canvas) {
							canvas.drawRGB(255, 255, 255);

						}
					};
					i.setBackgroundDrawable(dra);
				}
				else {
					i = (ImageView) convertView;
				}

				AvatarData ad = data.get(position);
				// On a cache miss the cell keeps its earlier bitmap (or none) until the download
				// arrives and MSG_SET_LIST redraws it.
				Bitmap b = ResourceManager.instance.getSetCachedImage(ad.imageUrl, null);
				if (b != null) {
					i.setImageBitmap(b);
				}
				else {
					// For example, if the same avatar is drawn three times before its download
					// finishes, only one request is sent; after clearData the URL can be requested
					// again.
					if (!avatarHttpRequest.contains(ad.imageUrl)) {
						avatarHttpRequest.add(ad.imageUrl);

						HttpDataBundle hdb = new HttpDataBundle();
						// The URL doubles as the data id, so httpDataReceiver caches the bitmap
						// under the same key that getView looks up.
						hdb.addDataId(ad.imageUrl);
						hdb.addListener(this);
						hdb.addURL(ad.imageUrl);
						HttpDataConnector.getInstance().send(hdb);
					}
				}
				v = convertView;
			}
			else {
				v = new ImageView(mContext);
			}

			return v;
		}

		/**
		 * Here the parameter named data is the request bundle and hides the adapter's list. The
		 * image is cached under the bundle's id, and the adapter is refreshed through the handler
		 * rather than directly.
		 */
		public void httpDataReceiver(DataInputStream dis, HttpDataBundle data) {

			try {
				ResourceManager.instance.setInputStreamImage(dis, data.getDataId());
				mHandler.sendEmptyMessage(MSG_SET_LIST);
			}
			catch (IOException e) {
				MyLog.printException(this, e);
			}
		}
	}

	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_LIST:
				imageAdapter.notifyDataSetChanged();
				break;
			case MSG_RELOAD_LIST:
				reloadList();
				break;
			case MSG_SET_FB_IMAGE:
				MyLog.printLog(this, "MSG_SET_FB_IMAGE fbImage=" + fbImage);
				// A MSG_SET_FB_IMAGE that arrives with no decoded bitmap changes nothing.
				if (fbImage != null) {
					isFBimage = true;
					selectedImage.setImageBitmap(fbImage);
					setProfileImageBtn.setVisibility(View.VISIBLE);
					selectedImage.setVisibility(View.VISIBLE);
				}

				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra or any value other than MODE_UPDATE selects MODE_SELECT.
		if (getIntent().getIntExtra(INTENT_KEY_SCREEN_MODE, MODE_SELECT) == MODE_UPDATE) {
			screenMode = MODE_UPDATE;
		}
		else {
			screenMode = MODE_SELECT;
		}
		mHandler = new MyHandler();

		setContentView(R.layout.set_profile_image);
		final DataStoredManager db = AppManager.getInstance().db;
		textTranslate = db.getTranslation("SELECT_PROFILE_IMAGE");
		TextView t = (TextView) findViewById(R.id.Title);
		t.setText(textTranslate);

		textTranslate = db.getTranslation("USE_FACEBOOK_IMAGE");
		TextView tv = (TextView) findViewById(R.id.FacebookDesc);
		tv.setText(textTranslate);

		gallery = (Gallery) findViewById(R.id.GalleryImages);
		imageAdapter = new ImageAdapter(this);
		gallery.setAdapter(imageAdapter);
		gallery.setHorizontalFadingEdgeEnabled(true);
		gallery.setSpacing(10);
		gallery.setFadingEdgeLength(50);

		gallery.getSelectedItemPosition();

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				setImage(position);
			}
		});
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				lastScaledImage = (ImageView) view;
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		textTranslate = db.getTranslation("BUTTON_SET_PICUTE");
		// This variable first holds the set button, which stays hidden until an image is chosen.
		// It is then reused for the skip/back button.
		Button skipSetImage = (Button) findViewById(R.id.SetProfileImageBtn);
		skipSetImage.setText(textTranslate);
		skipSetImage.setOnClickListener(sendImage);
		skipSetImage.setVisibility(View.GONE);
		if (screenMode == MODE_SELECT) {
			textTranslate = db.getTranslation("BUTTON_SKIP_PICUTE");
		}
		else {
			textTranslate = db.getTranslation("BUTTON_BACK");
		}

		skipSetImage = (Button) findViewById(R.id.SkipSetImageBtn);
		skipSetImage.setText(textTranslate);
		skipSetImage.setOnClickListener(skipImage);

		selectedImage = (ImageView) findViewById(R.id.MySelectedImage);

		// If the stored account already has an image, the cached "Profile Image" is previewed;
		// otherwise the preview stays hidden until something is picked.
		boolean isAccountImage = db.isAccountImage(null);
		if (isAccountImage) {

			selectedImage.setImageBitmap(ResourceManager.instance.getSetCachedImage("Profile Image", null));
		}
		else {
			selectedImage.setVisibility(View.INVISIBLE);
		}
		setProfileImageBtn = (Button) findViewById(R.id.SetProfileImageBtn);

		facebookBtn = (ImageButton) findViewById(R.id.BtnFacebook);
		facebookBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Once authorisation succeeds, the listener's actionFB requests "me", and its
				// replies drive the Facebook picture download.
				AppManager.getInstance().api.fbConnect(mActivity, new FbImageRequestListener((IApplicationActivity) mActivity), false);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so the list is fetched again when the player returns to this
		// screen.
		reloadList();
	}

	private void reloadList() {
		clearData();
		// The reply arrives in dataObjectReceiver as LIST_AVATARS.
		AppManager.getInstance().api.getList("Avatars", -1, -1, -1, true, true);
	}

	private View.OnClickListener sendImage = new View.OnClickListener() {

		public void onClick(View v) {
			DataStoredManager db = AppManager.getInstance().db;

			if (isFBimage) {
				MyLog.printLog(this, "set the FB image");
				ApplicationAPI api = AppManager.getInstance().api;
				String fblogin = api.getFacebookToken();
				// Without a Facebook token, nothing is sent and no error is shown.
				if (fblogin != null) {
					api.setPlayerFBAvatar(fblogin);
				}
			}
			else {
				MyLog.printLog(this, "set the Avatar image");
				// The bounds check covers a list that was reloaded after the click: position 5
				// with only 3 avatars shows ERROR_SET_IMAGE instead of throwing.
				if (imageSelectedPosition != NO_SELECTION && imageSelectedPosition >= 0 && imageSelectedPosition < imageAdapter.data.size()) {

					AvatarData avatar = imageAdapter.data.get(imageSelectedPosition);
					AppManager.getInstance().api.setPlayerAvatar(avatar.id);
				}
				else {
					ImageSelectionActivity.this.showPopUp(null, db.getTranslation("ERROR_SET_IMAGE"), null, db.getTranslation("BUTTON_OK"), null, null, null);

				}
			}
		}
	};

	/**
	 * Records the clicked position even when its bitmap is not cached yet; in that case the
	 * preview, the set button and isFBimage stay as they were.
	 */
	private void setImage(int position) {
		imageSelectedPosition = position;
		AvatarData ad = imageAdapter.data.get(position);
		if (ad != null) {
			Bitmap b = ResourceManager.instance.getSetCachedImage(ad.imageUrl, null);
			if (b != null) {
				try {
					isFBimage = false;
					setProfileImageBtn.setVisibility(View.VISIBLE);
					selectedImage.setImageBitmap(b);
					selectedImage.setVisibility(View.VISIBLE);
				}
				catch (Exception e) {
					MyLog.printException(this, e);
				}
			}
		}
	}

	private View.OnClickListener skipImage = new View.OnClickListener() {

		public void onClick(View v) {
			moveToNextScreen();
		}
	};

	/**
	 * In select mode the screen moves on to the main menu; in update mode it finishes and returns
	 * to the caller.
	 */
	private void moveToNextScreen() {
		if (screenMode == MODE_SELECT) {
			AppManager.moveToMainMenu(ImageSelectionActivity.this, ImageSelectionActivity.this, false);
		}
		else {
			finish();
		}
	}

	@Override
	public boolean dataObjectReceiver(DataObject dataObject) {
		DataTypes dataChangeCode = (DataTypes) dataObject.getType();
		boolean isHandles = false;
		switch (dataChangeCode) {
		case INIT:
			InitData init = (InitData) dataObject;
			isHandles = true;
			// Any login code other than an automatic relogin reloads the avatar list.
			if (init.loginCode != ApplicationAPI.INIT_CODE_AUTO_RELOGIN) {
				mHandler.sendEmptyMessage(MSG_RELOAD_LIST);
			}
			break;

		case LIST_AVATARS:
			DataObjectList list = (DataObjectList) dataObject;
			// The LIST_AVATARS payload is expected to be an AvatarData array.
			AvatarData[] avatars = (AvatarData[]) list.getList();
			isHandles = true;
			setAvatarsImages(avatars);
			break;

		case ACCOUNT_INFO:
			final DataStoredManager db = AppManager.getInstance().db;
			AccountInfoData data = (AccountInfoData) dataObject;
			isHandles = true;

			// setAccountInfoData reports whether the account now has an image; if it does, the
			// screen leaves at once. Otherwise this activity stops listening, shows a loading
			// dialog and leaves after 3000 ms from the Timer's background thread.
			boolean isAccountImage = db.setAccountInfoData(data);
			if (isAccountImage) {
				moveToNextScreen();
			}
			else {
				AppManager.getInstance().api.unSubscribeListener(this);
				startLoading(AppManager.getInstance().db.getTranslation("LOADING_DIALOG_TEXT"));
				httpTimer = new Timer();
				httpTimer.schedule(new TimerTask() {
					public void run() {
						ImageSelectionActivity.this.stopLoading();
						moveToNextScreen();
					}
				}, 3000);
			}
			break;
		default:
			// Other data types go to the base activity, which decides whether they were handled.
			isHandles = super.dataObjectReceiver(dataObject);
			break;
		}

		return isHandles;
	}

	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean isHandled = false;
		// In select mode Back acts like skip and returns false; in update mode the default key
		// handling applies.
		if (msg.getKeyCode() == KeyEvent.KEYCODE_BACK && screenMode == MODE_SELECT) {
			moveToNextScreen();
		}
		else {
			isHandled = super.onKeyDown(keyCode, msg);
		}
		return isHandled;
	}

	/**
	 * clearData runs first, so the download record is reset along with the old entries before the
	 * new avatars are added in server order.
	 */
	private void setAvatarsImages(AvatarData[] avatars) {
		clearData();

		for (int i = 0; i < avatars.length; i++) {
			imageAdapter.data.add(avatars[i]);

		}
		mHandler.sendEmptyMessage(MSG_SET_LIST);

	}

	public void clearData() {

		imageAdapter.data.clear();
		imageAdapter.avatarHttpRequest.clear();
		// The redraw is posted so the gallery shows the emptied list before the new data arrives.
		mHandler.sendEmptyMessage(MSG_SET_LIST);

	}

	/**
	 * Handles the Facebook path in steps: actionFB after login asks for "me", onComplete reads the
	 * user id and either reuses fbImage or downloads the picture, and httpDataReceiver decodes it
	 * and posts MSG_SET_FB_IMAGE.
	 */
	public class FbImageRequestListener extends ActivityRequestListener implements IHttpDataListener {

		public FbImageRequestListener(IApplicationActivity activity) {

			super(activity);
		}

		@Override
		public void onComplete(String responce) {
			// The dialog is dismissed before parsing, so a parse failure does not leave it
			// showing.
			ImageSelectionActivity.this.stopLoading();
			MyLog.printLog(this, "response=" + responce);
			JSONObject jsonObj;
			try {
				jsonObj = Util.parseJson(responce);

				String uid = jsonObj.getString("id");
				// A response without "id" makes getString throw a JSONException, which is caught
				// below, and nothing is shown.
				if (uid != null) {
					if (fbImage != null) {
						mHandler.sendEmptyMessage(MSG_SET_FB_IMAGE);
					}
					else {

						// The loading dialog stays up until httpDataReceiver dismisses it when the
						// picture arrives.
						ImageSelectionActivity.this.startLoading("Loading image");
						String url = "http://graph.facebook.com/" + uid + "/picture?type=normal";
						MyLog.printLog(this, url);
						HttpDataBundle hdb = new HttpDataBundle();
						hdb.addListener(this);
						hdb.addURL(url);
						HttpDataConnector.getInstance().send(hdb);
					}
				}

			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			catch (FacebookError e) {
				e.printStackTrace();
			}

		}

		public void httpDataReceiver(DataInputStream dis, HttpDataBundle data) {

			try {
				ImageSelectionActivity.this.stopLoading();
				// decodeStream returns null for data it cannot decode; the dialog is still
				// dismissed, but no message is posted.
				fbImage = BitmapFactory.decodeStream(dis);
				if (fbImage != null) {
					mHandler.sendEmptyMessage(MSG_SET_FB_IMAGE);
				}

			}
			catch (Exception e) {
				MyLog.printException(this, e, "httpDataReceiver() Problem setting image:" + data.getDataId());
			}

		}

		@Override
		protected void actionFB() {
			MyLog.printLog(this, "onAuthSucceed!!!!");
			ApplicationAPI api = AppManager.getInstance().api;
			String fblogin = api.getFacebookToken();
			// The "me" request is made only when a Facebook token is present; its reply comes back
			// to onComplete.
			if (fblogin != null) {
				api.fbAsyncRequest("me", this);
			}

		}

	}
}
