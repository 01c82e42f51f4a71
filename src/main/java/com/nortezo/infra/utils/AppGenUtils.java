package com.nortezo.infra.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 *
 * A generic Utility class.
 */
@SuppressWarnings("deprecation")
public abstract class AppGenUtils {
  
	/**
	 * Passing this as strX or strY to drawButton centres the text on that axis.
	 */
	public static final int BUTTON_CENTER = Integer.MAX_VALUE;
	
	// Anchor bits
	private static final int ANCHOR_HCENTER = 1;
	private static final int ANCHOR_VCENTER = 2;
	private static final int ANCHOR_RIGHT = 8;
	private static final int ANCHOR_BOTTOM = 32;
	
	/**
	 * These shared scratch rects are reused by every draw call, so drawing must happen on one
	 * thread at a time.
	 */
	private static Rect regionSrc = new Rect();
	private static Rect regionDst = new Rect();
	private static Rect textBounds = new Rect();
	
  /** Characters not allowed in user input. */
  private static String iChars = "*|,\":<>[]{}`';()&$#%^\t\r\n";
  
  public static String LOG_URL = "http://log.example";
  
	/**
	 * Checks the Validity of an Email String. This Function checks the input
	 * email string for suspicious characters and for a basic address format.
	 * 
	 * @param email
	 *            Email Address String
	 * @return boolean - Returns true if the address looks valid
	 */
	public static boolean checkEmailFormat(String email) {
		boolean retVal = false;
		if (email != null) {
			int i;
			//Check for Invalid Characters
			for (i = 0; i < email.length(); i++) {
				if (iChars.indexOf(email.charAt(i)) != -1) {
					return false;
				}
			}
			String at = "@";
			String dot = ".";
			int atIndex = email.indexOf(at);
			int lastIndex = email.length() - 1;
			if (email.indexOf(at) == -1 || email.indexOf(at) == 0
					|| email.indexOf(at) == lastIndex) {
				return false;
			}

			if (email.indexOf(dot) == -1 || email.indexOf(dot) == 0
					|| email.indexOf(dot) == lastIndex) {
				return false;
			}

			if (email.indexOf(at, atIndex + 1) != -1) {
				return false;
			}

			// Earlier checks guarantee 1 <= atIndex < lastIndex, so both substrings stay in range.
			if (dot.equals(email.substring(atIndex - 1, atIndex))
					|| dot.equals(email.substring(atIndex + 1, atIndex + 2))) {
				return false;
			}

			if (email.indexOf(dot, atIndex + 2) == -1) {
				return false;
			}
			if (email.indexOf(" ") != -1) {
				return false;
			}
			retVal = true;
		}

		return retVal;
	}

	/**
	 * Checks whether input String is proper String. Checks for Special Characters
	 * and Returns false if found.
	 * 
	 * @param strIn
	 *            The String to check
	 * @return boolean - Returns True for proper String
	 */
	public static boolean isProper(String strIn) {
		boolean retVal = true;
		// strIn must not be null. An empty string counts as proper.
		for (int i = 0; i < strIn.length(); i++) {
			// Check for Special Characters
			if (iChars.indexOf(strIn.charAt(i)) != -1) {
				// Suspicious Character Found. String is not Proper
				retVal = false;
				break;
			}
		}
		return retVal;
	}

	/**
	 * Checks whether a given string is a numeric string or not.
	 * 
	 * @param strIn
	 *            The string to check whether it is a numeric string or not.
	 * @return True if <code>strIn</code> contains only digits from <b>0</b> to <b>9</b>
	 *         (an empty string counts as numeric). False otherwise.
	 */
	public static boolean isNumeric(String strIn) {
		boolean retVal = true;

		// Only ASCII '0'..'9' pass, so signs, spaces and other digit scripts fail. strIn must not
		// be null.
		for (int i = 0; i < strIn.length(); i++) {
			if (strIn.charAt(i) < '0' || strIn.charAt(i) > '9') {
				retVal = false;
				break;
			}
		}

		return retVal;
	}

