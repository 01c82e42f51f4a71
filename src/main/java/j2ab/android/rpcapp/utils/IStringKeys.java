/*
 * Holds only public string constants: no methods, no state and no logic. Each constant's value is
 * the exact text of its own identifier, so no two values are equal. Each is a compile-time
 * constant, so any class that reads one gets the literal copied into its own compiled code, and
 * reading one does not need this interface to be initialized. The order of the fields has no
 * effect.
 */
package j2ab.android.rpcapp.utils;

/**
 * Fields declared in an interface are implicitly public, static and final, so the explicit
 * modifiers below change nothing. Other code can refer to a constant as IStringKeys.NAME, or
 * implement this interface and use the names unqualified.
 */
public interface IStringKeys {
    
    /**
     * Each value repeats its identifier character for character. A key string built at runtime
     * must match those characters exactly to be equal to a constant; for example,
     * "ERROR_FIRSTNAME_EMPTY".equals(ERROR_FIRSTNAME_EMPTY) is true.
     */
    public static final String ERROR_FIRSTNAME_EMPTY = "ERROR_FIRSTNAME_EMPTY";
    public static final String ERROR_FIRSTNAME_INVALID = "ERROR_FIRSTNAME_INVALID";
    public static final String ERROR_LASTNAME_EMPTY = "ERROR_LASTNAME_EMPTY";
    public static final String ERROR_LASTNAME_INVALID = "ERROR_LASTNAME_INVALID";
    public static final String ERROR_COUNTY_EMPTY = "ERROR_COUNTY_EMPTY";
    public static final String ERROR_COUNTY_INVALID = "ERROR_COUNTY_INVALID";
    public static final String ERROR_SCREENNAME_AND_EMAIL_EMPTY = "ERROR_SCREENNAME_AND_EMAIL_EMPTY";
    public static final String ERROR_SCREENNAME_EMPTY = "ERROR_SCREENNAME_EMPTY";
    public static final String ERROR_EMAIL_EMPTY = "ERROR_EMAIL_EMPTY";
    public static final String ERROR_EMAIL_INCORRECT = "ERROR_EMAIL_INCORRECT";
    public static final String ERROR_SCREENNAME_INVALID = "ERROR_SCREENNAME_INVALID";
    public static final String ERROR_PASSWORD_INVALID = "ERROR_PASSWORD_INVALID";
    public static final String ERROR_PASSWORD_MISMATCH = "ERROR_PASSWORD_MISMATCH";
    public static final String ERROR_OLD_PASSWORD_INVALID = "ERROR_OLD_PASSWORD_INVALID";
    public static final String ERROR_NEW_PASSWORD_INVALID = "ERROR_NEW_PASSWORD_INVALID";
    public static final String ERROR_CHANGE_SCREEN_NAME = "ERROR_CHANGE_SCREEN_NAME";
    /**
     * The ERROR_ prefixed keys are grouped from here up to this line, but the grouping is only
     * layout. Each field is independent, and ERROR_SET_IMAGE and ERROR_CONNECTION_TEXT appear
     * further down.
     */
    public static final String ERROR_GENDER_SELECTION = "ERROR_GENDER_SELECTION";
    
    /**
     * These are constant expressions, so their literals are interned, and LOADING_DIALOG_TEXT ==
     * "LOADING_DIALOG_TEXT" holds. A string with the same characters assembled at runtime is a
     * separate object unless it is interned, so compare these keys with equals, not ==.
     */
    public static final String LOADING_DIALOG_TEXT = "LOADING_DIALOG_TEXT";
    public static final String RECONNECTING_DIALOG_TEXT = "RECONNECTING_DIALOG_TEXT";
    public static final String FORGOT_PASSWORD_SUCCESS = "FORGOT_PASSWORD_SUCCESS";
    
    public static final String UPLOAD_FACEBOOK_IMAGE = "UPLOAD_FACEBOOK_IMAGE";
    
    public static final String RANKING_TEXT = "RANKING_TEXT";
    public static final String RANKING_TITLE = "RANKING_TITLE";
    
    public static final String CONTACT_US_TEXT = "CONTACT_US_TEXT";
    
    public static final String HOW_TO_PLAY_TEXT = "HOW_TO_PLAY_TEXT";
    public static final String ABOUT_THE_GAME_TEXT = "ABOUT_THE_GAME_TEXT";
    public static final String HOW_TO_PLAY_TOUR_TEXT = "HOW_TO_PLAY_TOUR_TEXT";
    
    public static final String TERMS_AND_CONDITION_TEXT = "TERMS_AND_CONDITION_TEXT";
    
