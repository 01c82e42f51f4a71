/*
 * Logs network availability from the NetworkInfo carried in the received broadcast's "networkInfo"
 * extra; it logs only and changes no state.
 */
package j2ab.android.rpcapp.texasholdem.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.nortezo.infra.utils.MyLog;

public class ConnectivityReciever extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		NetworkInfo info = intent.getParcelableExtra("networkInfo");
		MyLog.printLog(this, "info.isAvailable()=" + info.isAvailable());
	}
}
