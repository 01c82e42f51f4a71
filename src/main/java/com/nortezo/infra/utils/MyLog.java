/*
 * Logging helpers whose printLog methods do nothing, and whose printException builds an exception
 * message text only when FORM_PRINT is set.
 */
package com.nortezo.infra.utils;

public class MyLog {
	private static final String LOG_TAG = "RPC";
	public static final boolean SYSOUTS_PRINT = false;
	public static boolean FORM_PRINT = false;
	private static final int ALIGNED_SPACE = 40;

	private static StringBuffer lineBuffer = new StringBuffer();

    public static final void printLog(final String cls, final String msgIn) {
	}

	public static final void printLog(final Object cls, final String msgIn) {
	}

	public static void printException(final Object cls,
			final Throwable i_throwable,
			final String msgIn)
		{
		if (FORM_PRINT)
			{

			String msg = new String("<< Exception: ");

			if (i_throwable != null)
				{
				msg +=
						(i_throwable.toString() + "\n");
				msg +=
						"msg: " + i_throwable.getMessage() + (".");

				}

			if (msgIn != null)
				msg +=
						"\n" + msgIn;

			msg +=
					" >>";
			}
	}

	public static void printException(final Object cls, final Throwable i_th) {
		printException(cls, i_th, null);
	}

	/**
	 * Pads text into columns. The first line is type, then the thread name in brackets, with
	 * spaces inserted after type until the line is 40 characters long. Later lines get 40 leading
	 * spaces. For type "ERR" and thread "main", the header "[main]  " is 8 long, so 29 spaces go
	 * in and the text starts at column 40. A null type appends as "null", hence a shift of 4. It
	 * is synchronized because every call shares the static lineBuffer.
	 */
	private synchronized static String[] alignedPrint(final String type,
			final String description) {
		int shift = 0;
		String header;
		String[] lines = (description == null
				? ""
				: description).split("\n");

		for (int i = 0; i < lines.length; i++) {
			lineBuffer.setLength(0);
			if (i == 0) {
				lineBuffer.append(type);
				shift = (type == null)
						? 4
						: type.length();
				header =
						"[" + Thread.currentThread().getName() + "]  ";
				lineBuffer.append(header);
			} else {
				header = "";
				shift = 0;
			}

			for (int j = ALIGNED_SPACE; j > shift + header.length(); j--)
				lineBuffer.insert(shift, ' ');
			lineBuffer.append(lines[i]);
			lines[i] = lineBuffer.toString();
		}

		return lines;
	}

}
