/*
 * A request listener bound to an application screen: startRequest shows the screen's loading
 * indicator, stopRequest hides it, and a completed request logs the response and then runs the
 * subclass's actionFB.
 */
package j2ab.android.rpcapp.utils.fb;

import com.nortezo.infra.utils.MyLog;

import j2ab.android.rpcapp.texasholdem.application.screens.IApplicationActivity;

public abstract class ActivityRequestListener extends BaseRequestListener{
	private IApplicationActivity iActivity;
	
	public ActivityRequestListener(IApplicationActivity activity)
	{
		this.iActivity = activity;
	}
	
	public void onComplete(String response) {
		MyLog.printLog(this, "response="+response);
		actionFB();
	}

	protected abstract void actionFB();

	@Override
	public void startRequest() {
		iActivity.startLoading(null);
	}
	
	@Override
	public void stopRequest() {
		iActivity.stopLoading();
	}
}
