/*
 * Runs the client side of a key/value request and reply protocol for a poker game. Public methods
 * build StringProtocol messages for login, registration, lists, account changes and table actions,
 * then hand them to a StringProtocolConnector. Replies come back through the connector callback
 * into responseQueue. ConnectorResponseThread parses them into DataObjects for the single
 * subscribed IProtocolListener. The instance is also the pinger thread: it enforces the request
 * timeout, sends keep-alive pings and drops idle sessions. InitProcess (connect, settings, goods,
 * stored login) and ServerNotifyProcess share lastRequest, protocolProblemPosted and the session
 * id, which decide what may be sent and what is resent after a reconnect.
 */
package j2ab.android.rpcapp.texasholdem.protocol;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.nortezo.infra.conn.IStringProtocolListener;
import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.conn.StringProtocolBundle;
import com.nortezo.infra.conn.StringProtocolConnector;
import com.nortezo.infra.protocol.IProtocolListener;
import com.nortezo.infra.protocol.IProtocolListenerable;
import com.nortezo.infra.protocol.ProtocolException;
import com.nortezo.infra.protocol.dataobjects.AccountInfoData;
import com.nortezo.infra.protocol.dataobjects.AvatarData;
import com.nortezo.infra.protocol.dataobjects.CountryData;
import com.nortezo.infra.protocol.dataobjects.DataObject;
import com.nortezo.infra.protocol.dataobjects.DataObjectList;
import com.nortezo.infra.protocol.dataobjects.GoodsCategoryData;
import com.nortezo.infra.protocol.dataobjects.InitData;
import com.nortezo.infra.protocol.dataobjects.InternalInfoData;
import com.nortezo.infra.protocol.dataobjects.LanguageData;
import com.nortezo.infra.protocol.dataobjects.LanguageTranslationData;
import com.nortezo.infra.protocol.dataobjects.PaymentMethodData;
import com.nortezo.infra.protocol.dataobjects.PaymentOptionData;
import com.nortezo.infra.protocol.dataobjects.ProcessOptionData;
import com.nortezo.infra.protocol.dataobjects.ServerNotifyData;
import com.nortezo.infra.protocol.dataobjects.ServerSavedData;
import com.nortezo.infra.utils.AppGenUtils;
import com.nortezo.infra.utils.MyLog;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.AppManager;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.BetOptionsData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.BuddiesCategoryData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.BuddyInfoData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.BuddyRequestDeliveryData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.BuddyUpdateData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.ButtonData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.BuyInPopupData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.ChatMessageData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.CommunityCardsData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.CommunityPotsData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.EndGameData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.GameData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.GameSettingsData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.GoodsDeliveryData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.LotteryDrawData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.MailMessageData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.PlayerActionData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.PlayerAtSeatData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.PlayerCardsData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.PlayerData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.PlayerInfoData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.RoomData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.ServerErrorData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.ServerPopupData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.StartGameData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.TableData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.TableHeaderData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.TourPopupData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.TourTableHeaderData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.TourTypeData;
import j2ab.android.rpcapp.utils.DataStoredManager;
import j2ab.android.rpcapp.utils.fb.ActivityRequestListener;
import j2ab.android.rpcapp.utils.fb.FBConnect;
import j2ab.android.rpcapp.utils.fb.SessionEvents;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Acts as the connector's listener (stringProtocolResponse, connectionProblem), as the Runnable
 * behind the pinger thread, and as the subscription point for screens (subscribeListener,
 * unSubscribeListener). Both worker threads start in the constructor and stop only through
 * onDispose.
 */
public class ApplicationAPI implements IStringProtocolListener, Runnable, IProtocolListenerable {

    /**
     * Bounds the retry loop inside one InitProcess run to three passes. executeInit also refuses
     * to start a run once initAttempts exceeds this value.
     */
    private static final int MAX_ATTEMPTS = 3;

    /**
     * Sent as the LoginMethod field. InitProcess replays stored details only for the REGULAR and
     * FACEBOOK methods.
     */
    public static final int LOGIN_METHOD_NONE = -1;
    public static final int LOGIN_METHOD_REGULAR = 0;
    public static final int LOGIN_METHOD_FACEBOOK = 1;
    public static final int LOGIN_METHOD_ASSOCIATE = 2;
    public static final int LOGIN_METHOD_CHANGE_LOGIN_NAME = 3;

    /**
     * Sent as the RegisterMethod field of a Register message.
     */
    public static final int REGISTER_METHOD_REGULAR = 0;
    public static final int REGISTER_METHOD_FACEBOOK = 1;

    /**
     * Sent as the ImageType field of SetPlayerAvatar; it tells the server whether an AvatarId or a
     * FacebookToken comes with it.
     */
    public static final int IMAGE_TYPE_AVATAR = 0;
    public static final int IMAGE_TYPE_FACEBOOK = 1;

    /**
     * Filled from resources in init only while still null, then passed as the third argument of
     * connector.init.
     */
    private static String DEFAULT_SERVER_ADDRESS;
    private static final String GAME_ID = "1";
    /**
     * run() closes the session when no send with resetIdleTime true has happened for this long.
     * Pings pass resetIdleTime false, so a session that only pings is still closed after ten
     * minutes.
     */
    private static final int CLOSE_CONNECTION_TIME = 10 * 60 * 1000; // 10 minutes
    /**
     * Sentinel for protocolProblemPosted. Any other value is the code of the last problem posted,
     * and while one is set sendMessage refuses every message and listenerStartRequest starts no
     * timer.
     */
    private static final int NO_PROBLEM_POST = Integer.MIN_VALUE;
    /**
     * Sentinel for the timestamps below. Once a session exists, lastMessageSendTime has already
     * been set, because the login or register reply that creates the session answers a send made
     * with resetIdleTime true.
     */
    private static final int NO_TIME = Integer.MIN_VALUE;
    /**
     * Every send with resetPinger true pushes nextPingTime this far ahead, so a keep-alive ping
     * goes out only after three minutes without such sends.
     */
    private static final int PINGING_DELAY = 3 * 60 * 1000; // sends ping every 3 minutes
    /**
     * init loads this only while it is null, and SERVER_PORT only while it is negative, so a value
     * assigned before init takes precedence over the resources.
     */
    public static String SERVER_ADDRESS;
    public static int SERVER_PORT = -1;

    /**
     * run() checks startRequestTime every three seconds, so a synchronous request is reported as
     * timed out between about 15 and 18 seconds after it started.
     */
    public static int MAX_REQUEST_TIME = 15 * 1000;
    /**
     * Time of the last send that counted as activity, compared with CLOSE_CONNECTION_TIME in
     * run().
     */
    private long lastMessageSendTime = NO_TIME;
    /**
     * Set by listenerStartRequest for synchronous requests and cleared to NO_TIME by
     * listenerStopRequest, unSubscribeListener and the Facebook helpers.
     */
    private long startRequestTime = NO_TIME;
    private long nextPingTime;

    /**
     * Taken from a ServerId reply and added to error reports. resetSession clears it together with
     * the session id.
     */
    private String tavorServerId;
    private StringProtocolConnector connector;
    /**
     * Non-null while an init run is active. While set, executeInit starts no second run,
     * listenerDataObjectReciver diverts data into its processMsgQueue, and subscribeListener tells
     * a new listener that a request is in progress.
     */
    private InitProcess initAPIProcess;

    /**
     * Non-null while a notify answer is outstanding; parseMessage starts one only when none
     * exists.
     */
    private ServerNotifyProcess serverNotifyProcess;
    /**
     * Taken from the ServerNotify.~Count of a reply and decremented by each answered notify. While
     * it is positive, the connector is kept in sync mode.
     */
    private int serverNotifyCount;

    /**
     * The last send that named an expected response. A reply of that type clears it. resendLast,
     * or a successful init or notify, sends it again when it has already gone out at least once.
     * It is volatile because caller threads write it and the parser and process threads read it.
     */
    private volatile StringProtocolBundle lastRequest;
    /**
     * The one listener that receives data and problems. While it is null, data waits in
     * listenerDataQueue.
     */
    private volatile IProtocolListener protocolListener;
    /**
     * Data waiting for a listener. It is drained in order whenever one is subscribed, and
     * addForwardDataObject pushes to its front.
     */
    private Vector<DataObject> listenerDataQueue;
    /**
     * Replies handed in by the connector callback and consumed in order by
     * ConnectorResponseThread.
     */
    private Vector<StringProtocolBundle> responseQueue;
    /**
     * Monitor on which ConnectorResponseThread sleeps; stringProtocolResponse and onDispose wake
     * it.
     */
    private Object responseSyncObj;
    /**
     * Counts init runs started since the last success or posted problem. Both of those reset it to
     * zero.
     */
    private int initAttempts;
    private int protocolProblemPosted;
    /**
     * When false, listenerDataObjectReciver drops incoming data entirely instead of queueing it.
     */
    private boolean isActivateProtocolData;
    /**
     * Loop flag for both the pinger and the response thread. Only onDispose sets it to false.
     */
    private boolean running;
    /**
     * While true, stringProtocolResponse discards replies instead of queueing them.
     */
    private boolean onDisposing;

    private Thread pinger;
    private ConnectorResponseThread conectorResponseThread;
    /**
     * True after one parse failure in a row. A second consecutive failure escalates to a reconnect
     * problem.
     */
    private boolean parserProblemPosted;

