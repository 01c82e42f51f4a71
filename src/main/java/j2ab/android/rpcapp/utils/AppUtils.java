/*
 * Keeps one vibration switch for the whole process. The switch is stored as a one-byte flag
 * through the app's stored-data manager, and the device vibrates only while the switch is on.
 */
package j2ab.android.rpcapp.utils;

import android.content.Context;
import android.os.Vibrator;

import com.nortezo.infra.utils.AppGenUtils;

import j2ab.android.rpcapp.texasholdem.application.AppManager;

public abstract class AppUtils extends AppGenUtils {
	
	private static  boolean isVibrationEnabled = true;
	
	public static boolean isVibrationEnabled() {
		return isVibrationEnabled;
	}
	
	public static void setVibrationEnabled(boolean isVibrationEnabled) {
		AppUtils.isVibrationEnabled = isVibrationEnabled;
		// On is written as 1 and off as 0, the same single-byte form that getIsVibration in
		// DataStoredManager reads back.
		byte v = (byte)(isVibrationEnabled?1:0);
		
		AppManager.getInstance().db.update(DataStoredManager.KEY_VIBRATION, new byte[]{v});
	}
	
	public static void vibrateDevice(Context mContext) {
		if(isVibrationEnabled == true) {
			Vibrator vib = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
			vib.vibrate(300);
		}
	
	}

}
