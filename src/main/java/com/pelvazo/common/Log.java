/*
 * Static logging facade with e/d/v/i/w methods that mirror android.util.Log. Each method goes
 * through doLog. doLog appends the message to an in-memory buffer of the last 50 entries, then
 * writes it to the platform log unless output is switched off. getLog returns the buffered
 * messages joined by newlines.
 */
package com.pelvazo.common;

import java.util.ArrayList;
import java.util.List;

public class Log {
    private static final String LOG_TAG = "PelvaZo";

    /**
     * Level codes used only inside doLog to choose which android.util.Log method to call.
     */
    private static final int LOG_TYPE_ERROR					= 0;
    private static final int LOG_TYPE_DEBUG					= 1;
    private static final int LOG_TYPE_VERBOSE				= 2;
    private static final int LOG_TYPE_INFORMATIVE			= 3;
    private static final int LOG_TYPE_WARNING				= 4;
    
    /**
     * Compile-time per-level switches; disableAllLogOutput below is the only one that can change
     * at run time.
     */
    public static final boolean disableDebugLogOutput		= false;
    public static final boolean disableErrorLogOutput		= false;
    public static final boolean disableVerboseLogOutput		= false;
    public static final boolean disableInformativeLogOutput = false;

    
	private static int doLog(int logType, String tag, String message, Throwable tr)	{
		int retval = 0;
		
		// use the default tag unless the caller passed "DEBUGDEBUG"
		if ( tag == null || tag.length() == 0 ) { tag = LOG_TAG; }
		// So Log.d("Player", msg) is written under "PelvaZo", and the caller's tag survives only
		// when it is exactly "DEBUGDEBUG".
		if ( "DEBUGDEBUG".equals(tag) == false ) { tag = LOG_TAG; } 
		
		// keep the last LOG_SIZE messages in memory
		mLog.add(message);
		// The message is buffered before any disable check, so getLog still sees it when all
		// output is off; the tag, level and throwable are not stored.
		while ( mLog.size() > LOG_SIZE ) {
			mLog.remove(0);
		}
		
		if ( disableAllLogOutput == false )	{
		
			// retval holds the android.util.Log return value, and stays 0 when the output is
			// suppressed.
			switch (logType)	{
				case LOG_TYPE_ERROR:
					if (disableErrorLogOutput == false) {
						if (tr == null)	{
							retval = android.util.Log.e(tag, message);
						} else {
							retval = android.util.Log.e(tag, message, tr);
						}
					}
					break;
				case LOG_TYPE_DEBUG:
					if (disableDebugLogOutput == false) {
						if (tr == null)	{
							retval = android.util.Log.d(tag, message);
						} else {
							retval = android.util.Log.d(tag, message, tr);
						}
					}
					break;
				case LOG_TYPE_VERBOSE:
					if (disableVerboseLogOutput == false) {
						if (tr == null)	{
							retval = android.util.Log.v(tag, message);
						} else {
							retval = android.util.Log.v(tag, message, tr);
						}
					}
					break;
				case LOG_TYPE_INFORMATIVE:
					if (disableInformativeLogOutput == false) {
						if (tr == null)	{
							retval = android.util.Log.i(tag, message);
						} else {
							retval = android.util.Log.i(tag, message, tr);
						}
					}
					break;
				case LOG_TYPE_WARNING:
					if (disableInformativeLogOutput == false) {
						if (tr == null)	{
							retval = android.util.Log.w(tag, message);
						} else {
							retval = android.util.Log.w(tag, message, tr);
						}
					}
					break;
				// The public methods pass only the five codes above, so this case is not reached
				// through them, and no switch applies to it.
				default:
					// unexpected log type, log it as verbose
					if (tr == null)	{
						retval = android.util.Log.v(tag, message);
					} else {
						retval = android.util.Log.v(tag, message, tr);
					}
					break;
			}
		}
		
		return retval;
	}
	
	public static boolean disableAllLogOutput = false;

	private static final int LOG_SIZE = 50;
    /**
     * Holds message text in arrival order, with the oldest entry at index 0 removed first.
     */
    private static List<String> mLog = new ArrayList<String>();
    
    /**
     * Example: buffered messages "a" and "b" give "a\nb\n"; an empty buffer gives "".
     */
    public  static String getLog() {
    	String out = new String();
    	for(String l : mLog) {
    		out += l + "\n";
    	}
    	return out;
    }
    
    
	/**
	 * Each public method forwards its level code to doLog and returns its result; the two-argument
	 * forms pass a null throwable.
	 */
	public static int e(String tag, String message)	{
		return doLog(LOG_TYPE_ERROR, tag, message, null);
	}

	public static int e(String tag, String message, Throwable tr)	{
		return doLog(LOG_TYPE_ERROR, tag, message, tr);
	}
	    
	public static int d(String tag, String message)	{
		return doLog(LOG_TYPE_DEBUG, tag, message, null);
	}

	public static int d(String tag, String message, Throwable tr)	{
		return doLog(LOG_TYPE_DEBUG, tag, message, tr);
	}
	    
	public static int v(String tag, String message)	{
		return doLog(LOG_TYPE_VERBOSE, tag, message, null);
	}

	public static int v(String tag, String message, Throwable tr)	{
		return doLog(LOG_TYPE_VERBOSE, tag, message, tr);
	}
	    
	public static int i(String tag, String message)	{
		return doLog(LOG_TYPE_INFORMATIVE, tag, message, null);
	}

	public static int i(String tag, String message, Throwable tr)	{
		return doLog(LOG_TYPE_INFORMATIVE, tag, message, tr);
	}
	    
	public static int w(String tag, String message)	{
		return doLog(LOG_TYPE_WARNING, tag, message, null);
	}

	public static int w(String tag, String message, Throwable tr)	{
		return doLog(LOG_TYPE_WARNING, tag, message, tr);
	}

	
	
}