    /**
     * Maps a reply ~Type, a game action ~ActionType, and a list name passed to getList to its
     * DataTypes. A name missing here makes parseMessage throw, which sends the reply down the
     * parse-failure path.
     */
    private static final Hashtable<String, DataTypes> DataTypesHash = new Hashtable<String, DataTypes>();
    /**
     * Maps the server message type names to DataTypes
     */
    static {
        DataTypesHash.put("InitData", DataTypes.INIT);
        DataTypesHash.put("ServerPopup", DataTypes.SERVER_POPUP);
        DataTypesHash.put("ServerError", DataTypes.SERVER_ERROR);
        DataTypesHash.put("ServerSavedData", DataTypes.SERVER_SAVED_DATA);
        DataTypesHash.put("LoginInfo", DataTypes.LOGIN_INFO);
        DataTypesHash.put("EndProcess", DataTypes.END_PROCESS);
        DataTypesHash.put("Pong", DataTypes.PONG);
        DataTypesHash.put("ServerNotify", DataTypes.SERVER_NOTIFY);
        DataTypesHash.put("ServerId", DataTypes.SERVER_ID);

        // These names double as the ~Name of a GetList request, so getList uses the entry for its
        // own list name as the expected response.
        DataTypesHash.put("Languages", DataTypes.LIST_LANGUAGES);
        DataTypesHash.put("Countries", DataTypes.LIST_COUNTRIES);
        DataTypesHash.put("PaymentMethods", DataTypes.LIST_PAYMENT_METHODS);
        DataTypesHash.put("PaymentOptions", DataTypes.LIST_PAYMENT_OPTIONS);
        DataTypesHash.put("Avatars", DataTypes.LIST_AVATARS);
        DataTypesHash.put("MailHeaders", DataTypes.LIST_MAIL_HEADERS);
        DataTypesHash.put("Rooms", DataTypes.LIST_ROOMS);
        DataTypesHash.put("TourTypes", DataTypes.LIST_TOUR_TYPES);
        DataTypesHash.put("TourTables", DataTypes.LIST_TOUR_TABLES);
        DataTypesHash.put("VirtualGoods", DataTypes.LIST_VIRTUAL_GOODS);
        DataTypesHash.put("Buddies", DataTypes.LIST_BUDDIES);
        DataTypesHash.put("Tables", DataTypes.LIST_TABLES);
        DataTypesHash.put("DealPlayersCards", DataTypes.LIST_DEAL_PLAYERS_CARDS);
        DataTypesHash.put("UpdatePlayersCards", DataTypes.LIST_UPDATE_PLAYERS_CARDS);
        DataTypesHash.put("ProcessOptions", DataTypes.LIST_PROCESS_OPTIONS);

        DataTypesHash.put("AccountInfo", DataTypes.ACCOUNT_INFO);
        DataTypesHash.put("GameSettings", DataTypes.GAME_SETTINGS);
        DataTypesHash.put("LanguageTranslation", DataTypes.LANDGUAGE_TRANSLATION);
        DataTypesHash.put("Avatar", DataTypes.AVATAR);
        DataTypesHash.put("Country", DataTypes.COUNTRY);
        DataTypesHash.put("Button", DataTypes.BUTTON);
        DataTypesHash.put("SupportedLanguages", DataTypes.SUPPORTED_LANGUAGES);
        DataTypesHash.put("MailMessage", DataTypes.MAIL_MESSAGE);
        DataTypesHash.put("EmailSent", DataTypes.EMAIL_SENT);
        DataTypesHash.put("LotteryDraw", DataTypes.LOTTERY_DRAW);
        DataTypesHash.put("BuddyUpdate", DataTypes.BUDDY_UPDATE);
        DataTypesHash.put("RequestDelivery", DataTypes.BUDDY_REQUEST_DELIVERY);
        DataTypesHash.put("TableInfo", DataTypes.TABLE_INFO);
        DataTypesHash.put("SitOnTable", DataTypes.SIT_ON_TABLE);
        DataTypesHash.put("Table", DataTypes.TABLE);
        DataTypesHash.put("Game", DataTypes.GAME);
        DataTypesHash.put("GameUpdate", DataTypes.GAME_UPDATE);
        DataTypesHash.put("GameStatus", DataTypes.GAME_STATUS);
        DataTypesHash.put("BetOptions", DataTypes.BET_OPTIONS);
        DataTypesHash.put("UpdatePots", DataTypes.UPDATE_POTS);
        DataTypesHash.put("UpdateCommunityCards", DataTypes.UPDATE_COMMUNITY_CARDS);
        DataTypesHash.put("ChatMessage", DataTypes.CHAT_MESSAGE);
        DataTypesHash.put("StartGame", DataTypes.START_GAME);
        DataTypesHash.put("EndRound", DataTypes.END_ROUND);
        DataTypesHash.put("EndGame", DataTypes.END_GAME);
        DataTypesHash.put("ClearTable", DataTypes.CLEAR_TABLE);
        DataTypesHash.put("GoodsDelivery", DataTypes.GOODS_DELIVERY);
        DataTypesHash.put("BuyIn", DataTypes.BUYIN);
        DataTypesHash.put("PlayerAction", DataTypes.PLAYER_ACTION);
        DataTypesHash.put("PlayerSit", DataTypes.PLAYER_SIT);
        DataTypesHash.put("Player", DataTypes.PLAYER);
        DataTypesHash.put("StandUp", DataTypes.STAND_UP);
        DataTypesHash.put("PlayerInfo", DataTypes.PLAYER_INFO);

        // An action type inside game updates. parseGameAction tags its parsed list
        // LIST_UPDATE_PLAYERS_CARDS, not PLAYER_CARDS.
        DataTypesHash.put("PlayersCards", DataTypes.PLAYER_CARDS);
        DataTypesHash.put("TourPopup", DataTypes.TOUR_POPUP);
    }
    /**
     * APIFacebook
     */
    private Facebook mFacebook;
    /**
     * Wraps mFacebook. init restores its session from the Context, fbConnect logs in through it,
     * and resetLogin logs it out after a FACEBOOK_LOGIN error.
     */
    private FBConnect mFbConnect;

    /**
     * Credentials of the most recent public login call, exposed by the getters below. An init
     * login also overwrites them, because InitProcess calls the public login methods.
     */
    private String lastLoginName;
    private String lastLoginPass;
    private String lastLoginFB;

    AppManager appManager;

    /**
     * Buffer reused by parseMessage for each reply. Its contents are copied into an array before
     * being handed on, so clearing it for the next reply leaves delivered data untouched.
     */
    private ArrayList<DataObject> tList;

    /**
     * Creates both queues and the monitor before starting the response and pinger threads, because
     * both threads read them as soon as they run. The Facebook auth listener registered here can
     * wake a running InitProcess.
     */
    public ApplicationAPI(AppManager appManager) {
        MyLog.printLog(this, "ApplicationAPI()");
        this.appManager = appManager;

        listenerDataQueue = new Vector<DataObject>();
        responseQueue = new Vector<StringProtocolBundle>();
        responseSyncObj = new Object();

        connector = new StringProtocolConnector(this);
        initAttempts = 0;
        protocolProblemPosted = NO_PROBLEM_POST;
        isActivateProtocolData = true;
        running = true;
        onDisposing = false;
        conectorResponseThread = new ConnectorResponseThread();
        conectorResponseThread.start();
        pinger = new Thread(this);
        pinger.start();
        mFacebook = new Facebook();
        mFbConnect = new FBConnect(mFacebook);
        SessionEvents.addAuthListener(new LoginRequestListener());
    }

    /**
     * Must run before the first connection attempt, since it gives the connector its address and
     * port. Each static value is read from resources only while it is still unset.
     */
    public void init(Context ctx) {
        Resources res = ctx.getResources();

        if (SERVER_ADDRESS == null) {
            SERVER_ADDRESS = res.getString(R.attr.SERVER_ADDRESS);
        }
        if (DEFAULT_SERVER_ADDRESS == null) {
            DEFAULT_SERVER_ADDRESS = res.getString(R.attr.DEFAULT_SERVER_ADDRESS);
        }
        if (SERVER_PORT < 0) {
            SERVER_PORT = res.getInteger(R.attr.SERVER_PORT);
        }

        connector.init(SERVER_ADDRESS, SERVER_PORT, DEFAULT_SERVER_ADDRESS);
        mFbConnect.restore(ctx);
    }

    /**
     * Shorthand that sends through the connector queue and resets the ping timer.
     */
    private boolean sendMessage(StringProtocol message, Enum expectedResponse, boolean isSynchronic, boolean resetIdleTime, boolean mustSession) {
        return sendMessage(message, expectedResponse, isSynchronic, resetIdleTime, mustSession, true, true);
    }

    /**
     * Returns false without touching lastRequest while a problem is posted. Otherwise it updates
     * the ping and idle timers, stamps the message, builds the bundle, and sends it either queued
     * or directly. Only a direct send can report failure; a queued send always returns true.
     */
    private boolean sendMessage(StringProtocol message, Enum expectedResponse, boolean isSynchronic, boolean resetIdleTime, boolean mustSession, boolean sendByQueue, boolean resetPinger) {
        boolean sent;

        if (protocolProblemPosted != NO_PROBLEM_POST) {
            MyLog.printLog(this, "sendMessage() a message being send during a connProblemPosted = " + protocolProblemPosted);
            sent = false;
        } else {
            long now = System.currentTimeMillis();

            if (resetPinger) {
                resetPingingTime(now);
            }

            if (resetIdleTime) {
                lastMessageSendTime = now;
            }

            // parseMessage reads a TimeStamp from the reply to compute a round-trip time for
            // InternalInfoData.
            message.put("TimeStamp", Long.toString(now));

            StringProtocolBundle msg = createStringProtocolBundle(message, isSynchronic, expectedResponse, mustSession);
            MyLog.printLog(this, "try to sendMessage() msg = " + msg.getMessageType() + "  sendByQueue = " + sendByQueue);

            // Only sends that expect a reply replace lastRequest. Fire-and-forget sends such as
            // pings leave a pending request in place, so its reply can still clear it.
            if (expectedResponse != null) {
                MyLog.printLog(this, "sendMessage [new expectedResponse = " + expectedResponse + "] replace [" + (lastRequest != null ? lastRequest.getExpectedResponse() : lastRequest) + "]");
                lastRequest = msg;
            }

            sent = sendBundleMessage(msg, sendByQueue);
        }

        return sent;
    }

    /**
     * A direct send counts as sent only when connector.send returns zero.
     */
    private boolean sendBundleMessage(StringProtocolBundle msg, boolean sendByQueue) {
        boolean sent;

        // A queued send always reports success. With no connection and no init running, it also
        // starts an automatic relogin init to carry the queued message.
        if (sendByQueue) {
            connector.sendQueue(msg);
            if (!connector.isConnection() && initAPIProcess == null) {
                MyLog.printLog(this, "sendMessage() reqieres to open a connection");
                executeInit(INIT_CODE_AUTO_RELOGIN, false);
            }
            sent = true;
        } else {
            sent = connector.send(msg) == 0;
        }

        return sent;
    }

    /**
     * The flag is cleared first because listenerStartRequest starts no timer while a problem is
     * posted. A lastRequest with zero send retries never went out and is not resent here.
     */
    public void resendLast() {
        protocolProblemPosted = NO_PROBLEM_POST;

        if (lastRequest != null && lastRequest.getSendRetries() > 0) {
            // the last request may have returned an error - resetting technical not error occurred before it and after sending it 
            listenerStartRequest(lastRequest.isSynchronic());
            sendBundleMessage(lastRequest, true);
        }
    }

    /**
     * Reads the session id and the server UTC time from a LOGIN_INFO reply. The session id enables
     * pings, idle checks and, through createStringProtocolBundle, drops the GameId field from
     * later messages.
     */
    private void setSession(StringProtocol st) throws Exception {
        connector.sessionId = st.getKeyString("SessionId", true);

        appManager.db.setServerDeltaTime(st.getKeyLong("UtcServerTime", true));

        MyLog.printLog(this, "we got sessionId = " + connector.sessionId);
    }

    /**
     * The message is serialized here, so keys put into st afterwards are not sent. Bundle type 0
     * is the value parseMessage handles as a protocol message.
     */
    private StringProtocolBundle createStringProtocolBundle(StringProtocol st, boolean isSynchronic, Enum expectedResponse, boolean mustSession) {
        if (connector.sessionId == null) {
            // no session yet, so the message carries the game id
            st.put("GameId", GAME_ID);
        }

        StringProtocolBundle spb = new StringProtocolBundle(0);
        spb.setMessage(st.toString());
        spb.setMessageType(st.get("~Type"));
        spb.setSendTime(System.currentTimeMillis());
        spb.setSynchronic(isSynchronic);
        spb.setExpectedResponse(expectedResponse);
        spb.setMustSession(mustSession);
        return spb;
    }

    /**
     * Drops the session, lastRequest and the stored credentials, so the next init has no stored
     * details to log in with. The Facebook session is closed only for a FACEBOOK_LOGIN error.
     */
    public void resetLogin(ServerErrorData.ErrorCodes code) {
        resetSession();

        DataStoredManager db = appManager.db;

        lastRequest = null;
        db.deleteLoginDetailes();

        if (code == ServerErrorData.ErrorCodes.FACEBOOK_LOGIN) {
            mFbConnect.logout(db.getContext());
        }
    }

    /**
     * Clears any posted problem and starts the synchronous timer, so the init must finish within
     * MAX_REQUEST_TIME. isProcess true makes InitProcess stop that request itself on success.
     */
    public void startAPI(int loginCode) {
        protocolProblemPosted = NO_PROBLEM_POST;
        listenerStartRequest(true);
        executeInit(loginCode, true);
    }

    /**
     * Synchronized, so two concurrent callers cannot start two runs. Example: after four runs have
     * started with no success and no posted problem, initAttempts is 4 > 3 and a reconnect problem
     * is posted instead of a fifth run.
     */
    private synchronized void executeInit(int loginCode, boolean isProcess) {
        MyLog.printLog(this, "executeInit");

        if (initAPIProcess == null) {
            if (initAttempts > MAX_ATTEMPTS) {
                postProtocolProblem(appManager.db.getTranslation("CONNECTION_PROBLEM_TEXT"), IProtocolListener.PROTOCOL_PROBLEM_RECONNECT, true, new Exception(initAttempts + " > MAX_ATTEMPTS "), false, true);
            } else {
                initAPIProcess = new InitProcess(loginCode, isProcess);
                initAPIProcess.start();
            }
        }
    }

