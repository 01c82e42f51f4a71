/*
 * Holds the text, optional text URL, button labels and actions of one popup, plus flags for
 * whether it was shown and whether its content is downloaded.
 */
package j2ab.android.rpcapp.texasholdem.application.components;

import com.nortezo.infra.logic.Action;

public class RPCPopUp {
	
	public String popUpTitle, popUpMessage, popUpTextUrl, popUpBtnPositive, popUpBtnNegative;
	/**
	 * These start as not shown and downloaded; other code changes them.
	 */
	public boolean wasShown, downloaded;
	public Action popUpActPositive, popUpActNegative;
	
	public RPCPopUp(String popUpTitle, String popUpMessage, String popUpTextUrl,
				  	String popUpBtnPositive, Action popUpActPositive,
					String popUpBtnNegative, Action popUpActNegative){
		
		this.popUpTitle = popUpTitle;
		this.popUpMessage = popUpMessage;
		this.popUpTextUrl = popUpTextUrl;
		
		this.popUpBtnPositive = popUpBtnPositive;
		this.popUpActPositive = popUpActPositive;
		
		this.popUpBtnNegative = popUpBtnNegative;
		this.popUpActNegative = popUpActNegative;
		
		this.wasShown = false;
		this.downloaded = true;
	}
}
