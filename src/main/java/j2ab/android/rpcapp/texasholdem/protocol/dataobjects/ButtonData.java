/*
 * Describes a button sent by the server: its label, the kind of action it performs and one string
 * parameter. It also turns that data into a runnable Action bound to an Android activity. An
 * instance is built in one of three ways: from an enum kind, from a ready-made Action, or by
 * protocol parsing, where the Action key string is mapped to an enum through the static hashTypes
 * table. getAction returns the ready-made Action when one was given. Otherwise each call builds a
 * new anonymous Action for the enum kind; it captures the activity passed in and reads param1 when
 * the action runs, not when it is built.
 */
package j2ab.android.rpcapp.texasholdem.protocol.dataobjects;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.nortezo.infra.application.AppGenManager;
import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.logic.Action;
import com.nortezo.infra.protocol.dataobjects.DataObject;
import com.nortezo.infra.utils.MyLog;

import j2ab.android.rpcapp.texasholdem.application.AppManager;
import j2ab.android.rpcapp.texasholdem.application.screens.ChangeLoginActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.GameActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.LoginActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.LoginOptionsActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.LoginRegisterActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.MainMenuActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.PaymentMethodsActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.RegistrationActivity;
import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;

import java.util.Hashtable;

/**
 * This class holds the special button data
 */
public class ButtonData extends DataObject {
	
	/**
	 * Numeric codes carried in param1 for SCREEN buttons; runAction parses param1 with
	 * Integer.parseInt and switches on these values, so for example "6" opens ChangeLoginActivity.
	 */
	public static final int SCREEN_TYPE_LOGIN = 1;
	public static final int SCREEN_TYPE_REGISTER = 2;
	public static final int SCREEN_TYPE_BUYCHIPS = 3;
	public static final int SCREEN_TYPE_GAME = 4;
	public static final int SCREEN_TYPE_ASSOCIATE = 5;
	public static final int SCREEN_TYPE_CHANGE_LOGIN = 6;
	public static final int SCREEN_TYPE_LOGIN_OPTIONS = 7;
	public static final int SCREEN_TYPE_LOGIN_REGISTER = 8;
	
	/**
	 * Maps the protocol's Action strings to enum values; the lookup is case-sensitive, and a
	 * string that matches no key yields null, which leaves actionType null and makes getAction
	 * return null.
	 */
	private static final Hashtable<String, ButtonActions> hashTypes = new Hashtable<String, ButtonActions>();
	static 
	{
		hashTypes.put("Close", ButtonActions.CLOSE);
		hashTypes.put("Link", ButtonActions.LINK);
		hashTypes.put("LinkExit", ButtonActions.LINK_EXIT);
		hashTypes.put("Screen", ButtonActions.SCREEN);
		hashTypes.put("Exit", ButtonActions.EXIT);
		hashTypes.put("Notify", ButtonActions.NOTIFY);
		hashTypes.put("CloseScreen", ButtonActions.CLOSE_SCREEN);
		hashTypes.put("FindASeat", ButtonActions.FIND_SEAT);
		hashTypes.put("FindTourSeat", ButtonActions.FIND_TOUR_SEAT);
	}
	/**
	 * Possible actions of this object
	 */
	public enum ButtonActions 
	{
		/** close the dialog */
		CLOSE,
		/** open a link in the browser, keep the app running */
		LINK,
		/** open a link in the browser. close the app */
		LINK_EXIT,
		/** open another screen according to parameter */
		SCREEN,
		/** close the application */
		EXIT,
		/** send notification to server */
		NOTIFY,
		/** close current screen */
		CLOSE_SCREEN,
		/** no action is created for this type */
		FIND_SEAT,
		/** no action is created for this type */
		FIND_TOUR_SEAT
	} 
	
	/**
	 * the action to do
	 */
	public ButtonActions actionType;
	/**
	 * the text in the button
	 */
	public String text; 
	/**
	 * some parameter to send the action. Notation is determine by the action
	 */
	public String param1; 