    /**
     * Used only by InitProcess. It is sent directly with no expected response, and the
     * GAME_SETTINGS reply wakes the process. A false return means the connector refused the send,
     * and the retry loop starts another pass.
     */
    private boolean getGameSetting() {
        DataStoredManager db = appManager.db;
        StringProtocol st = new StringProtocol();
        st.put("~Type", "GetGameSettings");
        st.put("Device", Build.DEVICE);

        st.put("Screen", db.getDeviceScreenProperty());
        st.put("ClientVersion", Float.toString(db.getVersionName()));
        st.put("ClientName", db.getClientName());

        if (db.getCultureId() >= 0) {
            st.put("CultureId", Integer.toString(db.getCultureId()));
        }

        return sendMessage(st, null, false, true, false, false, true);
    }

    //For android
    public String getLastLoginName()
    {
        return lastLoginName;
    }
    public String getLastLoginPass()
    {
        return lastLoginPass;
    }
    public String getLastLoginFB()
    {
        return lastLoginFB;
    }
    //*********
    
    public boolean login(String loginName, String password, int loginCode, boolean initLogin) {
        StringProtocol st = new StringProtocol();
        st.put("LoginName", loginName);
        st.put("Password", password);
        lastLoginName  = loginName;
        lastLoginPass = password;
        
        return login(st, loginCode, initLogin, LOGIN_METHOD_REGULAR);
    }

    /**
     * The token is remembered in lastLoginFB; the server receives it under FacebookToken.
     */
    public boolean loginFB(String facebookToken, int loginCode, boolean initLogin) {
        StringProtocol st = new StringProtocol();
        st.put("FacebookToken", facebookToken);
        //For android
        lastLoginFB = facebookToken;

        return login(st, loginCode, initLogin, LOGIN_METHOD_FACEBOOK);
    }

    /**
     * Links a Facebook token with a regular account, so all three credentials are remembered.
     */
    public boolean loginAssociate(String facebookToken, String loginName, String password, int loginCode, boolean initLogin) {
        StringProtocol st = new StringProtocol();
        st.put("FacebookToken", facebookToken);
        st.put("LoginName", loginName);
        st.put("Password", password);
        //For android
        lastLoginName  = loginName;
        lastLoginPass = password;
        lastLoginFB = facebookToken;
        
        return login(st, loginCode, initLogin, LOGIN_METHOD_ASSOCIATE);
    }

    /**
     * lastLoginName records the new name, since that is the name that applies once the change
     * succeeds.
     */
    public boolean loginChange(String loginName, String newLoginName, String password, int loginCode, boolean initLogin) {
        StringProtocol st = new StringProtocol();
        st.put("LoginName", loginName);
        st.put("NewLoginName", newLoginName);
        st.put("Password", password);
        //For android
        lastLoginName  = newLoginName;
        lastLoginPass = password;
        
        return login(st, loginCode, initLogin, LOGIN_METHOD_CHANGE_LOGIN_NAME);
    }

    /**
     * A login always starts a new session, so the old session id is dropped first and the problem
     * flag cleared so sendMessage will accept it. The server-side session comes from setSession
     * when LOGIN_INFO arrives.
     */
    private boolean login(StringProtocol st, int loginCode, boolean initLogin, int loginMethod) {
        resetSession();

        protocolProblemPosted = NO_PROBLEM_POST;

        // A manual login drops everything queued and is sent to the server as a regular one.
        if (loginCode == INIT_CODE_MANUALLY_LOGIN) {
            connector.dequeueAllMessages();
            loginCode = INIT_CODE_REGULAR;
        }

        DataStoredManager db = appManager.db;

        st.put("~Type", "Login");
        st.put("LoginMethod", Integer.toString(loginMethod));
        if (db.getCultureId() >= 0) {
            st.put("CultureId", Integer.toString(db.getCultureId()));
        }
        st.put("GameId", GAME_ID);
        st.put("ClientVersion", Float.toString(db.getVersionName()));
        st.put("ClientName", db.getClientName());
        st.put("LoginCode", Integer.toString(loginCode));
        st.put("DeviceId", db.getDeviceGuid());

        // A user-driven login runs the timeout and switches the connector to queue mode. An init login
        // leaves both to InitProcess.
        if (!initLogin) {
            listenerStartRequest(true);
            connector.setConnectorMode(StringProtocolConnector.MODE_QUEUE);
        }

        // An init login goes directly with no expected response, because InitProcess waits on
        // FLAG_INIT_LOGIN_INFO with the connector in sync mode. A user login goes through the
        // queue and expects LOGIN_INFO, which stops the timer.
        return sendMessage(st, initLogin ? null : DataTypes.LOGIN_INFO, true, true, false, !initLogin, true);
    }

    /**
     * Sent only while a session exists. It never resets the idle time, so pings keep the
     * connection alive without postponing the ten-minute idle close. Only a keep-alive ping pushes
     * back the next ping time.
     */
    public void ping(boolean keepAlive) {
        if (connector.sessionId != null) {
            StringProtocol st = new StringProtocol();
            st.put("~Type", "Ping");
            st.put("KeepAlive", keepAlive ? "True" : "False");

            sendMessage(st, null, false, false, true, true, keepAlive);
        }
    }

    /**
     * Registers with only a Facebook token; the shared register method adds the common fields.
     */
    public void registerFB(String facebookToken) {
        StringProtocol st = new StringProtocol();
        st.put("FacebookToken", facebookToken);

        register(st, REGISTER_METHOD_FACEBOOK);
    }

    public void register(String screenName, String password, String email, String gender) {
        StringProtocol st = new StringProtocol();
        st.put("~Type", "Register");
        st.put("ScreenName", screenName);
        st.put("Password", password);
        st.put("Email", email);
        st.put("Gender", gender);

        register(st, REGISTER_METHOD_REGULAR);
    }

    /**
     * Works like login: it drops the session, clears the problem flag, and expects LOGIN_INFO, so
     * a successful reply also sets up the session.
     */
    private void register(StringProtocol st, int registerMethod) {
        resetSession();

        protocolProblemPosted = NO_PROBLEM_POST;

        listenerStartRequest(true);

        DataStoredManager db = appManager.db;

        st.put("~Type", "Register");
        st.put("RegisterMethod", Integer.toString(registerMethod));
        if (db.getCultureId() >= 0) {
            st.put("CultureId", Integer.toString(db.getCultureId()));
        }
        st.put("GameId", GAME_ID);
        st.put("ClientVersion", Float.toString(db.getVersionName()));
        st.put("ClientName", db.getClientName());
        st.put("DeviceId", db.getDeviceGuid());

        sendMessage(st, DataTypes.LOGIN_INFO, true, true, false);
    }

    // ***** SET REQUEST *****
    public void getAccountInfo(boolean isSynchronic) {
        listenerStartRequest(isSynchronic);
        StringProtocol st = new StringProtocol();
        st.put("~Type", "GetAccountInfo");

        sendMessage(st, DataTypes.ACCOUNT_INFO, isSynchronic, true, true);
    }

    // ***** GET REQUESTS *****
    public boolean getList(String name, int startIndex, int count, int listCode, boolean isSynchronic, boolean mustSession) {
        return getList(name, startIndex, count, listCode, isSynchronic, true, mustSession, true);
    }

    /**
     * Negative start index and list code, and a count of zero or less, leave those fields out.
     * Example: InitProcess calls getList("VirtualGoods", -1, -1, -1, false, false, false, false),
     * which sends only ~Type and ~Name, directly and with no expected response.
     */
    private boolean getList(String name, int startIndex, int count, int listCode, boolean isSynchronic, boolean isExpected, boolean mustSession, boolean sendByQueue) {
        listenerStartRequest(isSynchronic);

        StringProtocol st = new StringProtocol();
        st.put("~Type", "GetList");
        st.put("~Name", name);
        if (startIndex >= 0) {
            st.put("StartIndex", Integer.toString(startIndex));
        }
        if (count > 0) {
            st.put("Count", Integer.toString(count));
        }
        if (listCode >= 0) {
            st.put("ListCode", Integer.toString(listCode));
        }

        return sendMessage(st, isExpected ? DataTypesHash.get(name) : null, isSynchronic, true, mustSession, sendByQueue, true);
    }

    /**
     * Expects a LANDGUAGE_TRANSLATION reply, which is passed to the listener unchanged.
     */
    public void getTranslation(int id) {
        listenerStartRequest(true);

        StringProtocol st = new StringProtocol();
        st.put("~Type", "GetTranslation");

        st.put("LangId", Integer.toString(id));

        sendMessage(st, DataTypes.LANDGUAGE_TRANSLATION, true, true, false);
    }

    /**
     * Sets the player image from Facebook; ImageType distinguishes it from a stock avatar.
     */
    public void setPlayerFBAvatar(String facebookToken) {
        StringProtocol st = new StringProtocol();
        st.put("FacebookToken", facebookToken);

        setPlayerAvatar(st, IMAGE_TYPE_FACEBOOK);
    }

    public void setPlayerAvatar(int avatarId) {
        StringProtocol st = new StringProtocol();
        st.put("AvatarId", Integer.toString(avatarId));

        setPlayerAvatar(st, IMAGE_TYPE_AVATAR);
    }

    /**
     * The server replies with updated account info, which clears this request.
     */
    private void setPlayerAvatar(StringProtocol st, int imageType) {
        listenerStartRequest(true);

        st.put("~Type", "SetPlayerAvatar");
        st.put("ImageType", Integer.toString(imageType));

        sendMessage(st, DataTypes.ACCOUNT_INFO, true, true, true);
    }

    /**
     * Requires a session and expects refreshed ACCOUNT_INFO in reply.
     */
    public void changePassword(String newPassword) {
        listenerStartRequest(true);

        StringProtocol st = new StringProtocol();
        st.put("~Type", "ChangePassword");

        st.put("Password", newPassword);

        sendMessage(st, DataTypes.ACCOUNT_INFO, true, true, true);
    }

    /**
     * Requires a session and expects refreshed ACCOUNT_INFO in reply.
     */
    public void changeScreenName(String newScreenName) {
        listenerStartRequest(true);

        StringProtocol st = new StringProtocol();
        st.put("~Type", "ChangeScreenName");

        st.put("ScreenName", newScreenName);

        sendMessage(st, DataTypes.ACCOUNT_INFO, true, true, true);
    }

    /**
     * Records the text as the last callback message, so a ServerNotifyProcess started by a later
     * notify count resends the same text. It is sent directly, not queued.
     */
    public void serverNotify(String message) {
        StringProtocol st = new StringProtocol();
        st.put("~Type", "ServerNotify");
        st.put("Message", message);

        ServerNotifyData.setLastCallBackMsg(message);
        sendMessage(st, DataTypes.SERVER_NOTIFY, false, true, true, false, true);
    }

    /**
     * The full message comes back as MAIL_MESSAGE, parsed with an empty prefix.
     */
    public void getMailMessage(String messageId) {
        listenerStartRequest(true);

        StringProtocol st = new StringProtocol();
        st.put("~Type", "GetMailMessage");

        st.put("MessageId", messageId);

        sendMessage(st, DataTypes.MAIL_MESSAGE, true, true, true);
    }

    /**
     * Sent with no expected response, so lastRequest keeps whatever request was pending.
     */
    public void deleteClientMessage(String messageId) {
        listenerStartRequest(true);

        StringProtocol st = new StringProtocol();
        st.put("~Type", "DeleteMailMessage");
        st.put("MessageId", messageId);

        sendMessage(st, null, false, true, true);
    }

    /**
     * Clearing protocolProblemPosted lets this request go out even after a login problem was
     * posted. It needs no session.
     */
    public void passwordRecovery(String email) {
        listenerStartRequest(false);
        protocolProblemPosted = NO_PROBLEM_POST;

        StringProtocol st = new StringProtocol();
        st.put("~Type", "PasswordRecovery");

        st.put("Email", email);

        sendMessage(st, null, false, true, false);
    }