  /**
   *
   * Checks the number entered by the User and appends the Country code to User
   * Mobile Number if not present.
   *
   * @param countryIn Country Code for the user.
   * @param mobileIn  User phone number.
   * @return          Handles user Mobile Number
   * @throws Exception If the mobile number is empty, at least one of the passed
   *                   numbers is not numeric, or the result is too short.
   *
   */
  public static String checkAndCreateMobileNumber(String countryIn, String mobileIn) throws Exception {
    String mobilePhone;

    // An empty countryIn passes isNumeric and every string starts with "", so mobileIn is then
    // returned unchanged.
    if (mobileIn.length() == 0) {
      throw new IllegalArgumentException();
    } else if (!isNumeric(mobileIn) || !isNumeric(countryIn)) {
      throw new IllegalArgumentException();
    }

    // parseLong drops leading zeros, so country "44" with mobile "0123" gives "44123". The prefix
    // test uses the raw input, before the zeros are removed. More than 19 digits throws
    // NumberFormatException.
    long number = Long.parseLong(mobileIn);
    // Attach the Country prefix only if its absent
    if (!mobileIn.startsWith(countryIn)) {
      mobilePhone = countryIn + number;
    } else {
      mobilePhone = mobileIn;
    }

    // The length check runs after the prefix is added, so a short local number can pass once the
    // country code is attached.
    if (mobilePhone.length() < 6) {
      throw new IllegalArgumentException();
    }

    return mobilePhone;
  }

	/**
	 * Converts a value to a shorter string of the number.
	 * 
	 * @param value
	 *            The value to get shorter string.
	 * @return The new shorter string of <code>value</code>.
	 */
	public static String getShortNumberString(int value) {
		String retVal;

		// One decimal, truncated rather than rounded: 1,250,000 gives "1.2M", 1,999 gives "1.9K",
		// 1,000 gives "1K" and 1,050,000 gives "1.0M". Negative values fall through to plain
		// digits.
		if (value >= 1000000) {
			retVal = Integer.toString((int) (value / 1000000.0));
			int mod = value % 1000000;
			if (mod > 0) {
				retVal += "." + (int) (mod / 100000.0);
			}
			retVal += "M";
		} else if (value >= 1000) {
			retVal = Integer.toString((int) (value / 1000.0));
			int mod = value % 1000;
			if (mod > 0) {
				retVal += "." + (int) (mod / 100.0);
			}
			retVal += "K";
		} else {
			retVal = Integer.toString(value);
		}

		return retVal;
	}

	/**
	 * Divides an <code>int</code> value by another <code>int</code> value
	 * using 16-bit fixed point, rounding the <code>int</code> result.
	 * 
	 * @param numerator
	 *            The dividend.
	 * @param denominator
	 *            The divisor.
	 * @return The rounded result of <code>numerator / denominator</code>.
	 */
	public static final int smoothDivide(int numerator, int denominator) {
		// The half added before the shift rounds halves upward. Example: 7/2 gives (458752/2 +
		// 32768) >> 16 = 4, and -7/2 gives -3. A zero denominator throws ArithmeticException. The
		// sum is cast to int before the shift, so quotients from about 32767 upward wrap.
		return (int) (((long) numerator << 16) / denominator + (1L << (16 - 1))) >> 16;
	}

	  /**
		 * Draws a rectangular region of the specified image.
		 * <p>
		 * The destination position is adjusted according to <code>anchor</code>.
		 * 
		 * @param g The <code>Canvas</code> object.
		 * @param i_image The <code>Bitmap</code> object.
		 * @param x_src The source's x position.
		 * @param y_src The source's y position.
		 * @param w_src The source's width.
		 * @param h_src The source's height.
		 * @param x_dest The destination's x position.
		 * @param y_dest The destination's y position.
		 * @param anchor The anchor that defines the anchoring system.
		 * @param paint The paint to draw with.
		 */
	