    public static final String LOTTERY = "LOTTERY";
    
    /**
     * As compile-time constants, these values can serve as case labels in a switch on a String.
     * Two labels with equal values would not compile, and the value-equals-name scheme keeps every
     * value unique.
     */
    public static final String UPDATE_BALANCE_EARN_CHIPS_SUCCESS_MESSAGE = "UPDATE_BALANCE_EARN_CHIPS_SUCCESS_MESSAGE";
    public static final String UPDATE_BALANCE_BUY_CHIPS_SUCCESS_MESSAGE = "UPDATE_BALANCE_BUY_CHIPS_SUCCESS_MESSAGE";
    
    public static final String ENTER_VERIFICATION_CODE = "ENTER_VERIFICATION_CODE";
    public static final String CONNECTION_PROBLEM_TEXT = "CONNECTION_PROBLEM_TEXT";
    public static final String OLD_PASSWORD_TEXT = "OLD_PASSWORD_TEXT";
    public static final String BUTTON_CHANGE_NICKNAME = "BUTTON_CHANGE_NICKNAME";
    public static final String ONLINE = "ONLINE";
    public static final String OFFLINE = "OFFLINE";
    public static final String USE_FACEBOOK_IMAGE = "USE_FACEBOOK_IMAGE";
    public static final String PREV_PAGE = "PREV_PAGE";
    public static final String NEXT_PAGE = "NEXT_PAGE";
    public static final String ASSOCIATE_LOGIN_HEADER = "ASSOCIATE_LOGIN_HEADER";
    public static final String CHANGE_LOGIN_HEADER = "CHANGE_LOGIN_HEADER";
    public static final String NEW_USER = "NEW_USER";
    public static final String SCREEN_NAME = "SCREEN_NAME";
    public static final String ENETR_PASSWORD = "ENETR_PASSWORD";
    public static final String RE_PASSWORD_NAME = "RE_PASSWORD_NAME";
    public static final String ABUSIVE_WORDS = "ABUSIVE_WORDS";
    public static final String SELECT_PROFILE_IMAGE = "SELECT_PROFILE_IMAGE";
    public static final String BACK_TO_LOBBY = "BACK_TO_LOBBY";
    public static final String FROM = "FROM";
    public static final String RANKING_STARS = "RANKING_STARS";
    public static final String TERMS_AND_CONDITION_POPUP = "TERMS_AND_CONDITION_POPUP";
    public static final String GIFT_BUY_POPUP_TITLE = "GIFT_BUY_POPUP_TITLE";
    public static final String GIFT_BUY_POPUP_MESSAGE = "GIFT_BUY_POPUP_MESSAGE";
    public static final String EARN_CREDITS = "EARN_CREDITS";
    public static final String ABOUT_THE_GAME = "ABOUT_THE_GAME";
    public static final String HOW_TO_PLAY_TOUR = "HOW_TO_PLAY_TOUR";
    public static final String TERMS_AND_CONDITION = "TERMS_AND_CONDITION";
    public static final String CONTACT_US = "CONTACT_US";
    public static final String MORE_GAMES = "MORE_GAMES";
    public static final String PLAY_TOUR = "PLAY_TOUR";
    public static final String LOGIN_HEADER = "LOGIN_HEADER";
    public static final String ACCOUNT_LOGIN = "ACCOUNT_LOGIN";
    public static final String VERIFY_EMAIL_POPUP = "VERIFY_EMAIL_POPUP";
    public static final String VERIFY_EMAIL_HEADER = "VERIFY_EMAIL_HEADER";
    public static final String RESET_USER = "RESET_USER";
    public static final String PAYPAL_ACCOUNT_Q = "PAYPAL_ACCOUNT_Q";
    public static final String PLAY_CASH = "PLAY_CASH";
    public static final String UPDATE_ACCOUNT_POPUP_TEXT = "UPDATE_ACCOUNT_POPUP_TEXT";
    public static final String MOVE_APPLICATION_TO_TOUR = "MOVE_APPLICATION_TO_TOUR";
    public static final String MY_PROFILE_IMAGE = "MY_PROFILE_IMAGE";
    public static final String NO_MESSAGES = "NO_MESSAGES";
    public static final String NEW_VERSION_TEXT = "NEW_VERSION_TEXT";
    /**
     * OPTION_OFF and OPTION_ON are only two distinct strings. Nothing here ties them to a boolean
     * or to each other.
     */
    public static final String OPTION_OFF = "OPTION_OFF";
    public static final String OPTION_ON = "OPTION_ON";
    public static final String SOUND_VIBRATION = "SOUND_VIBRATION";
    public static final String VIBRATION_TEXT = "VIBRATION_TEXT";
    public static final String SOUND_TEXT = "SOUND_TEXT";
    public static final String SETTING = "SETTING";
    public static final String MOVE_APPLICATION_TO_CASH = "MOVE_APPLICATION_TO_CASH";
    /**
     * Changing a value here does not reach classes already compiled against the old value, because
     * the literal was copied into them. Recompile every class that uses a key after editing it.
     */
    public static final String JOIN_TABLE = "JOIN_TABLE";
    public static final String WAIT_FOR_NEXT_HAND = "WAIT_FOR_NEXT_HAND";
    public static final String WATCH = "WATCH";
    public static final String WINNER = "WINNER";
    public static final String WAIT_FOR_PLAYERS = "WAIT_FOR_PLAYERS";
    public static final String BUY_IN = "BUY_IN";
    public static final String DISCONNECT_TEXT = "DISCONNECT_TEXT";
    public static final String ERROR_CONNECTION_TEXT = "ERROR_CONNECTION_TEXT";
    public static final String EXIT_TABLE_MESSAGE = "EXIT_TABLE_MESSAGE";
    public static final String SEND_MESSAGE = "SEND_MESSAGE";
    public static final String RAISE = "RAISE";
    public static final String BUY = "BUY";
    public static final String HELP_SUPPORT = "HELP_SUPPORT";
    public static final String BUY_CREDITS = "BUY_CREDITS";
    public static final String BUY_GIFT = "BUY_GIFT";
    public static final String PLAYERS = "PLAYERS";
    public static final String MINI_GAME_YOU_WON = "MINI_GAME_YOU_WON";
    public static final String MINI_GAME_LEAVE_TEXT = "MINI_GAME_LEAVE_TEXT";
    public static final String TEXT_HERE_HINT = "TEXT_HERE_HINT";
    public static final String MIN_MAX = "MIN_MAX";
    public static final String INBOX = "INBOX";
    public static final String MY_BUDDIES = "MY_BUDDIES";
    public static final String DELETE_BUDDY_MESSAGE = "DELETE_BUDDY_MESSAGE";
    public static final String LINK_TOUR = "LINK_TOUR";
    public static final String LINK_CASH = "LINK_CASH";
    public static final String PLACE = "PLACE";
    public static final String JOIN_DATE = "JOIN_DATE";
    public static final String PRIZE = "PRIZE";
    public static final String RANK_DAILY_DRAW_TITLE = "RANK_DAILY_DRAW_TITLE";
    public static final String RANK_DAILY_DRAW_BUTTON = "RANK_DAILY_DRAW_BUTTON";
    public static final String RANK_DAILY_DRAW_TEXT = "RANK_DAILY_DRAW_TEXT";
    public static final String RANK_DAILY_DRAW = "RANK_DAILY_DRAW";
    public static final String BUTTON_WINNERS = "BUTTON_WINNERS";
    public static final String HOW_TO_PLAY = "HOW_TO_PLAY";
    public static final String ABOUT = "ABOUT";
    public static final String ABOUT_TEXT = "ABOUT_TEXT";
    public static final String LOGGIN_STATUS_USER_LOCKED = "LOGGIN_STATUS_USER_LOCKED";
    public static final String PRICE = "PRICE";
    public static final String ENTRY_FEE = "ENTRY_FEE";
    public static final String NEXT = "NEXT";
    public static final String TABLE = "TABLE";
    public static final String LOADING_LIST = "LOADING_LIST";
    public static final String CALL_TO = "CALL_TO";
    public static final String REJECT = "REJECT";
    public static final String ACCEPT = "ACCEPT";
    public static final String DELETE_INBOX_MESSAGE = "DELETE_INBOX_MESSAGE";
    public static final String RESEND_TEXT = "RESEND_TEXT";
    public static final String RANK = "RANK";
    public static final String CHAT_CLICK_HERE = "CHAT_CLICK_HERE";
    public static final String PASSWORD_NAME = "PASSWORD_NAME";
    public static final String LOGIN_NAME = "LOGIN_NAME";
    public static final String LOGGIN_STATUS_FAILED = "LOGGIN_STATUS_FAILED";
    public static final String REGULAR_REGISTER = "REGULAR_REGISTER";
    public static final String ADD_BUDDY = "ADD_BUDDY";
    /**
     * GENDER_MALE and GENDER_FEMALE are plain strings, not enum values, so the type system does
     * not limit a variable holding one of them to these two choices.
     */
    public static final String GENDER_MALE = "GENDER_MALE";
    public static final String GENDER_FEMALE = "GENDER_FEMALE";
    public static final String COUNTRY = "COUNTRY";
    public static final String GENDER = "GENDER";
    public static final String EMAIL = "EMAIL";
    public static final String FIRST_NAME = "FIRST_NAME";
    public static final String LAST_NAME = "LAST_NAME";
    public static final String COMPLEAT_REGISTRATION = "COMPLEAT_REGISTRATION";
    public static final String PLAY = "PLAY";
    public static final String FB_REGISTER = "FB_REGISTER";
    public static final String CANCEL = "CANCEL";
    public static final String FB_LOGIN = "FB_LOGIN";
    public static final String OR_TEXT = "OR_TEXT";
    public static final String FORGOT_PASSWORD = "FORGOT_PASSWORD";
    public static final String REGISTRATION_TITLE = "REGISTRATION_TITLE";
    public static final String REGISTER = "REGISTER";
    public static final String LOGIN = "LOGIN";
    public static final String CHANGE_NICKNAME = "CHANGE_NICKNAME";
    public static final String CHANGE_NICKNAME_TITLE = "CHANGE_NICKNAME_TITLE";
    public static final String CHANGE_PASSWORD = "CHANGE_PASSWORD";
    public static final String CHANGE_PASSWORD_TITLE = "CHANGE_PASSWORD_TITLE";
    public static final String CHANGE_IMAGE = "CHANGE_IMAGE";
    public static final String MORE = "MORE";
    /**
     * The BUTTON_ prefixed keys from here to BUTTON_DOWNLOAD are mixed with keys that have other
     * prefixes, such as ERROR_SET_IMAGE and NO_BUDDIES. Position in the file means nothing; only
     * the value matters.
     */
    public static final String BUTTON_LOGIN = "BUTTON_LOGIN";
    public static final String BUTTON_FACEBOOK = "BUTTON_FACEBOOK";
    public static final String BUTTON_FORGOT_PASSWORD = "BUTTON_FORGOT_PASSWORD";
    public static final String BUTTON_MY_BUDDIES = "BUTTON_MY_BUDDIES";
    public static final String BUTTON_REGISTER = "BUTTON_REGISTER";
    public static final String BUTTON_RECOVERY = "BUTTON_RECOVERY";
    public static final String BUTTON_SET_PICUTE = "BUTTON_SET_PICUTE";
    public static final String BUTTON_SKIP_PICUTE = "BUTTON_SKIP_PICUTE";
    public static final String BUTTON_SET_IMAGE = "BUTTON_SET_IMAGE";
    public static final String BUTTON_OK = "BUTTON_OK";
    public static final String BUTTON_CANCEL = "BUTTON_CANCEL";
    public static final String BUTTON_EXIT = "BUTTON_EXIT";
    public static final String BUTTON_SEND = "BUTTON_SEND";
    public static final String BUTTON_RE_SEND = "BUTTON_RE_SEND";
    public static final String BUTTON_RE_CONNECT = "BUTTON_RE_CONNECT";
    public static final String BUTTON_VERIFY = "BUTTON_VERIFY";
    public static final String ERROR_SET_IMAGE = "ERROR_SET_IMAGE";
    public static final String BUTTON_SAVE = "BUTTON_SAVE";
    public static final String BUTTON_PENDING_REQUESTS = "BUTTON_PENDING_REQUESTS";
    public static final String BUTTON_FIND_ME_A_SIT = "BUTTON_FIND_ME_A_SIT";
    public static final String NO_NEW_REQUESTS = "NO_NEW_REQUESTS";
    public static final String NO_BUDDIES = "NO_BUDDIES";
    public static final String BUTTON_BACK = "BUTTON_BACK";
    public static final String BUTTON_CAMERA_GALLERY = "BUTTON_CAMERA_GALLERY";
    public static final String BUTTON_PHONE_GALLERY = "BUTTON_PHONE_GALLERY";
    public static final String BUTTON_DOWNLOAD = "BUTTON_DOWNLOAD";
    public static final String BLINDS = "BLINDS";
    public static final String BET = "BET";
    public static final String YES = "YES";
    public static final String NO = "NO";
    public static final String CLOSE = "CLOSE";
    public static final String DELETE = "DELETE";
    /**
     * To add a key, add a field whose value is a string not already used above, following the
     * value-equals-name pattern. If a new field reused an existing value, the two names would be
     * indistinguishable to any code comparing the strings.
     */
    public static final String OFFERS = "OFFERS";
}