    /**
     * Expects an EMAIL_SENT reply, which reaches the listener as a bare DataObject.
     */
    public void emailValidation() {
        listenerStartRequest(true);
        StringProtocol st = new StringProtocol();
        st.put("~Type", "EmailValidation");

        sendMessage(st, DataTypes.EMAIL_SENT, true, true, true);
    }

    /**
     * The reply is parsed as LotteryDrawData.
     */
    public void getLotteryDraw() {
        listenerStartRequest(true);
        StringProtocol st = new StringProtocol();
        st.put("~Type", "GetLotteryDraw");

        sendMessage(st, DataTypes.LOTTERY_DRAW, true, true, true);
    }

    /**
     * Tells the server which table the client is on, tagged with the current game type.
     */
    public void setClientTableData(String tableId) {
        StringProtocol st = new StringProtocol();
        st.put("TableId", tableId);

        setClientData(st, appManager.db.getGameType());
    }

    public void setClientBuddyData(String buddyId) {
        StringProtocol st = new StringProtocol();
        st.put("BuddyId", buddyId);

        // Buddy data is tagged with the other game type: tournament when the current type is cash,
        // otherwise cash.
        setClientData(st, appManager.db.getGameType() == TableData.GAME_TYPE_CASH ? TableData.GAME_TYPE_TOUR : TableData.GAME_TYPE_CASH);
    }

    /**
     * The payload is nested as one serialized string under Data. With null data, SetClientData
     * goes out without Data and gameType is ignored; leaveTable and a login carrying SavedData use
     * this form.
     */
    private void setClientData(StringProtocol data, int gameType) {
        StringProtocol st = new StringProtocol();
        st.put("~Type", "SetClientData");

        if (data != null) {
            data.put("GameType", Integer.toString(gameType));

            st.put("Data", data.toString());
        }

        sendMessage(st, null, false, true, true);
    }

    /**
     * Sent directly, with no expected response, so a refused send is not queued for later.
     */
    public void signOut() {
        StringProtocol st = new StringProtocol();
        st.put("~Type", "SignOut");

        sendMessage(st, null, false, true, true, false, true);
    }

    /**
     * The server answers with a process-options list, which also stops the request.
     */
    public void addFacebook(String facebookToken) {
        listenerStartRequest(true);
        StringProtocol st = new StringProtocol();
        st.put("~Type", "AddFacebook");
        st.put("FacebookToken", facebookToken);

        sendMessage(st, DataTypes.LIST_PROCESS_OPTIONS, true, true, true);
    }

    public void checkFacebookLike(String facebookToken) {
        listenerStartRequest(true);
        StringProtocol st = new StringProtocol();
        st.put("~Type", "CheckFacebookLike");
        st.put("FacebookToken", facebookToken);

        // Like addFacebook, this expects a LIST_PROCESS_OPTIONS reply.
        sendMessage(st, DataTypes.LIST_PROCESS_OPTIONS, true, true, true);
    }

    /**
     * The BuddyInfoData action codes choose the message. Any other code sends nothing. The expected
     * reply name is mapped through DataTypesHash.
     */
    public void buddyAction(String buddyId, int action, boolean isSynchronic) {
        String messageName = null;
        String expectedResponse = null;
        switch (action) {
            case BuddyInfoData.BUDDY_ACTION_JOIN:
                messageName = "BuddyJoin";
                expectedResponse = "TableInfo";
                break;
            case BuddyInfoData.BUDDY_ACTION_REMOVE:
                messageName = "BuddyRemove";
                expectedResponse = "BuddyUpdate";
                break;
            case BuddyInfoData.BUDDY_ACTION_ACCEPT:
                messageName = "BuddyAccept";
                expectedResponse = "BuddyUpdate";
                break;
            case BuddyInfoData.BUDDY_ACTION_REJECT:
                messageName = "BuddyReject";
                expectedResponse = "BuddyUpdate";
                break;
            case BuddyInfoData.BUDDY_ACTION_ADD:
                // An add request is always asynchronous with no expected response, so it neither
                // starts the timer nor replaces lastRequest.
                isSynchronic = false;
                messageName = "BuddyAdd";
                expectedResponse = null;
                break;
        }

        if (messageName != null) {
            listenerStartRequest(isSynchronic);
            StringProtocol st = new StringProtocol();
            st.put("~Type", messageName);
            st.put("BuddyId", buddyId);

            Enum expectedEnum = null;
            if (expectedResponse != null) {
                expectedEnum = DataTypesHash.get(expectedResponse);
            }

            sendMessage(st, expectedEnum, isSynchronic, true, true);
        }
    }

    /**
     * isExpected serves both as the synchronous flag and as the choice of TABLE_INFO as the
     * expected reply.
     */
    public void getTable(String tableId, int gameType, boolean isExpected) {
        listenerStartRequest(isExpected);
        StringProtocol st = new StringProtocol();
        st.put("~Type", "GetTable");
        st.put("TableId", tableId);
        st.put("GameType", Integer.toString(gameType));

        sendMessage(st, isExpected ? DataTypes.TABLE_INFO : null, isExpected, true, true);
    }

    /**
     * A negative category omits the Category field.
     */
    public void findASit(int category) {
        listenerStartRequest(true);
        StringProtocol st = new StringProtocol();
        st.put("~Type", "FindASeat");
        if (category >= 0) {
            st.put("Category", Integer.toString(category));
        }

        sendMessage(st, DataTypes.TABLE_INFO, true, true, true);
    }

    /**
     * Like findASit, this is answered by TABLE_INFO, whose actions are parsed together with the
     * table.
     */
    public void findTourSeat(int tableCategory) {
        listenerStartRequest(true);
        StringProtocol st = new StringProtocol();
        st.put("~Type", "FindTourSeat");
        st.put("TableCategory", Integer.toString(tableCategory));

        sendMessage(st, DataTypes.TABLE_INFO, true, true, true);
    }

    /**
     * The reply is a TABLE_INFO for the tournament table being watched.
     */
    public void watchTour(int category) {
        listenerStartRequest(true);
        StringProtocol st = new StringProtocol();
        st.put("~Type", "WatchTour");
        st.put("Category", Integer.toString(category));

        sendMessage(st, DataTypes.TABLE_INFO, true, true, true);
    }

    /**
     * Expects TABLE_INFO for the table of the tournament being rejoined.
     */
    public void rejoinTour() {
        listenerStartRequest(true);
        StringProtocol st = new StringProtocol();
        st.put("~Type", "ReJoinTour");

        sendMessage(st, DataTypes.TABLE_INFO, true, true, true);
    }

    /**
     * Table actions are asynchronous but expect GAME_UPDATE. They replace lastRequest without
     * starting the timer, and the next GameUpdate reply clears it.
     */
    public void sitTable(int seatId) {
        StringProtocol st = new StringProtocol();
        st.put("~Type", "Sit");
        st.put("SeatId", Integer.toString(seatId));

        sendMessage(st, DataTypes.GAME_UPDATE, false, true, true);
    }

    /**
     * Like other table actions, this expects GAME_UPDATE; the resulting stand-up action arrives as
     * a STAND_UP item.
     */
    public void standUp() {
        StringProtocol st = new StringProtocol();
        st.put("~Type", "StandUp");

        sendMessage(st, DataTypes.GAME_UPDATE, false, true, true);
    }

    /**
     * The amount is sent as a decimal long string together with the seat.
     */
    public void buyIn(long amount, int seatId) {
        StringProtocol st = new StringProtocol();
        st.put("~Type", "BuyIn");
        st.put("SeatId", Integer.toString(seatId));
        st.put("Amount", Long.toString(amount));

        sendMessage(st, DataTypes.GAME_UPDATE, false, true, true);
    }

    /**
     * Asynchronous; the result arrives inside the next GAME_UPDATE.
     */
    public void fold() {
        StringProtocol st = new StringProtocol();
        st.put("~Type", "Fold");

        sendMessage(st, DataTypes.GAME_UPDATE, false, true, true);
    }

    public void check() {
        StringProtocol st = new StringProtocol();
        st.put("~Type", "Check");

        sendMessage(st, DataTypes.GAME_UPDATE, false, true, true);
    }

    /**
     * The amount is sent as a decimal long string; the outcome arrives as a GAME_UPDATE.
     */
    public void bet(long amount) {
        StringProtocol st = new StringProtocol();
        st.put("~Type", "Bet");

        st.put("Amount", Long.toString(amount));

        sendMessage(st, DataTypes.GAME_UPDATE, false, true, true);
    }

    public void call() {
        StringProtocol st = new StringProtocol();
        st.put("~Type", "Call");

        sendMessage(st, DataTypes.GAME_UPDATE, false, true, true);
    }

    /**
     * A null recipient omits ToOnePlayer. The reply is a GOODS_DELIVERY.
     */
    public void sendGoods(int goodsId, String toOnePlayer) {
        StringProtocol st = new StringProtocol();
        st.put("~Type", "SendGoods");
        st.put("GoodsId", Integer.toString(goodsId));

        if (toOnePlayer != null) {
            st.put("ToOnePlayer", toOnePlayer);
        }

        sendMessage(st, DataTypes.GOODS_DELIVERY, false, true, true);
    }

    /**
     * The reply is a PLAYER_INFO, without starting the request timer.
     */
    public void getPlayerInfo(String playerId) {
        StringProtocol st = new StringProtocol();
        st.put("~Type", "GetPlayerInfo");

        st.put("PlayerId", playerId);

        sendMessage(st, DataTypes.PLAYER_INFO, false, true, true);
    }

    /**
     * Also clears the client data on the server by sending SetClientData without Data.
     */
    public void leaveTable() {
        StringProtocol st = new StringProtocol();
        st.put("~Type", "LeaveTable");

        sendMessage(st, null, false, true, true);

        setClientData(null, 0);
    }

    /**
     * The reply is a CHAT_MESSAGE, which clears this request as lastRequest.
     */
    public void gameSay(String message) {
        StringProtocol st = new StringProtocol();
        st.put("~Type", "Say");

        st.put("Message", message);

        sendMessage(st, DataTypes.CHAT_MESSAGE, false, true, true);
    }

    // ***** PARSING THE STRINGPROTOCOL *****
    @Override
    public synchronized void stringProtocolResponse(StringProtocolBundle[] messages) {
        if (!onDisposing) {
            for (StringProtocolBundle s : messages) {
                responseQueue.add(s);
            }

            synchronized (responseSyncObj) {
                responseSyncObj.notifyAll();
            }
        }
    }