		public static void drawRegion(Canvas g,
			Bitmap i_image, 
			int x_src, int y_src, int w_src, int h_src, 
			int x_dest, int y_dest, int anchor,
			Paint paint) {
		int imgPosY = y_dest;
		int imgPosX = x_dest;

		// The destination is the anchor point: the anchor bits subtract w_src, or half of it, from
		// it, and likewise on the vertical axis. HCENTER takes precedence over RIGHT, and VCENTER
		// over BOTTOM.
		if ((anchor & ANCHOR_HCENTER) == ANCHOR_HCENTER) {
			imgPosX -= w_src / 2;
		} else if ((anchor & ANCHOR_RIGHT) == ANCHOR_RIGHT) {
			imgPosX -= w_src;
		}

		if ((anchor & ANCHOR_VCENTER) == ANCHOR_VCENTER) {
			imgPosY -= h_src / 2;
		} else if ((anchor & ANCHOR_BOTTOM) == ANCHOR_BOTTOM) {
			imgPosY -= h_src;
		}

		// Android Rect takes left, top, right, bottom, so sizes become far edges. Source and
		// destination are the same size, so the region is drawn unscaled.
		regionSrc.set(x_src, y_src, x_src+w_src, y_src+h_src);
		regionDst.set(imgPosX, imgPosY, imgPosX+w_src, imgPosY+h_src);
		g.drawBitmap(i_image, regionSrc, regionDst, paint);
		

	}

	  /**
	   * Draws a rectangular region of the specified image at the given position.
	   * 
	   * @param g The <code>Canvas</code> object.
	   * @param i_image The <code>Bitmap</code> object.
	   * @param x_src The source's x position.
	   * @param y_src The source's y position.
	   * @param w_src The source's width.
	   * @param h_src The source's height.
	   * @param x_dest The destination's x position.
	   * @param y_dest The destination's y position.
	   * @param paint The paint to draw with.
	   */
	
	  public static void drawRegion(Canvas g,
			  						Bitmap i_image, 
	                                int x_src, int y_src, int w_src, int h_src, 
	                                int x_dest, int y_dest, 
	                                Paint paint) {
	  
		regionSrc.set(x_src, y_src, x_src+w_src, y_src+h_src);
		regionDst.set(x_dest, y_dest, x_dest+w_src, y_dest+h_src);
		g.drawBitmap(i_image, regionSrc, regionDst, paint);
	  }
	  
	  public static void drawStreachedImage(Canvas g,
				Bitmap i_image, 
				int x_src, int y_src, int w_src, int h_src,
				int x_dest, int y_dest, int w_dest,int h_dest,
				Paint paint){
			// Tiles the source region over the destination, adding a clipped final column and row
			// taken from the source's top-left. Example: w_dest 25 and w_src 10 draw two full
			// tiles and a 5-pixel tile at x+20. A zero w_src or h_src throws ArithmeticException.
			int imagesPerH = h_dest / h_src; 
			int lastImageH = h_dest % h_src;
			int y_dest_t = y_dest;
			
			int imagesPerW = w_dest / w_src;
			int lastImageW = w_dest % w_src;
			for (int i_h = 0 ; i_h < imagesPerH; i_h++){
				for (int i_w=0 ; i_w < imagesPerW; i_w++){
					drawRegion(g, i_image, x_src, y_src, w_src, h_src, x_dest+(i_w*w_src), y_dest_t, paint);
				}
				if (lastImageW > 0){
					int i_w = imagesPerW * w_src;
					drawRegion(g, i_image, x_src, y_src, lastImageW, h_src, x_dest+i_w, y_dest_t, paint);
				}
				y_dest_t+=h_src;
			}
			if (lastImageH > 0){
				for (int i_w=0 ; i_w < imagesPerW; i_w++){
					drawRegion(g, i_image, x_src, y_src, w_src, lastImageH, x_dest+(i_w*w_src), y_dest_t, paint);
				}
				if (lastImageW > 0){
					drawRegion(g, i_image, x_src, y_src, lastImageW, lastImageH, x_dest+(w_src*imagesPerW), y_dest_t, paint);
				}
			}
		}

