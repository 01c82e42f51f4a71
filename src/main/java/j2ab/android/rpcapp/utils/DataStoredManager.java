/*
 * Holds the app's session and settings state on top of a keyed byte store: login details, account
 * info, game settings, translations, the country list and the goods catalog. init opens the
 * database and loads a translation table, and on its first call it also starts payment and API
 * setup. Login details are kept in the store and mirrored into an encrypted external file that is
 * written on a background thread. Profile and goods images are requested over HTTP, and the
 * replies come back through httpDataReceiver, which caches them in memory or in the database.
 */
package j2ab.android.rpcapp.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.nortezo.infra.conn.HttpDataBundle;
import com.nortezo.infra.conn.HttpDataConnector;
import com.nortezo.infra.conn.IHttpDataListener;
import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.ProtocolException;
import com.nortezo.infra.protocol.dataobjects.AccountInfoData;
import com.nortezo.infra.protocol.dataobjects.CountryData;
import com.nortezo.infra.protocol.dataobjects.GoodsCategoryData;
import com.nortezo.infra.protocol.dataobjects.GoodsData;
import com.nortezo.infra.utils.AppGenUtils;
import com.nortezo.infra.utils.DataStoredGenManager;
import com.nortezo.infra.utils.ExternalFileManager;
import com.nortezo.infra.utils.MyLog;
import com.nortezo.infra.utils.Protector;
import com.nortezo.infra.utils.ResourceManager;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.AppManager;
import j2ab.android.rpcapp.texasholdem.application.screens.PaymentOptionsActivity;
import j2ab.android.rpcapp.texasholdem.protocol.ApplicationAPI;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.GameSettingsData;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

public class DataStoredManager extends DataStoredGenManager implements  IHttpDataListener {

	/**
	 * Used both when encrypting the login file in saveLoginDetailes and when decrypting it in
	 * loadFileLoginDetailes, so both sides must see the same value. If decryption fails, the load
	 * falls back to empty details.
	 */
	private static final String PROTECTOR_PASS = "PROTECTOR_KEY_PLACEHOLDER";
	private static final String DATABASE_NAME = "rpc"; 
	private static final String TABLE_NAME = "storeddata"; 

	public static final String KEY_CULTURE = "Culture";
	public static final String KEY_TRANSLATION = "Translate";
	public static final String KEY_TRANSLATION_VERSION = "Translate Version";
	public static final String KEY_GOODS_VERSION = "Goods Version";
	public static final String KEY_LANGUAGE = "Language";
	public static final String KEY_SOUND = "Sound";
	/**
	 * Sound and vibration are stored as one-byte arrays in which 1 means on.
	 */
	public static final String KEY_VIBRATION = "Vibration";

	public static final String RES_PROFILE_IMAGE = "Profile Image";
	
	private static final String LOGIN_DETAILES_FILE_NAME = "login.tmp";

	private int gameType;
	private GameSettingsData gameSettingsData;
	private AccountInfoData accountInfoData;
	private GoodsCategoryData[] goodsCategories;
	private StringProtocol translation = null;
	private ArrayList<CountryData> countriesArray;
	private String last_player_url;
	/**
	 * Set when the server's goods version is higher than the stored one; loadGoodsResources then
	 * re-downloads every goods image even if it is cached. Nothing in this class resets it.
	 */
	private boolean updateGoodsVersion = false;
	/**
	 * Self reference handed to the background image loader as listener and database owner.
	 * onDispose sets it to null, so a loader thread still running after that passes null.
	 */
	private DataStoredManager instance;
	private LoginDetailes loginDetailes;
	/**
	 * Local clock minus server UTC time in milliseconds. For example, local 1,000,500 and server
	 * 1,000,000 give 500, so server time is local time minus this value.
	 */
	public long serverDeltaTime;
	/**
	 * Cached parsed app version; 0 means it has not been read yet.
	 */
	private float versionName;

	/**
	 * Mutable holder for the remembered login. It is an inner class so that status checks can
	 * reach the outer appManager.
	 */
	public class LoginDetailes {
		private static final String LOGIN_KEY_NAME = "Login name";
		private static final String LOGIN_KEY_PASSWORD = "Password";
		private static final String LOGIN_KEY_METHOD = "Login method";

		private String loginName;

		private String loginPass;

		/**
		 * Defaults to NONE, so a holder that was never filled reports the NONE status.
		 */
		private int loginMethod = ApplicationAPI.LOGIN_METHOD_NONE;

