/*
 * Holds a replaceable static Logger. Its d, w and e methods either print 'level/tag: message'
 * lines, plus any stack trace, to a PrintStream, or forward to android.util.Log when the logger
 * was built with a null stream.
 */
package de.meldalio.util;

import java.io.PrintStream;

public class Log
{
	/**
	 * Writes log lines to a stream, or to android.util.Log when it has none. The default instance
	 * writes to System.out, so code that runs before or without the app can log; App replaces it.
	 */
	public static class Logger
	{
		/**
		 * Public and mutable, so assigning a new Logger redirects every later call that goes
		 * through instance.
		 */
		public static Logger instance = new Logger(System.out);

		private final PrintStream stream;

		public Logger(PrintStream stream)
		{
			this.stream = stream;
		}

		public void d(String tag, String message)
		{
			// A null stream is the only switch to the platform log.
			if (stream == null)
				android.util.Log.d(tag, message);
			else
				print("D", tag, message, null);
		}

		public void w(String tag, String message)
		{
			// Passes a null throwable, which print then skips.
			w(tag, message, null);
		}

		public void w(String tag, String message, Throwable throwable)
		{
			if (stream == null)
				android.util.Log.w(tag, message, throwable);
			else
				print("W", tag, message, throwable);
		}

		public void e(String tag, String message)
		{
			e(tag, message, null);
		}

		public void e(String tag, String message, Throwable throwable)
		{
			if (stream == null)
				android.util.Log.e(tag, message, throwable);
			else
				print("E", tag, message, throwable);
		}

		private void print(String level, String tag, String message, Throwable throwable)
		{
			// Example: d("Epg", "ready") prints 'D/Epg: ready'.
			stream.println(level + "/" + tag + ": " + message);
			if (throwable != null)
				throwable.printStackTrace(stream);
		}
	}
}