	  /**
		 * Draws a button with a text on it.
		 * 
		 * @param g The <code>Canvas</code> object.
		 * @param buttonLeft  The <code>Bitmap</code> of the front rim of the button.
		 * @param buttonCenter The <code>Bitmap</code> at the center.
		 * @param buttonRight The <code>Bitmap</code> at the end of the button.
		 * @param button_x The x start position of the button.
		 * @param button_y The y start position of the button.
		 * @param button_w The width of the button.
		 * @param buttonAnchor The anchor that defines the anchoring system.
		 * @param text The text for the button.
		 * @param strX The x start position of the text, or <code>BUTTON_CENTER</code>.
		 * @param strY The y start position of the text, or <code>BUTTON_CENTER</code>.
		 * @param paint The paint to draw with.
		 */
	  public static void drawButton
	  	(Canvas g,
			  Bitmap buttonLeft,
			  Bitmap buttonCenter,
			  Bitmap buttonRight,
			  int button_x, int button_y,
			  int button_w,
			  int buttonAnchor, 
			  String text, 
			  int strX, int strY,
			  Paint paint){
		
		  // A non-positive width draws nothing. Button height comes from the left bitmap.
		  if (button_w > 0){
			  int buttonH =  buttonLeft.getHeight();
			  		  
			  int buttonLeftWidth = buttonLeft.getWidth();
			  int buttonRightWidth = buttonRight.getWidth();
			  
			  if ((buttonAnchor & ANCHOR_RIGHT) == ANCHOR_RIGHT) {
				  button_x-=button_w;
			  } else if ((buttonAnchor & ANCHOR_HCENTER) == ANCHOR_HCENTER) {
				  button_x-=(button_w >> 1);
			  }

				if ((buttonAnchor & ANCHOR_BOTTOM) == ANCHOR_BOTTOM) {
					button_y-=buttonH;
				} else if ((buttonAnchor & ANCHOR_VCENTER) == ANCHOR_VCENTER) {
					button_y-=(buttonH >> 1);
				}
	
				g.drawBitmap(buttonLeft, button_x, button_y, paint);
				g.drawBitmap(buttonRight, button_x + button_w-buttonRightWidth, button_y, paint);
				int h_dest = buttonH;
				// The centre fills the space between the two rims. If the rims are wider than
				// button_w, this goes negative and no centre tiles are drawn.
				int w_dest = button_w - (buttonLeftWidth + buttonRightWidth);
	
				drawStreachedImage(g, buttonCenter, 0,0, buttonCenter.getWidth(), buttonH,
						button_x + buttonLeftWidth,button_y,w_dest,h_dest, paint);
			  
			  if (text != null){
				  int textHeight = (int)paint.getTextSize();
				  int textWidth = (int)paint.measureText(text);
				  int textPosX; int textPosY;
				  
				  paint.getTextBounds(text, 0, text.length(), textBounds);
				  if (strX == BUTTON_CENTER)
					  textPosX = button_x + ((button_w - textWidth) >> 1);
				  else 
				  	textPosX = button_x + strX;
				  
				  // drawText positions by baseline, and textBounds.top is measured from the
				  // baseline upward, so subtracting it lets the text top land at the computed y.
				  if (strY == BUTTON_CENTER)
					  textPosY = button_y + ((buttonH - textHeight) >> 1) - textBounds.top;
				  else 
				  	textPosY = button_y + strY - textBounds.top;
				  g.drawText(text, textPosX, textPosY, paint);
			  }
		  }
	}

