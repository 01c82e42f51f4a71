/*
 * Gives subclasses defaults for the runner's failure callbacks, each logging the exception with
 * its callback name through MyLog, plus empty progress hooks. The remaining callbacks of the
 * interface are left to subclasses, which is why the class is abstract.
 */
package j2ab.android.rpcapp.utils.fb;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.nortezo.infra.utils.MyLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * A Graph request listener whose failures are only logged. startRequest and stopRequest frame
 * the request for listeners that show progress.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

	public void startRequest() {
	}

	public void stopRequest() {
	}

	/**
	 * The error is logged and not rethrown.
	 */
	public void onFacebookError(FacebookError e) {
		MyLog.printException(this, e, "onFacebookError");
	}

	public void onFileNotFoundException(FileNotFoundException e) {
		MyLog.printException(this, e, "onFileNotFoundException");
	}

	public void onIOException(IOException e) {
		MyLog.printException(this, e, "onIOException");
	}

	public void onMalformedURLException(MalformedURLException e) {
		MyLog.printException(this, e, "onMalformedURLException");
	}
}
