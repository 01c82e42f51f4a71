package j2ab.android.rpcapp.texasholdem.application.screens;

import com.nortezo.infra.logic.Action;

/**
 * All application activities will implement this class
 */
public interface IApplicationActivity {

  /**
   * This method sets the game is loading indication
   * @param flag true if the game is loading, false otherwise.
   */
  public void setGameLoading(boolean flag);

  /**
   * This method stop the loading indication on screen
   */
  public void stopLoading();

  /**
   * Shows a loading indication with the given text until stopLoading is called.
   */
  public void startLoading(String text);

  /**
   * The method opens a modal window with the appropriate fields.
   * Some of the parameters may be null (e.g title, info2, button2).
   * 
   * @param title window title
   * @param info1 first long information text
   * 
   * @param info2 second long information text
   * @param button1 button1 text
   * 
   * @param actionButton1 button 1 action
   * @param button2 button2 text
   * 
   * @param actionButton2 button2 action
   */
  public void showPopUp(String title, String info1, String info2,
      String button1, Action actionButton1, String button2,
      Action actionButton2);
}
