/*
 * Lists the message and data kinds of the Texas Hold'em protocol as enum constants, and gives most
 * of them a text label in an STR_ string constant. getVal turns a DataTypes value into its
 * ordinal, so each constant's position is its number: INIT is 0, SERVER_POPUP is 1 and TOUR_POPUP,
 * the 61st, is 60. The enum itself keeps no link between a constant and its label. Labels do not
 * always repeat the constant's name: the LIST_ labels drop the word List, BUDDY_REQUEST_DELIVERY
 * is "RequestDelivery" and PLAYER_CARDS is "PlayersCards".
 */
package j2ab.android.rpcapp.texasholdem.protocol;

public enum DataTypes {
	/**
	 * Ordinal order matters here: inserting, removing or reordering a constant shifts the number
	 * getVal returns for every constant after it.
	 */
	INIT,
	SERVER_POPUP,
	SERVER_ERROR,
	SERVER_SAVED_DATA,
	LOGIN_INFO,
	END_PROCESS,
	PONG,
	INTERNAL_INFO_DATA,
	SERVER_ID,
	FB_API_CONNECT,
	LIST_LANGUAGES,
	LIST_COUNTRIES,
	LIST_PAYMENT_METHODS,
	LIST_PAYMENT_OPTIONS,
	LIST_AVATARS,
	LIST_MAIL_HEADERS,
	LIST_ROOMS,
	LIST_TOUR_TYPES,
	LIST_TOUR_TABLES,
	LIST_VIRTUAL_GOODS,
	LIST_BUDDIES,
	LIST_TABLES,
	LIST_DEAL_PLAYERS_CARDS,
	LIST_UPDATE_PLAYERS_CARDS,
	LIST_PROCESS_OPTIONS,
	ACCOUNT_INFO,
	GAME_SETTINGS,
	LANDGUAGE_TRANSLATION,
	AVATAR,
	COUNTRY,
	BUTTON,
	SUPPORTED_LANGUAGES,
	MAIL_MESSAGE,
	SERVER_NOTIFY,
	EMAIL_SENT,
	LOTTERY_DRAW,
	BUDDY_UPDATE,
	BUDDY_REQUEST_DELIVERY,
	TABLE_INFO,
	SIT_ON_TABLE,
	TABLE,
	GAME,
	GAME_UPDATE,
	GAME_STATUS,
	BET_OPTIONS,
	UPDATE_POTS,
	UPDATE_COMMUNITY_CARDS,
	CHAT_MESSAGE,
	START_GAME,
	END_ROUND,
	END_GAME,
	CLEAR_TABLE,
	GOODS_DELIVERY,
	BUYIN,
	PLAYER_ACTION,
	PLAYER_SIT,
	PLAYER,
	STAND_UP,
	PLAYER_INFO,
	PLAYER_CARDS,
	TOUR_POPUP;

	/**
	 * Ignores the receiver and returns the ordinal of the argument, so any constant can make the
	 * call; INIT.getVal(GAME) returns 41, GAME's ordinal. An argument that is not a DataTypes
	 * throws ClassCastException, and null throws NullPointerException.
	 */
	public int getVal(Object dataType) {
		return ((DataTypes) dataType).ordinal();
	}
	
	/**
	 * Every constant has a label here except INTERNAL_INFO_DATA and FB_API_CONNECT. The labels are
	 * grouped in a different order from the enum, so look one up by its name rather than by its
	 * position.
	 */
	public static final String STR_INIT = "InitData";  
	public static final String STR_END_PROCESS = "EndProcess";
	public static final String STR_SERVER_POPUP = "ServerPopup";
	public static final String STR_SERVER_ERROR = "ServerError";
	public static final String STR_SERVER_SAVED_DATA = "ServerSavedData";
	public static final String STR_SIT_ON_TABLE = "SitOnTable";
	public static final String STR_PONG = "Pong";
	public static final String STR_SERVER_ID = "ServerId";

	public static final String STR_LOGIN_INFO = "LoginInfo";
	public static final String STR_LIST_LANGUAGES = "Languages";
	public static final String STR_LIST_COUNTRIES = "Countries";
	public static final String STR_LIST_PAYMENT_METHODS = "PaymentMethods";
	public static final String STR_LIST_PAYMENT_OPTIONS = "PaymentOptions";
	public static final String STR_LIST_AVATARS = "Avatars";
	public static final String STR_LIST_MAIL_HEADERS = "MailHeaders";
	public static final String STR_LIST_ROOMS = "Rooms";
	public static final String STR_LIST_TOUR_TYPES = "TourTypes";
	public static final String STR_LIST_TOUR_TABLES = "TourTables";
	public static final String STR_LIST_VIRTUAL_GOODS = "VirtualGoods";
	public static final String STR_LIST_BUDDIES = "Buddies";
	public static final String STR_ACCOUNT_INFO = "AccountInfo";
	public static final String STR_GAME_SETTINGS = "GameSettings";
	public static final String STR_LANDGUAGE_TRANSLATION = "LanguageTranslation";
	public static final String STR_AVATAR = "Avatar";
	public static final String STR_COUNTRY = "Country";
	public static final String STR_BUTTON = "Button";
	public static final String STR_SUPPORTED_LANGUAGES = "SupportedLanguages";
	public static final String STR_MAIL_MESSAGE = "MailMessage";
	public static final String STR_SERVER_NOTIFY = "ServerNotify";
	public static final String STR_EMAIL_SENT = "EmailSent";
	public static final String STR_LOTTERY_DRAW = "LotteryDraw";
	public static final String STR_BUDDY_UPDATE = "BuddyUpdate";
	public static final String STR_BUDDY_REQUEST_DELIVERY = "RequestDelivery";
	public static final String STR_TABLE_INFO = "TableInfo";
	public static final String STR_LIST_TABLES = "Tables";
	public static final String STR_LIST_DEAL_PLAYERS_CARDS = "DealPlayersCards";
	public static final String STR_LIST_UPDATE_PLAYERS_CARDS = "UpdatePlayersCards";
	public static final String STR_LIST_PROCESS_OPTIONS = "ProcessOptions";
	public static final String STR_TABLE = "Table";
	public static final String STR_GAME = "Game";
	public static final String STR_GAME_UPDATE = "GameUpdate";
	public static final String STR_GAME_STATUS = "GameStatus";
	public static final String STR_BET_OPTIONS = "BetOptions";
	public static final String STR_UPDATE_POTS = "UpdatePots";
	public static final String STR_UPDATE_COMMUNITY_CARDS = "UpdateCommunityCards";
	public static final String STR_CHAT_MESSAGE = "ChatMessage";
	public static final String STR_START_GAME = "StartGame";
	public static final String STR_END_ROUND = "EndRound";
	public static final String STR_END_GAME = "EndGame";
	public static final String STR_CLEAR_TABLE = "ClearTable";
	public static final String STR_GOODS_DELIVERY = "GoodsDelivery";
	public static final String STR_BUYIN = "BuyIn";
	public static final String STR_PLAYER_ACTION = "PlayerAction";
	public static final String STR_PLAYER_SIT ="PlayerSit";
	public static final String STR_PLAYER = "Player";
	public static final String STR_STAND_UP ="StandUp";
	public static final String STR_PLAYER_INFO = "PlayerInfo";
	public static final String STR_PLAYER_CARDS = "PlayersCards";		
	public static final String STR_TOUR_POPUP = "TourPopup";

}
