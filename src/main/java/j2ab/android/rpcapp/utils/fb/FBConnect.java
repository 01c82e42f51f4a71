/*
 * Wraps a Facebook client so a caller can log in, log out or send graph requests, and learn the
 * outcome through SessionEvents and an ActivityRequestListener. login either checks an existing
 * session with a "me" request or opens the authorize dialog, whose success leads to the same
 * check. The check's callback reports to both listeners, and then reset clears the shared state.
 * mContext, forwardListener and startProcess persist between calls and are shared by the inner
 * listener classes. restore must run before any authorize, since it sets the APP_ID that authorize
 * passes on.
 */
package j2ab.android.rpcapp.utils.fb;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.nortezo.infra.utils.MyLog;

import j2ab.android.rpcapp.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Only one login, logout or request starts at a time. While startProcess is set, further calls are
 * dropped without notice.
 */
public class FBConnect{
	
	private Facebook mFb;
	private ActivityRequestListener forwardListener;
	private AsyncFacebookRunner mAsyncRunner;
	private Context mContext;
	private SessionListener mSessionListener;
	public static final String[] PERMISSIONS =
             new String[] {"email"};

	private boolean startProcess;
	
	/**
	 * Static, so it is shared by every instance; it stays null until restore reads it from
	 * resources.
	 */
	public static String APP_ID;

	public FBConnect(Facebook fb)
	{
		this.mFb = fb;
		mSessionListener = new SessionListener();
		// Registering here lets SessionListener save the session after a successful auth and clear
		// it after a failed one.
		SessionEvents.addAuthListener(mSessionListener);
		mAsyncRunner = new AsyncFacebookRunner(mFb);
	}

	public void restore(Context ctx)
	{
	    SessionStore.restore(mFb, ctx);
	    APP_ID = ctx.getResources().getString(R.attr.FB_KEY);
	}
	
	/**
	 * mustLogin decides whether the login outcome is also announced through SessionEvents. A call
	 * made while another process runs is ignored, so meRequest then receives no callback at all.
	 */
	public void login(Context currentContext, ActivityRequestListener meRequest, boolean mustLogin)
	{
		if (!startProcess)
		{
			startProcess = true;
			mContext = currentContext;
			this.forwardListener = meRequest;
			MyLog.printLog(this, "login "+" mFb.isSessionValid()="+mFb.isSessionValid()
					+"  mFb.getAccessToken()= "+mFb.getAccessToken());
			// A valid stored token skips the dialog and goes straight to the "me" check.
			if (mFb.isSessionValid()) {
				validationRequest(mustLogin);
			} else {
				authorize(mustLogin);
			}
		}
	}
	
	private void authorize(final boolean mustLogin)
	{
		// Hides the caller's loading indicator before the dialog appears; validationRequest starts
		// it again once the dialog succeeds.
		stopListenerRequest();
		if(mContext != null)
		{
			// The cast requires the context given to login to be an Activity whenever the session
			// is not valid.
			this.mFb.authorize((Activity)mContext, APP_ID, PERMISSIONS,
	                 new LoginDialogListener(mustLogin));
		}
	}
	