    /**
     * Turns one bundle into DataObjects and routes them. The order is: main items, then popups,
     * then the round-trip info; delivery; stopping a matching request; waking the processes;
     * finally starting a notify process. Any exception goes to the parse-failure path.
     */
    private void parseMessage(StringProtocolBundle spb) {
        MyLog.printLog(this, "parseMessage StringProtocolBundle.getType()=[" + spb.getType() + "]"
                + "  getMessage()=[" + spb.getMessage() + "]");

        DataStoredManager db = appManager.db;

        switch (spb.getType()) {
            // Type 0 is a server message that is parsed by key.
            case 0:
                if (tList == null) {
                    tList = new ArrayList<DataObject>();
                } else {
                    tList.clear();
                }

                DataTypes dataType = null;
                try {
                    StringProtocol st = StringProtocol.parse(spb.getMessage());
                    String strType = st.getKeyString("~Type", true);

                    // An unmapped ~Type throws here. The exception reaches the failure path with
                    // dataType still null.
                    dataType = DataTypesHash.get(strType);
                    if (dataType == null) {
                        throw new ProtocolException("no DataTypes found to match [" + strType + "]");
                    }

                    MyLog.printLog(this, "****parseMessage [" + dataType + "]*****");

                    switch (dataType) {
                        case SERVER_POPUP: {
                            tList.add(new ServerPopupData(st, "", DataTypes.SERVER_POPUP));
                            break;
                        }
                        // Processes are killed before anything else, so no init or notify run
                        // keeps waiting on a reply the error replaces.
                        case SERVER_ERROR: {
                            ServerErrorData sed = new ServerErrorData(st, "", DataTypes.SERVER_ERROR);
                            killProcesses();
                            // An error whose only button is EXIT also closes the connection.
                            if (sed.buttons.length == 1 && sed.buttons[0].actionType == ButtonData.ButtonActions.EXIT) {
                                MyLog.printLog(this, "server error contains only one button and it is exit!!");
                                closeConnector();
                            }

                            // With stored login details, RELOGIN is handled silently by re-running
                            // init with an automatic relogin. Once the last request has already been sent
                            // three times, the error is passed to the listener instead, so the
                            // resends stop.
                            if (sed.code == ServerErrorData.ErrorCodes.RELOGIN && db.getLoginDetailes().getDetailesStatus() != DataStoredManager.LoginDetailesStatus.NONE) {
                                resetSession();

                                if (lastRequest != null && lastRequest.getSendRetries() >= 3) {
                                    tList.add(sed);
                                } else {
                                    startAPI(INIT_CODE_AUTO_RELOGIN);
                                }
                            } else {
                                // Login failures erase the stored credentials and post a login or
                                // Facebook login problem without closing the connection.
                                // subscribeListener does not repost these codes.
                                switch (sed.code) {
                                    case LOGIN: {
                                        resetLogin(sed.code);
                                        postProtocolProblem(sed.message, IProtocolListener.PROTOCOL_PROBLEM_LOGIN, false, null, true, false);
                                        break;
                                    }
                                    case FACEBOOK_LOGIN: {
                                        resetLogin(sed.code);
                                        postProtocolProblem(sed.message, IProtocolListener.PROTOCOL_PROBLEM_FACEBOOK_LOGIN, false, null, true, false);
                                        break;
                                    }
                                    default:
                                        tList.add(sed);
                                        break;
                                }
                            }
                            break;
                        }
                        // login and register
                        case LOGIN_INFO: {
                            setSession(st);

                            tList.add(new AccountInfoData(st, "Account.", DataTypes.ACCOUNT_INFO));

                            if (st.containsKey("SavedData")) {
                                tList.add(new ServerSavedData(st, "", DataTypes.SERVER_SAVED_DATA));
                                setClientData(null, 0);
                            }
                            break;
                        }
                        case PONG: {
                            tList.add(new DataObject(st, "", DataTypes.PONG));
                            break;
                        }
                        // The id is only logged and kept for error reports. Nothing reaches the
                        // listener unless the reply also carries popups.
                        case SERVER_ID: {
                            tavorServerId = st.getKeyString("TavorServerId", false, "NO ID");
                            MyLog.printLog(this, "TavorServerId=" + tavorServerId);
                            break;
                        }

                        // ***** DATA ****
                        case LIST_LANGUAGES: {
                            DataObjectList dataList = new DataObjectList(st, DataTypes.LIST_LANGUAGES);
                            dataList.list = new LanguageData[dataList.count];
                            for (int i = 0; i < dataList.list.length; i++) {
                                dataList.list[i] = new LanguageData(st, "Elements" + i + ".", null);
                            }

                            tList.add(dataList);
                            break;
                        }
                        case LIST_COUNTRIES: {
                            DataObjectList dataList = new DataObjectList(st, DataTypes.LIST_COUNTRIES);
                            dataList.list = new CountryData[dataList.count];
                            for (int i = 0; i < dataList.list.length; i++) {
                                dataList.list[i] = new CountryData(st, "Elements" + i + ".", null);
                            }

                            tList.add(dataList);
                            break;
                        }
                        case LIST_PAYMENT_METHODS: {
                            DataObjectList dataList = new DataObjectList(st, DataTypes.LIST_PAYMENT_METHODS);
                            dataList.list = new PaymentMethodData[dataList.count];
                            for (int i = 0; i < dataList.list.length; i++) {
                                dataList.list[i] = new PaymentMethodData(st, "Elements" + i + ".", null);
                            }

                            tList.add(dataList);
                            break;
                        }
                        case LIST_PAYMENT_OPTIONS: {
                            DataObjectList dataList = new DataObjectList(st, DataTypes.LIST_PAYMENT_OPTIONS);
                            dataList.list = new PaymentOptionData[dataList.count];
                            for (int i = 0; i < dataList.list.length; i++) {
                                dataList.list[i] = new PaymentOptionData(st, "Elements" + i + ".", null);
                            }

                            tList.add(dataList);
                            break;
                        }
                        case LIST_AVATARS: {
                            DataObjectList dataList = new DataObjectList(st, DataTypes.LIST_AVATARS);
                            dataList.list = new AvatarData[dataList.count];
                            for (int i = 0; i < dataList.list.length; i++) {
                                dataList.list[i] = new AvatarData(st, "Elements" + i + ".", null);
                            }

                            tList.add(dataList);
                            break;
                        }
                        case LIST_MAIL_HEADERS: {
                            DataObjectList dataList = new DataObjectList(st, DataTypes.LIST_MAIL_HEADERS);
                            dataList.list = new MailMessageData[dataList.count];
                            for (int i = 0; i < dataList.list.length; i++) {
                                dataList.list[i] = new MailMessageData(st, "Elements" + i + ".", null);
                            }

                            tList.add(dataList);
                            break;
                        }

                        case LIST_ROOMS: {
                            DataObjectList dataList = new DataObjectList(st, DataTypes.LIST_ROOMS);
                            dataList.list = new RoomData[dataList.count];
                            for (int i = 0; i < dataList.list.length; i++) {
                                dataList.list[i] = new RoomData(st, "Elements" + i + ".", null);
                            }

                            tList.add(dataList);
                            break;
                        }
                        case LIST_TOUR_TYPES: {
                            DataObjectList dataList = new DataObjectList(st, DataTypes.LIST_TOUR_TYPES);
                            dataList.list = new TourTypeData[dataList.count];
                            for (int i = 0; i < dataList.list.length; i++) {
                                dataList.list[i] = new TourTypeData(st, "Elements" + i + ".", null);
                            }

                            tList.add(dataList);
                            break;
                        }
                        case LIST_TOUR_TABLES: {
                            DataObjectList dataList = new DataObjectList(st, DataTypes.LIST_TOUR_TABLES);
                            dataList.list = new TourTableHeaderData[dataList.count];
                            for (int i = 0; i < dataList.list.length; i++) {
                                dataList.list[i] = new TourTableHeaderData(st, "Elements" + i + ".", null);
                            }

                            tList.add(dataList);
                            break;
                        }
                        // Goods are stored in the database and not sent to the listener.
                        // InitProcess asks for them only while the stored value is null.
                        case LIST_VIRTUAL_GOODS: {
                            DataObjectList dataList = new DataObjectList(st, DataTypes.LIST_VIRTUAL_GOODS);
                            dataList.list = new GoodsCategoryData[dataList.count];
                            for (int i = 0; i < dataList.list.length; i++) {
                                dataList.list[i] = new GoodsCategoryData(st, "Elements" + i + ".", null);
                            }

                            GoodsCategoryData[] gcd = (GoodsCategoryData[]) dataList.getList();
                            db.setGoodsCategories(gcd);
                            break;
                        }
                        case LIST_BUDDIES: {
                            DataObjectList dataList = new DataObjectList(st, DataTypes.LIST_BUDDIES);
                            dataList.list = new BuddiesCategoryData[dataList.count];
                            for (int i = 0; i < dataList.list.length; i++) {
                                dataList.list[i] = new BuddiesCategoryData(st, "Elements" + i + ".", null);
                            }

                            tList.add(dataList);
                            break;
                        }
                        case LIST_TABLES: {
                            DataObjectList dataList = new DataObjectList(st, DataTypes.LIST_TABLES);
                            dataList.list = new TableHeaderData[dataList.count];
                            for (int i = 0; i < dataList.list.length; i++) {
                                dataList.list[i] = new TableHeaderData(st, "Elements" + i + ".", null);
                            }

                            tList.add(dataList);
                            break;
                        }
                        case LIST_PROCESS_OPTIONS: {
                            DataObjectList dataList = new DataObjectList(st, DataTypes.LIST_PROCESS_OPTIONS);
                            dataList.list = new ProcessOptionData[dataList.count];
                            for (int i = 0; i < dataList.list.length; i++) {
                                dataList.list[i] = new ProcessOptionData(st, "Elements" + i + ".", null);
                            }

                            tList.add(dataList);
                            break;
                        }

                        // single item
                        case ACCOUNT_INFO: {
                            tList.add(new AccountInfoData(st, "", DataTypes.ACCOUNT_INFO));
                            break;
                        }
                        // Settings are stored in the database only. InitProcess skips
                        // GetGameSettings once they are present.
                        case GAME_SETTINGS: {
                            GameSettingsData gsd = new GameSettingsData(st, "", DataTypes.GAME_SETTINGS);
                            db.setGameSettingsData(gsd);
                            break;
                        }

                        case LANDGUAGE_TRANSLATION: {
                            tList.add(new LanguageTranslationData(st, "", DataTypes.LANDGUAGE_TRANSLATION));
                            break;
                        }
                        case MAIL_MESSAGE: {
                            tList.add(new MailMessageData(st, "", DataTypes.MAIL_MESSAGE));
                            break;
                        }
                        case SERVER_NOTIFY: {
                            tList.add(new ServerNotifyData(st, "", DataTypes.SERVER_NOTIFY));
                            break;
                        }
                        case EMAIL_SENT: {
                            tList.add(new DataObject(st, "", DataTypes.EMAIL_SENT));
                            break;
                        }
                        case LOTTERY_DRAW: {
                            tList.add(new LotteryDrawData(st, "", DataTypes.LOTTERY_DRAW));
                            break;
                        }
                        case BUDDY_UPDATE: {
                            tList.add(new BuddyUpdateData(st, "", DataTypes.BUDDY_UPDATE));
                            break;
                        }
                        case BUDDY_REQUEST_DELIVERY: {
                            tList.add(new BuddyRequestDeliveryData(st, "", DataTypes.BUDDY_REQUEST_DELIVERY));
                            break;
                        }
                        // The table is read from the "Table." prefix and tagged TABLE, not
                        // TABLE_INFO. Its id is reported back with SetClientData before its
                        // actions are parsed.
                        case TABLE_INFO: {
                            TableData td = new TableData(st, "Table.", DataTypes.TABLE);
                            tList.add(td);

                            setClientTableData(td.id);

                            // here all the start game actions and everything
                            String key = "Actions";
                            // The count key is Actions.~Count, while action i lives under
                            // Actions<i>. Example: a count of 2 reads Actions0. and Actions1.
                            int c = st.getKeyInt(key + "." + "~Count", true);
                            for (int i = 0; i < c; i++) {
                                tList.addAll(parseGameAction(st, key + i + ".", false));
                            }

                            break;
                        }
                        // A GameUpdate carries only actions; each becomes one or more items in the
                        // same order.
                        case GAME_UPDATE: {
                            // here all the start game actions and everything
                            String key = "Actions";
                            int c = st.getKeyInt(key + "." + "~Count", true);
                            for (int i = 0; i < c; i++) {
                                tList.addAll(parseGameAction(st, key + i + ".", false));
                            }

                            break;
                        }
                        case CHAT_MESSAGE: {
                            tList.add(new ChatMessageData(st, "", DataTypes.CHAT_MESSAGE));
                            break;
                        }
                        // Cards are moved out of each player into a separate list and set to null
                        // on the player. The listener therefore gets StartGameData without cards,
                        // then the deal list, then the actions. Only here are actions parsed with
                        // needAnimationQueue true.
                        case START_GAME: {
                            StartGameData sgt = new StartGameData(st, "", DataTypes.START_GAME);
                            DataObjectList cardsListData = new DataObjectList(DataTypes.LIST_DEAL_PLAYERS_CARDS);
                            ArrayList<PlayerCardsData> playersCards = new ArrayList<PlayerCardsData>();

                            for (PlayerData pd : sgt.players) {
                                if (pd.cards != null && pd.cards.length > 0) {
                                    playersCards.add(new PlayerCardsData(new PlayerAtSeatData(pd.playerAtSeat.playerId, pd.playerAtSeat.seatId), pd.cards));
                                    pd.cards = null;
                                }
                            }

                            cardsListData.list = new PlayerCardsData[playersCards.size()];
                            playersCards.toArray(cardsListData.list);

                            tList.add(sgt);
                            tList.add(cardsListData);

                            // here all the start game actions and everything
                            String key = "Actions";
                            int c = st.getKeyInt(key + "." + "~Count", true);
                            for (int i = 0; i < c; i++) {
                                tList.addAll(parseGameAction(st, key + i + ".", true));
                            }
                            break;
                        }

                        case CLEAR_TABLE: {
                            tList.add(new DataObject(st, "", DataTypes.CLEAR_TABLE));
                            break;
                        }
                        case GOODS_DELIVERY: {
                            tList.add(new GoodsDeliveryData(st, "", DataTypes.GOODS_DELIVERY));
                            break;
                        }
                        case PLAYER_INFO: {
                            tList.add(new PlayerInfoData(st, "", DataTypes.PLAYER_INFO));
                            break;
                        }
                        // Types that are mapped but have no case here, for example EndProcess or
                        // Pong actions inside updates, land here and go to the failure path.
                        default:
                            throw new ProtocolException("type = " + dataType, " no such message type");
                    }

                    // Optional popups follow the main items; a missing count reads as zero.
                    String key = "Popups";
                    int c = st.getKeyInt(key + "." + "~Count", false, 0);
                    for (int i = 0; i < c; i++) {
                        tList.add(new ServerPopupData(st, key + i + ".", DataTypes.SERVER_POPUP));
                    }

                    try {
                        // time stamps
                        long timeMark = st.getKeyLong("TimeStamp", false, -1);
                        if (timeMark > 0) {
                            // adds it at last!!!
                            tList.add(new InternalInfoData(DataTypes.INTERNAL_INFO_DATA,
                                    spb.getMessageType(),
                                    spb.getSendTime(),
                                    spb.isSynchronic(),
                                    "RTT =" + (spb.getCreateTime() - timeMark)));
                        }
                    } catch (Exception e) {
                        MyLog.printException(this, e);
                    }

                    // a counter of notify:
                    int tCount = st.getKeyInt("ServerNotify.~Count", false, 0);
                    // A positive ServerNotify count keeps the connector in sync mode. The count is
                    // decremented by ServerNotifyProcess, and queue mode is restored once it
                    // reaches zero.
                    if (tCount > 0) {
                        serverNotifyCount = tCount;
                        MyLog.printLog(this, "!!!!!we got serverNotifyCount = " + serverNotifyCount);

                        connector.setConnectorMode(StringProtocolConnector.MODE_SYNC);
                    }

                    // The list is copied to an array because tList is reused for the next reply.
                    if (!tList.isEmpty()) {
                        DataObject[] doa = new DataObject[tList.size()];
                        tList.toArray(doa);
                        listenerDataObjectReciver(doa);
                    }

                    // The request is stopped only after delivery, so the listener already has the
                    // reply data when stopRequest arrives.
                    listenerStopRequest(dataType);

                    // Waking happens after delivery, so data diverted into processMsgQueue is
                    // already queued when InitProcess continues and flushes it.
                    if (initAPIProcess != null) {
                        initAPIProcess.wakeUp(dataType);
                    }

                    if (serverNotifyProcess != null) {
                        serverNotifyProcess.wakeUp(dataType);
                    }

                    // The notify the reply asked for is sent by a process of its own, started
                    // after the wake-up above so that this reply does not count as its answer.
                    if (tCount > 0 && serverNotifyProcess == null) {
                        serverNotifyProcess = new ServerNotifyProcess(ServerNotifyData.getLastCallBackMsg());
                        serverNotifyProcess.start();
                    }

                    // A successful parse ends any failure streak.
                    parserProblemPosted = false;
                } catch (Exception e) {
                    // A null spb falls back to an empty text so the log line can still be built.
                    String m;
                    if (spb != null) {
                        m = spb.getMessage();
                    } else {
                        m = "";
                    }
                    MyLog.printException(this, e, "Problem with stringTableResponse:\n" + "text messages = [" + m + "]");

                    Exception logException = new Exception("Problem with stringTableResponse:\n" + "text messages = [" + m + "]\n" + e.toString());
                    logException.setStackTrace(e.getStackTrace());

                    // The first consecutive parse failure is soft: the listener gets InitData with
                    // the parsing recovery code, the error goes to the server and init is woken. A second failure in a row
                    // posts RESEND_TEXT and closes the connection. Any successful parse resets the
                    // flag.
                    if (parserProblemPosted) {
                        parserProblemPosted = false;
                        postProtocolProblem(db.getTranslation("RESEND_TEXT"), IProtocolListener.PROTOCOL_PROBLEM_RECONNECT, true, logException, false, true);
                    } else {
                        parserProblemPosted = true;
                        listenerDataObjectReciver(new DataObject[]{new InitData(DataTypes.INIT, INIT_CODE_PARSING_RECOVERY)});

                        postErrorToServer(logException, null);

                        // dataType is null when the failure came before the type lookup.
                        // wakeUp(null) maps that to FLAG_ANY_DATA, so init still moves on.
                        if (initAPIProcess != null) {
                            initAPIProcess.wakeUp(dataType);
                        }
                    }
                }

                break;
            // Type 1 carries connector-side text. It is wrapped as InternalInfoData and passed on
            // without parsing.
            case 1:
                InternalInfoData iid = new InternalInfoData(DataTypes.INTERNAL_INFO_DATA,
                        spb.getMessageType(),
                        spb.getSendTime(),
                        spb.isSynchronic(),
                        spb.getMessage());

                listenerDataObjectReciver(new DataObject[]{iid});

                break;
        }
    }