  /**
   * This function posts the error to the log server
   * @param logUrl         URL address of the server
   * @param t              the error to report, may be null
   * @param data           user data seen
   * @param extra          additional text, may be null
   * @param identifierText The version name to be posted as identifying.
   * @param c              context used to read the network operator, may be null
   * @param synchronic     true to post on the calling thread, false to post on a new thread
   */
	public static void postErrorToServer(final String logUrl, final Throwable t, final String data, final String extra,
			final String identifierText, final Context c, boolean synchronic) {

		// Captured before any worker thread starts, so the report names the thread that raised the
		// error.
		final String currentThreadName = Thread.currentThread().getName();

		// With true, the caller blocks for the whole HTTP request.
		if (synchronic) {
			postErrorToServer(logUrl, t, data, extra, identifierText, c, currentThreadName);
		} else {

			// Initialize a threaded handle to send error to server
			new Thread() {
				@Override
				public void run() {
					postErrorToServer(logUrl, t, data, extra, identifierText, c, currentThreadName);
				}
			}.start();
		}

	}

  /**
   * This function posts the error to the log server
   * @param logUrl            URL address of the server
   * @param t                 the error to report, may be null
   * @param data              user data seen
   * @param extra             additional text, may be null
   * @param identifierText    The version name to be posted as identifying.
   * @param c                 context used to read the network operator, may be null
   * @param currentThreadName name of the thread that reported the error
   */
  @SuppressWarnings("deprecation")
  private static void postErrorToServer
  (final String logUrl, final Throwable t, final String data, final String extra,
  	final String identifierText,final Context c,final String currentThreadName)
  {
    String stacktrace = "NO StackTrace";

   if (t != null){
     Writer result = new StringWriter();
     PrintWriter printWriter = new PrintWriter(result);
     t.printStackTrace(printWriter);
     stacktrace = result.toString();
     printWriter.close();
   }
      
    TelephonyManager tm = null;
    // The network operator is added to the user-agent text only when a context is given.
    if (c != null){
   		tm =(TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
    }
    
     String ua = 
    		"BRAND=" + Build.BRAND 
   			+ "  DEVICE=" + Build.DEVICE 
   			+ "  MODEL=" + Build.MODEL 
 			  + "  VERSION.RELEASE=" + Build.VERSION.RELEASE
 			  + (tm != null ? "  Network Operator=" + tm.getNetworkOperatorName() : "");
     // Initialize and post a error to the server with above details
     final DefaultHttpClient httpClient = new DefaultHttpClient();
     final HttpPost httpPost = new HttpPost(logUrl);

     // The the Name Value Pairs to be send to the server
     final List<NameValuePair> nvps = new ArrayList<NameValuePair>();

     // Data field layout: the data line, the current date, the thread name, then the stack trace.
     StringBuffer sb = new StringBuffer();
     sb.append((data == null ? "NO DATA" : data) + "\n");
     Date date = new Date();
     sb.append(date.toString() + "\n");
     sb.append("currentThreadName: " + (currentThreadName!=null ? currentThreadName : "NO THREAD" ) + "\n");
     sb.append(stacktrace);
     nvps.add(new BasicNameValuePair("Data", sb.toString()));
     if (extra != null){
    	 nvps.add(new BasicNameValuePair("Extra", extra));
     }
     nvps.add(new BasicNameValuePair("VersionName", identifierText));
     nvps.add(new BasicNameValuePair("UserAgent", ua));
     MyLog.printLog("AppGenUtils", "postErrorToServer!!!");
     // Every field, including the full stack trace and device details, also goes to the local log.
     for (NameValuePair nvp : nvps) {
        MyLog.printLog(AppGenUtils.class.getSimpleName(),nvp.getName() + "=" + nvp.getValue());
     }

     // Only IOException is caught, and a failed post is dropped without retry. Unchecked
     // exceptions propagate, onto the worker thread in asynchronous mode.
     try {
      // Fields are sent form-encoded as UTF-8: Data, Extra when present, VersionName and
      // UserAgent.
      httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
      httpClient.execute(httpPost);
     } catch (IOException e) {
         MyLog.printException("AppUtils",e);
     } finally {
         httpClient.getConnectionManager().shutdown();
     }
  }
}