		public String getLoginName() {
			return loginName;
		}

		public void setLoginName(String loginName) {
			this.loginName = loginName;
		}

		public String getLoginPass() {
			return loginPass;
		}

		public void setLoginPass(String loginPass) {
			this.loginPass = loginPass;
		}

		public int getLoginMethod() {
			return loginMethod;
		}

		public void setLoginMethod(int loginMethod) {
			this.loginMethod = loginMethod;
		}

		public LoginDetailesStatus getDetailesStatus() {
			return getDetailesStatus(getLoginMethod());
		}

		/**
		 * Facebook logins are EXIST_NO_VALID when the token is missing or the session is not
		 * valid, and EXIST_VALID otherwise. Regular logins are EXIST_VALID only when both name and
		 * password are non-null and non-empty, and NONE otherwise. Any other method gives NONE.
		 */
		private LoginDetailesStatus getDetailesStatus(int loginMethod) {
			LoginDetailesStatus status;
			switch (loginMethod) {
			case ApplicationAPI.LOGIN_METHOD_FACEBOOK:
				status = (appManager.api.getFacebookToken() == null	|| !appManager.api.getFacebook().isSessionValid()) ? LoginDetailesStatus.EXIST_NO_VALID
						: LoginDetailesStatus.EXIST_VALID;
				break;

			case ApplicationAPI.LOGIN_METHOD_REGULAR:
				status = (getLoginName() == null
						|| getLoginName().length() <= 0
						|| getLoginPass() == null
						|| getLoginPass().length() <= 0) ? LoginDetailesStatus.NONE
						: LoginDetailesStatus.EXIST_VALID;
				break;

			default:
				status = LoginDetailesStatus.NONE;
				break;
			}

			return status;
		}

	}

	public enum LoginDetailesStatus {
		NONE, EXIST_VALID, EXIST_NO_VALID
	}

	public DataStoredManager(AppManager appManager) {
		super(appManager);
		// Kept in this class's own field because the login status checks and init call
		// appManager.api through it.
		this.appManager = appManager;
		instance = this;
	}

	@Override
	public void resetHeapData() {
		// Dropping the table makes the next lookup rebuild it, either from the stored translation
		// or from the bundled default.
		super.resetHeapData();
		translation = null;
	}

	AppManager appManager;
	public final static String HTTP_EXTRA_FORWARD_LISTENER = "Listener";
	public final static String HTTP_TYPE_IMAGE = "Type image";
	public final static String HTTP_TYPE_HEAP_IMAGE = "Heap Image";
	public final static String HTTP_TYPE_DB_IMAGE = "DB Image";

	public boolean init(Context ctx, int gameType) {

		// Checked before initDb runs: a null context is treated as the first init. Later calls
		// only reopen the database and reload translations, without restarting payment or API
		// setup.
		boolean isFirstTime = mContext == null;
		//init DB
		boolean retVal = super.initDb(ctx, DATABASE_NAME, TABLE_NAME);

		// Read back by getGameType, which getClientName uses as its prefix.
		this.gameType = gameType;

		//create default translation
		createTranslationStringTable(false);

		if(isFirstTime) {

			PaymentOptionsActivity.startPayPalInit(mContext);

			appManager.api.init(ctx);
			appManager.api.startAPI(ApplicationAPI.INIT_CODE_REGULAR);

		}

		return retVal;
	}

	/**
	 * Always returns -1; the stored KEY_CULTURE value is never read here.
	 */
	public int getCultureId() {
		return -1;
	}

	public String getDeviceGuid() {		

		TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Concatenating onto a string literal turns a null result into the text "null", so the
		// hashCode calls below never see null.
		String tmDevice = "" + tm.getDeviceId();
		String tmSerial = "" + tm.getSimSerialNumber();
		String androidId = "" + android.provider.Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		// The UUID's high 64 bits come from the Android ID hash. Its low 64 bits combine the
		// device-id hash shifted into the upper half with the SIM serial hash, so the same three
		// inputs always give the same GUID.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String deviceGuid = deviceUuid.toString();

		MyLog.printLog(this, "tmDevice = " + tmDevice);
		MyLog.printLog(this, "tmSerial = " + tmSerial);
		MyLog.printLog(this, "androidId = " + androidId);
		MyLog.printLog(this, "ANDROID_ID = " + deviceGuid);         

		return deviceGuid;
	}