	/**
	 * Every outcome clears startProcess; errors and cancels reach SessionEvents only when
	 * reportMustLogin is set.
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {
		boolean reportMustLogin;
		public LoginDialogListener(boolean reportMustLogin)
		{
			this.reportMustLogin = reportMustLogin;
		}
        public void onComplete(Bundle values) {
        	FBConnect.this.validationRequest(reportMustLogin);
        	startProcess = false;
        }
        public void onFacebookError(FacebookError error) {
        	if (reportMustLogin)
        		SessionEvents.onLoginError(error.getMessage());
        	startProcess = false;
        }
        
        public void onError(DialogError error) {
        	if (reportMustLogin)
        		SessionEvents.onLoginError(error.getMessage());
        	startProcess = false;
        }
        public void onCancel() {
        	if (reportMustLogin)
        		SessionEvents.onLoginError("Action Canceled");
        	startProcess = false;
        }
        
        /**
         * onStop counts as a cancel only while the process is still marked running and no valid
         * session was obtained.
         */
        public void onStop() {
        	if (startProcess)
        		if (!mFb.isSessionValid())
        			if (reportMustLogin)
        				SessionEvents.onLoginError("Action Canceled");
        	startProcess = false;
        }
    }
	
	/**
	 * Success and every error are handled alike by LogoutRequestListener, so local data is cleared
	 * even if the server call fails.
	 */
	public void logout(Context context)
	{
		if (!startProcess)
		{
			startProcess = true;
			mAsyncRunner.logout(context, new LogoutRequestListener(context));
		}
	}
	
	public void request(String meUrl, AsyncFacebookRunner.RequestListener meRequest)
	{
		if (!startProcess)
		{
			startProcess = true;
			FBConnect.this.mAsyncRunner.request(meUrl, meRequest);
			// The request runs on, and answers, the caller's listener alone; as after the login
			// dialog, startProcess is cleared once it is sent.
			startProcess = false;
		}
	}
	
	private void validationRequest(final boolean reportMustLogin)
	{
		if(forwardListener != null)
		{
			// Shows the caller's loading indicator for the length of the "me" request.
			forwardListener.startRequest();
		}
		AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFb);
		asyncRunner.request("me", new ValidationRequestListener(reportMustLogin));
	}
	
	/**
	 * Each callback follows the same order: it reports to SessionEvents if asked, forwards to the
	 * caller's listener, then calls reset. Because reset nulls forwardListener, the caller hears
	 * at most one result per login.
	 */
	private class ValidationRequestListener implements AsyncFacebookRunner.RequestListener{
		
		boolean reportMustLogin;
		
		public ValidationRequestListener(boolean reportMustLogin)
		{
			this.reportMustLogin = reportMustLogin;
		}
		
		@Override
		public void onComplete(String response) {
			if (reportMustLogin)
				SessionEvents.onLoginSuccess();
			if(forwardListener != null)
				forwardListener.onComplete(response);
			reset();
		}
		
		@Override
		public void onIOException(IOException e) {
			if (reportMustLogin)
				SessionEvents.onLoginError("Problem validate Facebook account");
			if(forwardListener != null)
				forwardListener.onIOException(e);
			reset();
		}
		
		@Override
		public void onFacebookError(FacebookError e) {
			if (reportMustLogin)
				SessionEvents.onLoginError("Problem validate Facebook account");
			if(forwardListener != null)
				forwardListener.onFacebookError(e);
			reset();
		}
		
		@Override
		public void onFileNotFoundException(FileNotFoundException e) {
			if (reportMustLogin)
				SessionEvents.onLoginError("Problem validate Facebook account");
			if(forwardListener != null)
				forwardListener.onFileNotFoundException(e);
			reset();
		}
		
		@Override
		public void onMalformedURLException(MalformedURLException e) {
			if (reportMustLogin)
				SessionEvents.onLoginError("Problem validate Facebook account");
			if(forwardListener != null)
				forwardListener.onMalformedURLException(e);
			reset();
		}
		
	}
	
	/**
	   * Callback for when the logout request finishes
	   */
	private class LogoutRequestListener implements AsyncFacebookRunner.RequestListener {
		
		Context ctx;
		
		public LogoutRequestListener(Context ctx)
		{
			this.ctx = ctx;
		}
		
		  public void onComplete(String response) {
		    listenerAction();
		  }
		  
		  
		  @Override
		  public void onFacebookError(FacebookError e) {
			  listenerAction();
		  }
		  
		  
		  @Override
		  public void onFileNotFoundException(FileNotFoundException e) {
			  listenerAction();
		  }
		  
		  
		  @Override
		  public void onIOException(IOException e) {
			  listenerAction();
		  }
		  
		  
		  @Override
		  public void onMalformedURLException(MalformedURLException e) {
			  listenerAction();
		  }
		  
		  /**
		   * Clears the busy flag, announces the finish, then drops the in-memory token and the
		   * session stored under ctx.
		   */
		  private void listenerAction()
		  {
			  startProcess = false;
			  SessionEvents.onLogoutFinish();
			  deleteFBData(ctx);
		  }
	}
	

	/*
	 * Callback for session changes.
	 */
	private class SessionListener implements
			SessionEvents.AuthListener {

		@Override
		public void onAuthSucceed() {
			MyLog.printLog(this, "onAuthSucceed mContext = "+mContext);
			// With no context the token is not persisted, as happens once reset has nulled
			// mContext.
			if(mContext != null)
				SessionStore.save(mFb, mContext);
		}

		@Override
		public void onAuthFail(String error) {
			deleteFBData();
		}
		
	}
	
	

	/*
	 * Delete the user data inside the facebook lib.
	 */
	private void deleteFBData()
	{
		deleteFBData(mContext);
	}
	
	private void deleteFBData(Context ctx)
	{
		mFb.setAccessToken(null);
		if(ctx != null)
			SessionStore.clear(ctx);
	}
	
	private void stopListenerRequest()
	{
		if(forwardListener != null)
			forwardListener.stopRequest();
	}

	/*
	 * Method to reset the data related to a processing
	 */
	private void reset()
	{
		startProcess = false;
		stopListenerRequest();
		mContext = null;
		forwardListener = null;
	}
}
