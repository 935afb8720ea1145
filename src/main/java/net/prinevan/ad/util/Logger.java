/*
 * Sends messages to android.util.Log under one fixed tag through a single shared instance. A
 * message is written only when logFlag is on and logLevel is at or below the message's priority.
 * Each message is prefixed with the thread name and the file and line of the first stack frame
 * outside Thread and Logger.
 */
package net.prinevan.ad.util;

import android.util.Log;

public class Logger {

	private static final String tag = "AdLayout";

	/**
	 * Public and mutable. At the default WARN, the i, v and d calls write nothing; Log priorities
	 * rise from VERBOSE to ERROR.
	 */
	public static int logLevel = Log.WARN;
	
	/**
	 * Master switch: when false, every method here does nothing.
	 */
	private static boolean logFlag = true;

	private static Logger logger = new Logger();

	public static Logger getLogger() {

		return logger;
	}

	private Logger() {


	}

	/**
	 * Skips native frames, Thread frames and Logger's own frames, so the first frame left is the
	 * caller. The result looks like "[ main: Foo.java:42 ]", or null when no frame qualifies.
	 */
	private String getFunctionName()  {
		String functionName = null;
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();
		if (sts != null){
			for (StackTraceElement st : sts){
				if ((!(st.isNativeMethod() || st.getClassName().equals(Thread.class.getName()) || st.getClassName()
						.equals(this.getClass().getName())))){
					return "[ " + Thread.currentThread().getName() + ": " + st.getFileName() + ":" + st.getLineNumber() + " ]";
				}
			}
		}
		return functionName;
	}

	public void i(Object message) {
		if(logFlag){
		
			if (logLevel <= Log.INFO) {
				String name = getFunctionName();
				if (name != null) {
					Log.i(tag, name + " - " + message);
				} else {
					Log.i(tag, message.toString());
				}
			}
		}
	}

	public void v(Object message) {
		if(logFlag){
		
			if (logLevel <= Log.VERBOSE) {
				String name = getFunctionName();
				if (name != null) {
					Log.v(tag, name + " - " + message);
				} else {
					Log.v(tag, message.toString());
				}
			}
		}
	}

	public void w(Object message) {
		if(logFlag){
		
			if (logLevel <= Log.WARN) {
				String name = getFunctionName();
				if (name != null) {
					Log.w(tag, name + " - " + message);
				} else {
					Log.w(tag, message.toString());
				}
			}
		}
	}

	public void e(Object message) {
		if(logFlag){
		
			if (logLevel <= Log.ERROR) {
				String name = getFunctionName();
				if (name != null) {
					Log.e(tag, name + " - " + message);
				} else {
					Log.e(tag, message.toString());
				}
			}
		}
	}

	/**
	 * Passes the exception to Log.e so its stack trace is logged; this overload adds no caller
	 * location.
	 */
	public void e(Exception ex) {
		if(logFlag){
		
			if (logLevel <= Log.ERROR) {
				Log.e(tag, "error", ex);
			}
		}
	}

	public void d(Object message) {
		if(logFlag){
		
			if (logLevel <= Log.DEBUG) {
				String name = getFunctionName();
				if (name != null) {
					Log.d(tag, name + " - " + message);
				} else {
					Log.d(tag, message.toString());
				}
			}
		}
	}

}