	/**
	 * Set only by the constructor that takes an Action; when non-null it wins over actionType in
	 * getAction.
	 */
	private Action btnAction;
	public Action getAction(final Activity activity)
	{
		Action action;
		
		if (this.btnAction != null)
		{
			action = this.btnAction;
		}
		else if (this.actionType == null)
		{
			action = null;
		}
		else 
		{
			// Starts as null so that CLOSE, FIND_SEAT and FIND_TOUR_SEAT, which have no case
			// below, fall through and return null.
			action = null;
			switch (this.actionType) 
			{
				case LINK:
				{
					action = new Action(false) {
						
						@Override
						protected boolean runAction() {
							Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(param1));
							// A missing handler for the VIEW intent is logged and swallowed, so
							// the button does nothing instead of throwing.
							try 
							{
								activity.startActivity(browserIntent);
							} 
							catch (ActivityNotFoundException ex){
								MyLog.printException(this, ex);
							}
							return false;
						}
					};
					break;
				}
				case LINK_EXIT:
				{
					action = new Action(false) {
						
						@Override
						protected boolean runAction() {
							Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(param1));
							try 
							{
								activity.startActivity(browserIntent);
							} 
							catch (ActivityNotFoundException ex){
								MyLog.printException(this, ex);
							}
							// Runs after the try, so the app exits even when no activity could
							// open the link.
							AppManager.exitApp(activity);
							return false;
						}
					};
					break;
				}
				case SCREEN:
				{
					action = new Action(false) {
						
						@Override
						protected boolean runAction() {
							Class<?> nextScreen = null;
							boolean needToClose = false;
							Intent newScreenIntent = new Intent();
							
							// A null or non-numeric param1 makes parseInt throw
							// NumberFormatException while the action runs; an unknown number hits
							// default and leaves nextScreen null, so nothing opens.
							switch (Integer.parseInt(param1)) 
							{
								case ButtonData.SCREEN_TYPE_BUYCHIPS:
								{
									nextScreen = PaymentMethodsActivity.class;
									break;
								}
								case ButtonData.SCREEN_TYPE_LOGIN:
								{
									nextScreen = LoginActivity.class;
									// LOGIN asks to close the current screen only when it is not
									// the main menu; the check after the switch would clear the
									// flag for the main menu anyway.
									if (!(activity instanceof MainMenuActivity))
									{
										needToClose = true;
									}
									break;
								}
								case ButtonData.SCREEN_TYPE_ASSOCIATE:
								{
									nextScreen = LoginActivity.class;
									newScreenIntent.putExtra(LoginActivity.KEY_LOGIN_MODE, LoginActivity.LOGIN_MODE_ASSOCIATE);
									needToClose = true;
									break;
								}
								case ButtonData.SCREEN_TYPE_GAME:
								{
									nextScreen = GameActivity.class;
									break;
								}
								case ButtonData.SCREEN_TYPE_REGISTER:
								{
									nextScreen = RegistrationActivity.class;
									needToClose = true;
									break;
								}
								case ButtonData.SCREEN_TYPE_CHANGE_LOGIN:
								{
									nextScreen = ChangeLoginActivity.class;
									needToClose = true;
									break;
								}
								case ButtonData.SCREEN_TYPE_LOGIN_OPTIONS:
								{
									nextScreen = LoginOptionsActivity.class;
									needToClose = true;
									break;
								}
								case ButtonData.SCREEN_TYPE_LOGIN_REGISTER:
								{
									nextScreen = LoginRegisterActivity.class;
									needToClose = true;
									break;
								}
								default:
									break;
							}
							
							// Any close request is dropped on the main menu: param1 "2" pressed in
							// MainMenuActivity opens RegistrationActivity with needToClose false,
							// while the same button in GameActivity passes true.
							if ((needToClose) && (activity instanceof MainMenuActivity))
							{
								needToClose = false;
							}
							// Skips navigation when the current activity is already an instance of
							// the target class, so a GAME button pressed inside GameActivity never
							// calls setActivity.
							if ((nextScreen != null) && (!nextScreen.isInstance(activity)))
							{
								newScreenIntent.setClass(activity, nextScreen);
								// Each screen opened this way is tagged with the menu app mode;
								// extras set in the switch, such as the associate login mode,
								// survive because the same intent object is reused.
								newScreenIntent.putExtra(AppGenManager.KEY_APP_MODE, AppGenManager.APP_MODE_MENU);
								AppManager.getInstance().setActivity(activity, newScreenIntent, null, null, needToClose);
							}
							return false;
						}
					};
					
					break;
				}
				case EXIT:
				{
					action = new Action(false) {
						
						@Override
						protected boolean runAction() {
							AppManager.exitApp(activity);
							return false;
						}
					};
					break;
				}
				case NOTIFY:
				{
					action = new Action(false) {
						
						@Override
						protected boolean runAction() {
							// param1 is passed unchanged to serverNotify on the API held by the
							// AppManager singleton.
							AppManager.getInstance().api.serverNotify(param1);
							return false;
						}
					};
					break;
				}
				case CLOSE_SCREEN:
				{
					action = new Action(false) {
							
						@Override
						protected boolean runAction() {
							// Finishes the activity captured when getAction was called, not
							// whichever activity is in front when the action runs.
							activity.finish();
							return false;
						}
					};
					
					break;
				}
			}
		}
		return action;
	}
		
	public ButtonData(ButtonActions action, String text, String param1)
	{
		super(DataTypes.BUTTON);
		this.actionType = action;
		this.text = text;
		this.param1 = param1;
	}
	
	public ButtonData(Action action, String text, String param1)
	{
		super(DataTypes.BUTTON);
		this.btnAction = action;
		this.text = text;
		this.param1 = param1;
	}
	
	public ButtonData(StringProtocol stringParser, String prefix, DataTypes objectType) throws Exception
	{
		super(stringParser, prefix, objectType);
		
		String tempString;
		
		tempString = prefix + "Action";
		// Keys are the prefix plus Action, Text and Param1, so prefix "Btn0." reads "Btn0.Action",
		// "Btn0.Text" and "Btn0.Param1".
		this.actionType = ButtonData.hashTypes.get(stringParser.getKeyString(tempString, true));
		
		tempString = prefix + "Text";
		this.text = stringParser.getKeyString(tempString, true);
		tempString = prefix + "Param1";
		// Unlike Action and Text, Param1 is read with false and a null fallback, so param1 may be
		// null; a SCREEN button with no Param1 then throws in parseInt when pressed.
		this.param1 = stringParser.getKeyString(tempString, false, null);
	}

	/**
	 * Appends the base fields, then action, text and param1 one per line, closed by a ----
	 * separator; btnAction is not printed.
	 */
	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		sb.append("action = " + this.actionType); sb.append("\n");
		sb.append("text = " + this.text); sb.append("\n");
		sb.append("param1 = " + this.param1); sb.append("\n");
		sb.append("----\n");
	}
}