    /**
     * Builds a fresh list per action. UPDATE_POTS yields two items, an END_ROUND marker first and
     * then the pots. Sit and stand-up read nested "Player." and "PlayerAtSeat." prefixes, and an
     * unknown action throws.
     */
    private ArrayList<DataObject> parseGameAction(StringProtocol st, String prefix, boolean needAnimationQueue) throws Exception {
        String actionStrType = st.getKeyString(prefix + "~ActionType", true);
        DataTypes actionDataType = DataTypesHash.get(actionStrType);

        ArrayList<DataObject> tList = new ArrayList<DataObject>();
        if (actionStrType != null) {
            switch (actionDataType) {
                case GAME_STATUS: {
                    tList.add(new GameData(st, prefix, DataTypes.GAME));
                    break;
                }
                case BET_OPTIONS: {
                    tList.add(new BetOptionsData(st, prefix, DataTypes.BET_OPTIONS));
                    break;
                }
                case UPDATE_POTS: {
                    tList.add(new DataObject(st, prefix, DataTypes.END_ROUND));
                    tList.add(new CommunityPotsData(st, prefix, DataTypes.UPDATE_POTS));
                    break;
                }
                case UPDATE_COMMUNITY_CARDS: {
                    tList.add(new CommunityCardsData(st, prefix, DataTypes.UPDATE_COMMUNITY_CARDS));
                    break;
                }
                case END_GAME: {
                    tList.add(new EndGameData(st, prefix, DataTypes.END_GAME));
                    break;
                }

                case BUYIN: {
                    tList.add(new BuyInPopupData(st, prefix, DataTypes.BUYIN, needAnimationQueue));
                    break;
                }
                case PLAYER_ACTION: {
                    tList.add(new PlayerActionData(st, prefix, DataTypes.PLAYER_ACTION));
                    break;
                }
                case PLAYER_SIT: {
                    tList.add(new PlayerData(st, prefix + "Player" + ".", DataTypes.PLAYER));
                    break;
                }
                case STAND_UP: {
                    tList.add(new PlayerAtSeatData(st, prefix + "PlayerAtSeat" + ".", DataTypes.STAND_UP));
                    break;
                }
                //End Game UpdatePlayersCards
                case PLAYER_CARDS: {
                    // Example: with prefix "Actions2.", elements are read from
                    // Actions2.PlayersCards0., Actions2.PlayersCards1. and so on.
                    String key = prefix + "PlayersCards";
                    DataObjectList dataList = new DataObjectList(st, key + ".", DataTypes.LIST_UPDATE_PLAYERS_CARDS);
                    dataList.list = new PlayerCardsData[dataList.count];
                    for (int i = 0; i < dataList.list.length; i++) {
                        dataList.list[i] = new PlayerCardsData(st, key + i + ".", null);
                    }

                    tList.add(dataList);
                    break;
                }

                case TOUR_POPUP: {
                    tList.add(new TourPopupData(st, prefix, DataTypes.TOUR_POPUP));
                    break;
                }

                default:
                    throw new ProtocolException("GameUpdate", "no such action = " + actionDataType);
            }
        }

        return tList;
    }

    /**
     * Only a synchronous request, made while no problem is posted, sets the timer that run()
     * checks; asynchronous requests leave it alone.
     */
    protected synchronized void listenerStartRequest(boolean isSynchronic) {
        MyLog.printLog(this, "listenerStartRequest  isSynchronic=" + isSynchronic + "   protocolListener=" + protocolListener + "  protocolProblemPosted=" + protocolProblemPosted);

        if (isSynchronic && protocolProblemPosted == NO_PROBLEM_POST) {
            startRequestTime = System.currentTimeMillis();

            if (protocolListener != null) {
                protocolListener.startRequest(isSynchronic);
            }
        }
    }

    /**
     * A reply whose type equals lastRequest's expected type clears lastRequest and stops the
     * timer. SERVER_ERROR and END_PROCESS stop the timer but keep lastRequest, so it can still be
     * resent. Example: while TABLE_INFO is expected, a GAME_UPDATE reply changes nothing.
     */
    protected synchronized void listenerStopRequest(Enum type) {
        boolean stop = lastRequest != null && lastRequest.getExpectedResponse() != null && lastRequest.getExpectedResponse() == type;
        if (stop) {
            MyLog.printLog(this, "listenerStopRequest() reset the lastRequest = [" + (lastRequest != null ? lastRequest.getExpectedResponse() : lastRequest) + "] with type = [" + type + "]");
            lastRequest = null;
        }

        stop = stop || (type == DataTypes.SERVER_ERROR || type == DataTypes.END_PROCESS);
        if (stop) {
            MyLog.printLog(this, "listenerStopRequest() reset the startRequestTime with type = [" + type + "]");
            startRequestTime = NO_TIME;
            if (protocolListener != null) {
                protocolListener.stopRequest();
            }
        }
    }

    /**
     * Routes data without forcing, so a running init holds it back.
     */
    protected synchronized void listenerDataObjectReciver(DataObject[] doa) {
        listenerDataObjectReciver(doa, false);
    }

    /**
     * While an init runs, unforced data goes to its processMsgQueue; forced data, such as
     * FB_API_CONNECT, reaches the listener at once. The queue drains only while a listener is set,
     * and an item the listener does not handle is logged and dropped.
     */
    protected synchronized void listenerDataObjectReciver(DataObject[] doa, boolean forceListener) {
        if (isActivateProtocolData) {
            if (doa != null) {
                for (DataObject d : doa) {
                    if (initAPIProcess != null && !forceListener) {
                        initAPIProcess.processMsgQueue.add(d);
                    } else {
                        listenerDataQueue.add(d);
                    }
                }
            }

            while (protocolListener != null && !listenerDataQueue.isEmpty()) {
                DataObject data = listenerDataQueue.remove(0);
                boolean parsed = protocolListener.dataObjectReceiver(data);

                if (!parsed) {
                    MyLog.printLog(this, "the listener: " + (protocolListener != null ? protocolListener.getClass().getSimpleName() : null)
                            + " couldn't handle the message [" + data.getType() + "]");
                }
            }
        }
    }