	public LoginDetailes loadFileLoginDetailes() {

		// Loaded once and then reused until deleteLoginDetailes replaces the holder.
		if(loginDetailes != null) return loginDetailes;

		loginDetailes = new LoginDetailes();

		String loginDetailesStr = null;

		try {
			loginDetailesStr = ExternalFileManager.importFile(mContext, LOGIN_DETAILES_FILE_NAME);
		} catch (Exception e) {
			MyLog.printException(this, e);
		}

		// A null here means there is no file or the import threw. In that case the stored keys are
		// copied into the file, if any of them exist.
		if(loginDetailesStr == null) {


			//no file - load from the stored values and write them to the file
			String loginName=null, loginPass=null;
			int loginMethod = ApplicationAPI.LOGIN_METHOD_NONE;

			boolean needSave = false;

			loginName = getStringValue(LoginDetailes.LOGIN_KEY_NAME);
			if(loginName!=null) needSave = true;

			loginPass = getStringValue(LoginDetailes.LOGIN_KEY_PASSWORD);
			if(loginPass!=null) needSave = true;

			String methodVal = getStringValue(LoginDetailes.LOGIN_KEY_METHOD);
			if(methodVal!=null) {
				needSave = true;
				loginMethod = Integer.parseInt(methodVal);
			}

			// saveLoginDetailes writes into the loginDetailes holder, so it depends on the holder
			// having been created above.
			if(needSave) saveLoginDetailes(loginName, loginPass, loginMethod);

		} else {

			//load from the file
			String loginName=null, loginPass=null;
			int loginMethod;

			//extract StringProtocol from file string
			try {
				// The decrypted text is a StringProtocol that holds only the name and the method.
				StringProtocol st = StringProtocol.parse(Protector.decrypt(loginDetailesStr, DataStoredManager.PROTECTOR_PASS));
				loginName = st.get(LoginDetailes.LOGIN_KEY_NAME);
				// the password stays in the app's own store, out of the shared file
				loginPass = getStringValue(LoginDetailes.LOGIN_KEY_PASSWORD);
				// A missing or non-numeric method throws here. The catch then leaves all three
				// fields at their defaults, because the setters below have not run yet.
				loginMethod = Integer.parseInt(st.get(LoginDetailes.LOGIN_KEY_METHOD));

				loginDetailes.setLoginName(loginName);
				loginDetailes.setLoginPass(loginPass);
				loginDetailes.setLoginMethod(loginMethod);

			} catch (Exception e) {
				MyLog.printException(this, e);
			}

		}

		return loginDetailes;
	}

	public void saveLoginDetailes(String loginName, String loginPass, int loginMethod) {

		// A null name or password, or a method at or below NONE, leaves that field unchanged, so
		// callers can update a single field.
		if(loginName!=null) {
			loginDetailes.setLoginName(loginName);
			update(LoginDetailes.LOGIN_KEY_NAME, loginName);
			}
		
		if(loginPass!=null) {
			loginDetailes.setLoginPass(loginPass);
			update(LoginDetailes.LOGIN_KEY_PASSWORD, loginPass);

		}
		
		if(loginMethod > ApplicationAPI.LOGIN_METHOD_NONE) {
			loginDetailes.setLoginMethod(loginMethod);
			update(LoginDetailes.LOGIN_KEY_METHOD, Integer.toString(loginMethod));

		}

		// The file is written off the calling thread. It reads the holder when the thread runs, so
		// it captures the latest name and method, and the password is never written to the file.
		Thread t = new Thread() {

			@Override
			public void run() {

				StringProtocol st = new StringProtocol();
				st.put(LoginDetailes.LOGIN_KEY_NAME, loginDetailes.getLoginName() != null ? loginDetailes.getLoginName() : "");
				st.put(LoginDetailes.LOGIN_KEY_METHOD, Integer.toString(loginDetailes.getLoginMethod()));

				try {
					//encrypt and export to the file
					String value = Protector.encrypt(st.toString(), DataStoredManager.PROTECTOR_PASS);
					ExternalFileManager.exportFile(mContext, LOGIN_DETAILES_FILE_NAME, value);

				} catch (Exception e) {
					MyLog.printException(this, e);
				}
			}

		};
		t.start();
	}

	public LoginDetailes getLoginDetailes () {
		return loginDetailes;
	}