    /**
     * A new listener learns of a running init through startRequest. It is re-sent a reconnect
     * problem when the posted problem is not a login or Facebook one. Data is then enabled and
     * everything queued is flushed to it.
     */
    @Override
    public void subscribeListener(IProtocolListener listener) {
        protocolListener = listener;

        if (initAPIProcess != null) {
            listener.startRequest(true);
        } else if (protocolProblemPosted != NO_PROBLEM_POST
                && protocolProblemPosted != IProtocolListener.PROTOCOL_PROBLEM_LOGIN
                && protocolProblemPosted != IProtocolListener.PROTOCOL_PROBLEM_FACEBOOK_LOGIN
                && protocolProblemPosted != IProtocolListener.PROTOCOL_PROBLEM_FACEBOOK_CONNECT) {
            postProtocolProblem(appManager.db.getTranslation("CONNECTION_PROBLEM_TEXT"), IProtocolListener.PROTOCOL_PROBLEM_RECONNECT, true, null, true, false);
        }

        setActivateProtocolData(true);
        listenerDataObjectReciver(null);
    }

    @Override
    public void unSubscribeListener(IProtocolListener listener) {
        if (listener != null && protocolListener == listener) {
            protocolListener = null;
        }

        if (initAPIProcess == null && lastRequest != null && lastRequest.isSynchronic()) {
            lastRequest = null;
            startRequestTime = NO_TIME;
        }
    }

    @Override
    public void addForwardDataObject(DataObject obj) {
        listenerDataQueue.add(0, obj);
    }

    @Override
    public void setActivateProtocolData(boolean isActive) {
        MyLog.printLog(this, "setActivateProtocolData  isActive = " + isActive);

        isActivateProtocolData = isActive;

        if (!isActive) {
            // ***** reset the listener data *****
            listenerDataQueue.clear();
        }
    }

    @Override
    public synchronized void connectionProblem(Exception e, int errorConnection) {
        MyLog.printLog(this, "connectionProblem");

        DataStoredManager db = appManager.db;

        // A connection error always re-inits. A session error re-inits only when login details are
        // stored. A server disconnect gives up and posts CONNECTION_PROBLEM_TEXT.
        switch (errorConnection) {
            case StringProtocolConnector.ERROR_CODE_CONNECTION:
                executeInit(INIT_CODE_AUTO_RELOGIN, false);
                break;

            case StringProtocolConnector.ERROR_CODE_SESSION:
                if (db.getLoginDetailes().getDetailesStatus() != DataStoredManager.LoginDetailesStatus.NONE) {
                    executeInit(INIT_CODE_AUTO_RELOGIN, false);
                }
                break;

            case StringProtocolConnector.ERROR_CODE_SERVER_DISCONNECT:
                postProtocolProblem(db.getTranslation("CONNECTION_PROBLEM_TEXT"), IProtocolListener.PROTOCOL_PROBLEM_RECONNECT, true, e, false, true);
                break;
        }
    }

    /**
     * Resets initAttempts and kills both processes. It then either closes the connection or just
     * stops the timer. The listener is told only when the post is forced or the code differs from
     * the one already posted, so a repeated timeout is reported once. The stored code blocks
     * sendMessage until something clears it.
     */
    private void postProtocolProblem(String errorMessage, int errorCode, boolean closeConnection, Exception e, boolean forcePostToListener, boolean postErrorToServer) {
        MyLog.printLog(this, "postProtocolProblem()!!!  protocolProblemPosted = " + protocolProblemPosted);

        initAttempts = 0;

        killProcesses();
        if (closeConnection) {
            closeConnector();
        } else {
            listenerStopRequest(DataTypes.END_PROCESS);
        }

        if (forcePostToListener || protocolProblemPosted != errorCode) {
            protocolProblemPosted = errorCode;

            if (protocolListener != null) {
                protocolListener.protocolProblem(errorMessage, protocolProblemPosted);
            }
        }

        if (postErrorToServer) {
            postErrorToServer(e, null);
        }
    }

    /**
     * Clearing lastRequest and the connector queue means nothing is resent after the reconnect.
     * Resetting the session stops pings and idle checks.
     */
    private void closeConnector() {
        lastMessageSendTime = NO_TIME;
        lastRequest = null;
        listenerStopRequest(DataTypes.END_PROCESS);

        connector.dequeueAllMessages();
        resetSession();
        if (connector != null) {
            connector.closeConnection();
        }
    }

    /**
     * Adds the session and server ids to the report. e may be null, as when InitProcess reports a
     * connection that opened only on a retry.
     */
    private void postErrorToServer(Exception e, String data) {
        String str = "sessionId=" + connector.sessionId + "  tavorServerId=" + tavorServerId;
        if (data != null) {
            str = str.concat("\n" + data);
        }

        DataStoredManager db = appManager.db;

        AppGenUtils.postErrorToServer(AppGenUtils.LOG_URL, e, str, null, Float.toString(db.getVersionName()), db.getContext(), false);
    }

    @Override
    public void run() {
        while (running) {
            long now = System.currentTimeMillis();
            DataStoredManager db = appManager.db;

            if (startRequestTime != NO_TIME && now > startRequestTime + MAX_REQUEST_TIME) {
                // only the message type is reported, the body may hold a password
                MyLog.printLog(this, "REQUEST TIME!! lastRequest = " + (lastRequest != null ? lastRequest.getMessageType() : null));
                boolean wasInit = initAPIProcess != null;
                killProcesses();
                postProtocolProblem(db.getTranslation("RESEND_TEXT"), IProtocolListener.PROTOCOL_PROBLEM_RECONNECT, true, new Exception("REQUEST TIME!! lastRequest = " + (lastRequest != null ? lastRequest.getMessageType() : null) + "\twasInit = " + wasInit), false, true);
            }

            if (connector.sessionId != null) {
                // nextPingTime is pushed ahead here because this ping passes keepAlive true.
                if (nextPingTime < now) {
                    ping(true);
                    nextPingTime = System.currentTimeMillis() + PINGING_DELAY;
                }

                // Closes the session with DISCONNECT_TEXT and does not report it to the server.
                if (lastMessageSendTime + CLOSE_CONNECTION_TIME < now) {
                    MyLog.printLog(this, "IDLE TIME!!!");
                    killProcesses();
                    postProtocolProblem(db.getTranslation("DISCONNECT_TEXT"), IProtocolListener.PROTOCOL_PROBLEM_RECONNECT, true, new Exception("IDLE TIME!!"), false, false);
                }
            }

            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                MyLog.printException(this, e);
            }
        }
    }

    private void resetPingingTime(long now) {
        nextPingTime = now + PINGING_DELAY;
    }

    /**
     * Refuses while an init runs or a problem is posted and returns false. Otherwise it closes and
     * re-inits on a new thread and returns true at once.
     */
    public boolean reConnect() {
        boolean started;

        if (initAPIProcess == null && protocolProblemPosted == NO_PROBLEM_POST) {
            Thread reConnectTh = new Thread("ReConnect") {
                @Override
                public void run() {
                    closeConnector();
                    startAPI(INIT_CODE_AUTO_RELOGIN);
                }
            };
            reConnectTh.start();
            started = true;
        } else {
            started = false;
        }

        return started;
    }

    /**
     * First step of shutdown: replies arriving from here on are discarded before onDispose runs.
     */
    public void setOnDisposing() {
        onDisposing = true;
    }

    /**
     * Setting running false and notifying the monitor lets the response thread leave its wait and
     * end. The pinger ends after its current sleep.
     */
    public void onDispose() {
        MyLog.printLog(this, "onDispose!!!");
        resetSession();
        running = false;
        synchronized (responseSyncObj) {
            responseSyncObj.notifyAll();
        }

        if (connector != null) {
            connector.onDispose();
        }

        connector = null;
        onDisposing = false;
    }

    /**
     * Without a session id, pings and idle checks are skipped and the next message carries GameId
     * again.
     */
    private void resetSession() {
        connector.sessionId = null;
        tavorServerId = null;
    }

    /**
     * A process that calls this from its own thread is killed from a new thread instead, so the
     * caller's own thread never runs its own killProcess.
     */
    private void killProcesses() {
        Thread current = Thread.currentThread();

        if (initAPIProcess != null) {
            if (current == initAPIProcess) {
                new Thread() {
                    @Override
                    public void run() {
                        if (initAPIProcess != null) {
                            initAPIProcess.killProcess();
                        }
                    }
                }.start();
            } else {
                initAPIProcess.killProcess();
            }
        }

        if (serverNotifyProcess != null) {
            if (current == serverNotifyProcess) {
                new Thread() {
                    @Override
                    public void run() {
                        if (serverNotifyProcess != null) {
                            serverNotifyProcess.killProcess();
                        }
                    }
                }.start();
            } else {
                serverNotifyProcess.killProcess();
            }
        }

    }

    /**
     * A run connects if needed, fetches missing settings and goods, and logs in from stored
     * details, each step waiting for its flag. Data arriving meanwhile is held in processMsgQueue
     * and delivered after InitData. A false result from waitFor ends the run without posting
     * anything.
     */
    private class InitProcess extends com.nortezo.infra.logic.Process {

        /**
         * Reply types with no dedicated flag wake with this value, so after the connection opens
         * the first reply of any type lets the run go on.
         */
        public static final int FLAG_ANY_DATA = 0x40000000;
        public static final int FLAG_INIT_GAME_SETTINGS = 0x01;
        public static final int FLAG_INIT_LOGIN_INFO = 0x02;
        public static final int FLAG_INIT_GOODS = 0x04;
        public static final int FLAG_INIT_LOGIN_FB = 0x08;
        int loginCode;
        boolean isProcess;
        ArrayList<DataObject> processMsgQueue;

        public InitProcess(int loginCode, boolean isProcess) {
            super("InitProcess");
            this.loginCode = loginCode;
            this.isProcess = isProcess;
            processMsgQueue = new ArrayList<DataObject>();
        }

        /**
         * Translates a parsed reply type into the flag the run may be waiting for.
         */
        public void wakeUp(DataTypes type) {
            int flag = FLAG_ANY_DATA;

            if (type != null) {
                switch (type) {
                    case LOGIN_INFO:
                        flag = FLAG_INIT_LOGIN_INFO;
                        break;

                    case LIST_VIRTUAL_GOODS:
                        flag = FLAG_INIT_GOODS;
                        break;

                    case GAME_SETTINGS:
                        flag = FLAG_INIT_GAME_SETTINGS;
                        break;
                }
            }

            wakeUp(flag);
        }

        @Override
        public void run() {
            // Counted per run, not per retry; success or a posted problem resets it.
            initAttempts++;
            MyLog.printLog(ApplicationAPI.class.getSimpleName(), "---InitProcess --- initAttempts=" + initAttempts);

            DataStoredManager db = appManager.db;

            // The run starts without a session; the login reply supplies the new one.
            resetSession();

            // Stored details are read once per run and reused on every retry.
            DataStoredManager.LoginDetailes loginDetailes = db.loadFileLoginDetailes();

            Writer result = new StringWriter();
            PrintWriter printWriter = new PrintWriter(result);
            // Example: if the first open fails, the timeout doubles to 10000 ms and stays there
            // for retries two and three.
            int connectionTimeout = 5000;

            int retry = 0;
            // Passes run with retry at 1, 2 and 3. After three failures retry is 4, which triggers
            // the problem post below unless the process was killed.
            while (retry++ < MAX_ATTEMPTS && !isKillProcess) {
                boolean isSucc = true;
                MyLog.printLog(ApplicationAPI.class.getSimpleName(), "InitProcess run() while retry=" + retry);

                if (!connector.isConnection()) {
                    try {
                        long startOpen = System.currentTimeMillis();
                        connector.openConnection(connectionTimeout);
                        // Reports only a connection that opened after an earlier failed pass.
                        if (retry > 1) {
                            postErrorToServer(null, "manage to open connection with time=" + (System.currentTimeMillis() - startOpen));
                        }
                        // Sync mode holds while init sends; it goes back to queue mode on success
                        // or kill.
                        connector.setConnectorMode(StringProtocolConnector.MODE_SYNC);
                        if (!waitFor(FLAG_ANY_DATA)) {
                            return;
                        }

                        MyLog.printLog(ApplicationAPI.class.getSimpleName(), "executeInit() after connector.openConnection()");
                    } catch (Exception e) {
                        isSucc = false;
                        printWriter.print("problem open connection:\n");
                        e.printStackTrace(printWriter);
                        printWriter.print("\n");

                        MyLog.printException(this, e);
                        connector.closeConnection();

                        // only a failure of the first attempt doubles the timeout
                        if (retry == 1) {
                            connectionTimeout *= 2;
                        }
                    }
                } else {
                    MyLog.printLog(ApplicationAPI.class.getSimpleName(), "executeInit() isConnection");
                    connector.setConnectorMode(StringProtocolConnector.MODE_SYNC);
                }

                // A failed send marks the pass failed, so the next pass starts again from the
                // connection step.
                if (isSucc && db.getGameSettingsData() == null) {
                    if (getGameSetting()) {
                        if (!waitFor(FLAG_INIT_GAME_SETTINGS)) {
                            return;
                        }
                    } else {
                        isSucc = false;
                    }
                }
                MyLog.printLog(ApplicationAPI.class.getSimpleName(), "executeInit() after getGameSettingsData()");

                if (isSucc && db.getGoodsCategories() == null) {
                    if (getList("VirtualGoods", -1, -1, -1, false, false, false, false)) {
                        if (!waitFor(FLAG_INIT_GOODS)) {
                            return;
                        }
                    } else {
                        isSucc = false;
                    }
                }
                MyLog.printLog(ApplicationAPI.class.getSimpleName(), "executeInit() after LIST_TYPE_VIRTUAL_GOODS");

                // With no stored details no login is sent, and init completes without a session.
                if (isSucc) {
                    DataStoredManager.LoginDetailesStatus loginDetailesStatus = loginDetailes.getDetailesStatus();
                    MyLog.printLog(ApplicationAPI.class.getSimpleName(), "executeInit() loginDetailesStatus = " + loginDetailesStatus);

                    if (loginDetailesStatus != DataStoredManager.LoginDetailesStatus.NONE) {
                        int loginMethod = loginDetailes.getLoginMethod();

                        MyLog.printLog(ApplicationAPI.class.getSimpleName(), "executeInit() loginDetailesStatus=" + loginDetailesStatus + "  loginMethod=" + loginMethod);

                        switch (loginMethod) {
                            // initLogin true sends directly and waits for LOGIN_INFO.
                            case LOGIN_METHOD_REGULAR:
                                isSucc = login(loginDetailes.getLoginName(), loginDetailes.getLoginPass(), loginCode, true);
                                if (isSucc) {
                                    if (!waitFor(FLAG_INIT_LOGIN_INFO)) {
                                        return;
                                    }
                                }
                                break;

                            case LOGIN_METHOD_FACEBOOK:
                                // Stored but invalid Facebook details ask the listener to connect,
                                // bypassing processMsgQueue. The run waits until onAuthSucceed
                                // wakes it.
                                if (loginDetailesStatus == DataStoredManager.LoginDetailesStatus.EXIST_NO_VALID) {
                                    listenerDataObjectReciver(new DataObject[]{new DataObject(DataTypes.FB_API_CONNECT)}, true);

                                    if (!waitFor(FLAG_INIT_LOGIN_FB)) {
                                        return;
                                    }
                                }

                                // Without a valid session after that step, this pass fails and the
                                // loop retries.
                                if (mFacebook.isSessionValid()) {
                                    isSucc = loginFB(mFacebook.getAccessToken(), loginCode, true);
                                } else {
                                    isSucc = false;
                                }

                                if (isSucc) {
                                    if (!waitFor(FLAG_INIT_LOGIN_INFO)) {
                                        return;
                                    }
                                }
                                break;
                        }
                    }

                    if (isSucc) {
                        // Only an init from startAPI stops the request it started; automatic
                        // re-inits leave the timer alone.
                        if (isProcess) {
                            listenerStopRequest(DataTypes.END_PROCESS);
                        }

                        MyLog.printLog(ApplicationAPI.class.getSimpleName(), "lastRequest = " + (lastRequest != null ? lastRequest.getMessageType() : lastRequest) + " [send times: " + (lastRequest != null ? lastRequest.getSendRetries() : 0) + "]");
                        // A request that already went out before the reconnect is queued again on
                        // the new connection.
                        boolean sendLastMessage = lastRequest != null && lastRequest.getSendRetries() > 0;
                        if (sendLastMessage) {
                            // the last request may or may not have returned an error - resetting technical not error occurred before it and after sending it 
                            connector.sendQueue(lastRequest);
                        }

                        // While notifies are pending, sync mode stays on and ServerNotifyProcess
                        // later restarts the resent request and restores queue mode.
                        if (serverNotifyCount == 0) {
                            if (sendLastMessage) {
                                MyLog.printLog(this, "sendLastMessage = " + sendLastMessage);
                                listenerStartRequest(lastRequest.isSynchronic());
                            }

                            connector.setConnectorMode(StringProtocolConnector.MODE_QUEUE);
                        }

                        MyLog.printLog(ApplicationAPI.class.getSimpleName(), "we got here - the init was successful");
                        initAttempts = 0;

                        // InitData goes first in the held data. initAPIProcess is cleared before
                        // delivery, so listenerDataObjectReciver passes the data to the listener
                        // instead of back into this queue.
                        processMsgQueue.add(0, new InitData(DataTypes.INIT, loginCode));
                        initAPIProcess = null;

                        DataObject[] doa = new DataObject[processMsgQueue.size()];
                        processMsgQueue.toArray(doa);
                        listenerDataObjectReciver(doa);
                        return;
                    }
                }
            }
            // A killed run posts nothing; only running out of passes posts the connection problem.
            if (retry > MAX_ATTEMPTS && !isKillProcess) {
                postProtocolProblem(db.getTranslation("CONNECTION_PROBLEM_TEXT"), IProtocolListener.PROTOCOL_PROBLEM_RECONNECT, true, new Exception(retry + " > MAX_ATTEMPTS" + result.toString()), false, true);
            }
        }

        @Override
        public void killProcess() {
            MyLog.printLog(this, "killProcess() initAPIThread=" + initAPIProcess);
            super.killProcess();

            initAPIProcess = null;
            connector.setConnectorMode(StringProtocolConnector.MODE_QUEUE);
            if (!processMsgQueue.isEmpty()) {
                DataObject[] doa = new DataObject[processMsgQueue.size()];
                processMsgQueue.toArray(doa);
                listenerDataObjectReciver(doa);
            }
        }
    }

    /**
     * The only caller of parseMessage, so replies are parsed one at a time in arrival order.
     */
    private class ConnectorResponseThread extends Thread {
        public ConnectorResponseThread() {
            super("ConnectorResponse");
        }

        @Override
        public void run() {
            while (running) {
                while (!responseQueue.isEmpty()) {
                    parseMessage(responseQueue.remove(0));
                }

                synchronized (responseSyncObj) {
                    try {
                        // checked again under the lock, so a reply queued after the loop above is
                        // not left waiting for the next one
                        if (running && responseQueue.isEmpty()) {
                            responseSyncObj.wait();
                        }
                    } catch (InterruptedException e) {
                        MyLog.printException(this, e, "problem at wait");
                    }
                }
            }
        }
    }

    /**
     * Answers one server notify: it sends the recorded message synchronously and waits for the
     * SERVER_NOTIFY reply, then decrements the count and resends a pending request.
     */
    private class ServerNotifyProcess extends com.nortezo.infra.logic.Process {

        public static final int FLAG_SERVER_NOTIFY = 0x01;
        String message;

        public ServerNotifyProcess(String message) {
            super("ServerNotify");

            this.message = message;
        }

        /**
         * Only SERVER_NOTIFY maps to the flag; every other type passes 0.
         */
        public void wakeUp(DataTypes type) {
            int flag = 0;
            if (type != null) {
                switch (type) {
                    case SERVER_NOTIFY:
                        flag = FLAG_SERVER_NOTIFY;
                        break;
                }
            }
            wakeUp(flag);
        }

        @Override
        public void killProcess() {
            super.killProcess();

            serverNotifyProcess = null;

            serverNotifyCount = 0;
            lastRequest = null;
            connector.dequeueAllMessages();
            connector.setConnectorMode(StringProtocolConnector.MODE_QUEUE);
        }

        @Override
        public void run() {
            StringProtocol st = new StringProtocol();
            st.put("~Type", "ServerNotify");
            st.put("Message", message);

            ServerNotifyData.setLastCallBackMsg(message);

            if (sendMessage(st, null, true, true, true, false, true)) {
                if (waitFor(FLAG_SERVER_NOTIFY)) {
                    --serverNotifyCount;
                    // Cleared before stopping the request, so a reply parsed afterwards with a
                    // positive count can start a new process.
                    serverNotifyProcess = null;
                    MyLog.printLog(ApplicationAPI.class.getSimpleName(), "we got here - the notify was successful");
                    listenerStopRequest(DataTypes.END_PROCESS);

                    MyLog.printLog(ApplicationAPI.class.getSimpleName(), "lastRequest = " + (lastRequest != null ? lastRequest.getMessageType() : lastRequest) + " [send times: " + (lastRequest != null ? lastRequest.getSendRetries() : 0) + "]");
                    boolean sendLastMessage = lastRequest != null && lastRequest.getSendRetries() > 0;
                    if (sendLastMessage) {
                        // the last request may have returned an error - resetting technical not error occurred before it and after sending it 
                        connector.sendQueue(lastRequest);
                    }

                    // Queue mode returns only once the count reaches zero, as in InitProcess.
                    if (serverNotifyCount == 0) {
                        if (sendLastMessage) {
                            MyLog.printLog(this, "sendLastMessage = " + sendLastMessage);
                            listenerStartRequest(lastRequest.isSynchronic());
                        }
                        connector.setConnectorMode(StringProtocolConnector.MODE_QUEUE);
                    }
                }
            }
        }
    }

    /**
     * Registered in the constructor, so Facebook auth results always reach this instance.
     */
    private class LoginRequestListener implements SessionEvents.AuthListener {

        @Override
        public void onAuthSucceed() {
            MyLog.printLog(this, "onAuthSucceed!!!!");
            MyLog.printLog(this, "actionFB() initAPIProcess = " + initAPIProcess);
            if (getFacebookToken() != null && initAPIProcess != null) {
                initAPIProcess.wakeUp(InitProcess.FLAG_INIT_LOGIN_FB);
            }
        }

        /**
         * The failure is reported as a Facebook connect problem.
         */
        @Override
        public void onAuthFail(String error) {
            MyLog.printLog(this, "onAuthFail!!!!");
            // Posted as a Facebook connect problem, forced and without closing the connection.
            // subscribeListener does not repost this code.
            postProtocolProblem("Can't connect to Facebook", IProtocolListener.PROTOCOL_PROBLEM_FACEBOOK_CONNECT, false, null, true, false);
        }
    }

    // *** FB ***
    public String getFacebookToken() {
        return mFacebook.getAccessToken();
    }

    public Facebook getFacebook() {
        return mFacebook;
    }

    /**
     * Clearing startRequestTime stops run() from timing out a pending request while the Facebook
     * login is under way.
     */
    public void fbConnect(Context currentContext, ActivityRequestListener meRequest, boolean mustLogin) {
        startRequestTime = NO_TIME;
        mFbConnect.login(currentContext, meRequest, mustLogin);
    }

    /**
     * Like fbConnect, this clears the request timer before the graph request is made.
     */
    public void fbAsyncRequest(String graphPath, AsyncFacebookRunner.RequestListener listener) {
        startRequestTime = NO_TIME;
        mFbConnect.request(graphPath, listener);
    }
}