	public void deleteLoginDetailes() {
		// Resets the in-memory holder and the account info, removes the three store keys, and then
		// deletes the external file on a background thread.
		loginDetailes = new LoginDetailes();
		accountInfoData = null;
		delete(LoginDetailes.LOGIN_KEY_NAME);
		delete(LoginDetailes.LOGIN_KEY_PASSWORD);
		delete(LoginDetailes.LOGIN_KEY_METHOD);

		Thread t = new Thread() {

			@Override
			public void run() {				
				try {
					ExternalFileManager.deleteFile(mContext, LOGIN_DETAILES_FILE_NAME);
				} catch (IOException e) {
					MyLog.printException(this, e);
				}				

			}
		};
		t.start();
	}

	public boolean setAccountInfoData(AccountInfoData accountInfoData) {
		return setAccountInfoData(accountInfoData, null);
	}

	/**
	 * Returns true when no download is needed, that is when the info is null or the profile image
	 * for this URL is already cached. Returns false when a download was started; its result
	 * arrives in httpDataReceiver and is then forwarded to the listener.
	 */
	public boolean setAccountInfoData(AccountInfoData accountInfoData, IHttpDataListener listener) {
		boolean retVal = false;
		this.accountInfoData = accountInfoData;
		if(accountInfoData != null && !isAccountImage(accountInfoData.imageUrl)) {
			// Recorded before sending so that isAccountImage compares later URLs against this
			// request.
			last_player_url = accountInfoData.imageUrl;
			HttpDataBundle hdb = new HttpDataBundle();
			hdb.addListener(this);
			hdb.addDataId(RES_PROFILE_IMAGE);
			hdb.addExtra(HTTP_TYPE_IMAGE, HTTP_TYPE_HEAP_IMAGE);
			if(listener != null) hdb.addExtra(HTTP_EXTRA_FORWARD_LISTENER, listener);
			hdb.addURL(last_player_url);
			HttpDataConnector.getInstance().send(hdb);
		} else retVal = true;
		return retVal;
	}
	
	public String getAccountId() {
		return accountInfoData != null ? accountInfoData.accountId : null;
	}
	public boolean isMyAccount(String account) {
		// A null account is never a match, even when no account info is loaded.
		return account == null ? false : account.equals(getAccountId());
	}
	public String getAccountNickName() {
		return accountInfoData != null ? accountInfoData.name : null;
	}
	public long getAccountBalance() {
		return accountInfoData != null ? accountInfoData.balance : 0;
	}
	public int getAccountRating() {
		return accountInfoData != null ? accountInfoData.rank : 0;

	}
	
	public String getAccountRegistrationProccess() {
		return accountInfoData != null ? accountInfoData.registrationProccess : "";
	}

	public boolean isAccountImage(String url) {
		// True only when a profile image is cached in memory and the URL is null or equals the
		// last requested one. For example, with an image cached for URL A, asking about URL B
		// gives false, which starts a new download.
		return (ResourceManager.instance.getSetCachedImage(DataStoredManager.RES_PROFILE_IMAGE, null) != null) && (url == null || url.equals(last_player_url));
	}

	public int getGameType() {
		return gameType;
	}

	public boolean getIsSound() {
		byte v[] = getByteArrayValue(KEY_SOUND);
		boolean retVal = true;

		// A missing or empty entry leaves the default of on. Only a first byte of 1 means on, so 0
		// or any other byte reads as off.
		if (v != null && v.length > 0)
			retVal =  v[0] == 1;

		return retVal;
	}

	public boolean getIsVibration() {
		byte v[] = getByteArrayValue(KEY_VIBRATION);
		boolean retVal = true;

		if (v != null && v.length > 0)
			retVal = v[0] == 1;

		return retVal;

	}

	public void setGameSettingsData(GameSettingsData gameSettingsData) {
		this.gameSettingsData = gameSettingsData;
		if(gameSettingsData != null) {
			// Applies server-supplied global values: the download base URL, the request timeout
			// and the logger URL.
			HttpDataConnector.baseUrl = gameSettingsData.baseDownloadUrl;
			ApplicationAPI.MAX_REQUEST_TIME = gameSettingsData.messageTimeOut;
			AppGenUtils.LOG_URL = gameSettingsData.loggerUrl;
			float currentGoodsVersion = 0;
			byte value[] = dbCach.get(KEY_GOODS_VERSION);
			if(value != null && value.length > 0) {
				// The goods version is stored as float text. For example, stored "1.0" against a
				// server value of 1.5 sets the update flag and saves "1.5".
				String versionText = new String(value);
				currentGoodsVersion = Float.valueOf(versionText);
			}
			if(currentGoodsVersion < gameSettingsData.goodsVersion) {
				updateGoodsVersion = true;
				String versionText = Float.toString(gameSettingsData.goodsVersion);
				update(KEY_GOODS_VERSION, versionText);
			}
		}
	}
	
	public void setServerDeltaTime(long utcServerTime) {
		serverDeltaTime = System.currentTimeMillis() - utcServerTime;
		MyLog.printLog(this, "serverDeltaTime = " + serverDeltaTime);
	}


	public GameSettingsData getGameSettingsData() {
		return gameSettingsData;
	}

	public float getVersionName() {
		// Reads the package version once. It returns 1 when the lookup fails or the value is 0;
		// versionName "2.5", for instance, gives 2.5.
		if(versionName == 0) {
			try {
			    PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			    versionName = Float.parseFloat(pi.versionName);
			} catch (PackageManager.NameNotFoundException e) {
				MyLog.printException(this, e);
			}
		}
		return versionName == 0 ? 1f : versionName;
	}

	public String getAndroidId() {
		return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getClientName() {
		String clientName = "";

		try {
			// Builds "<gameType>@<CLIENT_NAME>", so game type 3 gives "3@" followed by the
			// resource text. On any failure it returns the initial value.
			clientName = getGameType() + "@" + mContext.getResources().getString(R.attr.CLIENT_NAME);
		} catch (Exception e) {
			MyLog.printException(this, e);
		}

		return clientName;
	}

	public String getDeviceScreenProperty() {
		String screenProperty = "";

		try {
			screenProperty = mContext.getResources().getString(R.attr.SCREEN_SIZE);
		} catch (Exception e) {
			MyLog.printException(this, e);
		}

		return screenProperty;
	}

	/**
	 * The cached table is kept unless clearTranslation is set or the table is empty. Otherwise the
	 * stored KEY_TRANSLATION text is parsed, and if that yields nothing the bundled default
	 * resource is used. The return value tells whether a table is available.
	 */
	public boolean createTranslationStringTable(boolean clearTranslation) {

		boolean retVal = false;

		if(clearTranslation) {
			translation = null;
		}

		if(translation != null && translation.size() > 0) {
			retVal = true;
		} else {

			MyLog.printLog(this, "createTranslationStringTable!!!");

			//load file from db or create one from default file
			if(containsKey(KEY_TRANSLATION)) {
				byte data[] = dbCach.get(KEY_TRANSLATION);
				if(data != null && data.length > 0) {
					String translationText = new String(data);

					try {

						translation = StringProtocol.parse(translationText);
						if(translation != null && translation.size() > 0) {
							retVal = true;
						}
					} catch (ProtocolException e) {
						MyLog.printException(this, e);
					}
				}
			}

			if(!retVal) retVal = setDefaultTranslation();

		}

		return retVal;
	}

	public String getTranslation(String key) {
		String retVal = "";
		boolean success = createTranslationStringTable(false);
		// If no table could be built, the initial value is returned instead of calling get on a
		// null table.
		if(success){
			retVal = translation.get(key);
		}
		return retVal;
	}

	public boolean updateTranslation(StringProtocol traslation , float version) {
		// The result reflects only the translation write; the result of the version write is
		// ignored.
		boolean retVal = update(KEY_TRANSLATION, traslation.toString());
		update(KEY_TRANSLATION_VERSION, Float.toString(version));
		translation = traslation;
		return retVal;
	}

	public boolean setDefaultTranslation() {

		boolean retVal = false;

		try {
			MyLog.printLog(this, "setDefaultTranslation mContext=" + mContext);
			InputStream in = mContext.getResources().openRawResource(R.raw.default_translation);
			byte[] buffer = new byte[in.available()];
			in.read(buffer);
			in.close();

			String file = new String(buffer);

			try {
				// On a parse failure retVal stays false and the previous translation field is left
				// as it was.
				translation = StringProtocol.parse(file);
				retVal = true;
			} catch (ProtocolException e) {
				MyLog.printException(this, e);
			}

		} catch (IOException e) {
			MyLog.printException(this, e);
		}

		return retVal;
	}

	public ArrayList<CountryData> getCountriesArray() {
		if (countriesArray == null) {
			countriesArray = new ArrayList<CountryData>();
		}
		return countriesArray;
	}

	public void setCountriesArray(CountryData[] countryDataList) {
		// The list is refilled in place, so a list returned earlier by getCountriesArray sees the
		// new contents.
		if (countriesArray == null) {
			countriesArray = new ArrayList<CountryData>();
		} else {
			countriesArray.clear();
		}
		if (countryDataList != null && countryDataList.length != 0) {
			// With 3 countries, the list becomes 4 entries with a "Select Country" placeholder
			// first; a single country is added alone. A null or empty input gives one "United
			// States" entry with id 1.
			if (countryDataList.length > 1) {
				CountryData tmpCountry = new CountryData();
				tmpCountry.name = "Select Country";
				countriesArray.add(tmpCountry);
			}
			for (int i = 0; i < countryDataList.length; i++) {
				countriesArray.add(countryDataList[i]);
			}

		} else {
			CountryData tmpCountry = new CountryData();
			tmpCountry.name = "United States";
			tmpCountry.id = 1;
			countriesArray.add(tmpCountry);
		}
	}

	public ArrayList<String> getCountriesName() {
		ArrayList<String> retVal = new ArrayList<String>();
		if (countriesArray != null) {
			for (int i = 0; i < countriesArray.size(); i++) {
				retVal.add(countriesArray.get(i).name);
			}
			return retVal;
		} else
			return retVal;
	}

	public int getCountryId(String country) {
		int id = 0;
		// Requires countriesArray to have been created by getCountriesArray or setCountriesArray.
		// Returns 0 when no name matches.
		for (int i = 0; i < countriesArray.size(); i++) {
			CountryData countryData = countriesArray.get(i);
			if (countryData.name.equals(country)) {
				id = countryData.id;
				break;
			}
		}
		return id;
	}

	public void setGoodsCategories(GoodsCategoryData gcd[]) {
		goodsCategories = gcd;
		if(gcd != null) {
			// Flattens the goods of every category into one array for the background loader; every
			// category must carry a non-null goods array.
			ArrayList<GoodsData> gdl = new ArrayList<GoodsData>();
			for(int i = 0; i < gcd.length; i++) {
				GoodsData goods[] = gcd[i].goods;
				for (int j = 0; j < goods.length; j++) {
					gdl.add(goods[j]);
				}
			}
			GoodsData gds[] = new GoodsData[gdl.size()];
			gdl.toArray(gds);
			loadGoodsResources(gds);
		}
	}

	public GoodsCategoryData[] getGoodsCategories() {
		return goodsCategories;
	}

	private void loadGoodsResources(final GoodsData gdl[]) {
		Thread t = new Thread() {

			@Override
			public void run() {

				if(gdl != null) {
					for(int i = 0; i < gdl.length; i++) {
						// Tries the database copy first. A download is requested when the copy is
						// missing or when the goods version changed, and the image URL serves as
						// both the data id and the store key.
						Bitmap b = ResourceManager.instance.getSetImageDB(mContext, instance, null, gdl[i].bigImageUrl, true);
						if(updateGoodsVersion || b == null) {							
							HttpDataBundle hdb = new HttpDataBundle();
							hdb.addDataId(gdl[i].bigImageUrl);
							hdb.addListener(instance);
							hdb.addURL(gdl[i].bigImageUrl);
							hdb.addExtra("Image CRC", gdl[i].imageCRC != null ? gdl[i].imageCRC : "");
							HttpDataConnector.getInstance().send(hdb);
						}
					}
				}

			}

		};
		t.start();
	}


	@Override
	public void httpDataReceiver(DataInputStream dis, HttpDataBundle data) {

		try {
			// Profile images are tagged as heap images and kept in memory. Anything else, such as
			// goods images, is read fully and stored in the database under its data id.
			String extra = (String) data.getExtra(HTTP_TYPE_IMAGE);
			if(HTTP_TYPE_HEAP_IMAGE.equals(extra)) {
				ResourceManager.instance.setInputStreamImage(dis, data.getDataId());
			} else {
				byte buffer[] = new byte[dis.available()];
				dis.readFully(buffer);
				ResourceManager.instance.getSetImageDB(mContext, this, buffer, data.getDataId(), true);
			}
			IHttpDataListener ihdl = (IHttpDataListener) data.getExtra(HTTP_EXTRA_FORWARD_LISTENER);
			// The forward listener receives a null stream because the stream has already been
			// consumed here; if storing fails, it is not called at all.
			if(ihdl != null) ihdl.httpDataReceiver(null, data);
		} catch (Exception e) {
			MyLog.printException(this, e, "httpDataReceiver() Problem setting image:" + data.getDataId());
		}
	}

	@Override
	public void onDispose() {
		super.onDispose();
		// Cleared after super.onDispose, so background threads that run later see null for both
		// the context and the listener.
		instance = null;
		mContext = null;
	}
	


}
