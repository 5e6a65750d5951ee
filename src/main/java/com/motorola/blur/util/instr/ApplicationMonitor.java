/*
 * Wraps each activity lifecycle callback so the framework call is logged under the tag "Monitor".
 * A begin line is logged before the call, and an end line after it with elapsed wall-clock and
 * thread CPU milliseconds. Each callActivityOn* override funnels into record, which dispatches
 * back to the matching superclass method by id. After a resume, the activity is stored and this
 * object is registered with waitForIdle, so run logs an idle marker naming that activity.
 * Application creation is passed through without logging.
 */
package com.motorola.blur.util.instr;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

public class ApplicationMonitor extends Instrumentation implements Runnable {
    
	/**
	 * Ids run consecutively from 0 and index METHOD; LAST_ID is one past the last id and sizes the
	 * array, so a new id must go before it and get a METHOD entry.
	 */
	public static final int ON_CREATE = 0;
	public static final int ON_POST_CREATE = ON_CREATE + 1;
	public static final int ON_START = ON_POST_CREATE + 1;
	public static final int ON_RESTART = ON_START + 1;
	public static final int ON_RESUME = ON_RESTART + 1;
	public static final int ON_SAVE_INSTANCE_STATE = ON_RESUME + 1;
	public static final int ON_PAUSE = ON_SAVE_INSTANCE_STATE + 1;
	public static final int ON_RESTORE_INSTANCE_STATE = ON_PAUSE + 1;
	public static final int ON_STOP = ON_RESTORE_INSTANCE_STATE + 1;
	public static final int ON_DESTROY = ON_STOP + 1;
	public static final int ON_NEW_INTENT = ON_DESTROY + 1;
	public static final int ON_APP_CREATE = ON_NEW_INTENT + 1;
	public static final int ON_IDLE = ON_APP_CREATE + 1;
	public static final int LAST_ID = ON_IDLE + 1;
	
	/**
	 * D joins a message to its begin/end suffix and C separates the fields, e.g.
	 * ".MainActivity,onResume.end,12,8" is class, method, wall ms, CPU ms.
	 */
	public static final String D = ".";
	public static final String C = ",";
	
	public static final String[] METHOD = new String[LAST_ID];
	static {
		METHOD[ON_CREATE] 					= "onCreate";
		METHOD[ON_POST_CREATE] 				= "onPostCreate";
		METHOD[ON_START] 					= "onStart";
		METHOD[ON_RESTART] 					= "onRestart";
		METHOD[ON_RESUME] 					= "onResume";
		METHOD[ON_SAVE_INSTANCE_STATE] 		= "onSaveInstanceState";
		METHOD[ON_PAUSE] 					= "onPause";
		METHOD[ON_RESTORE_INSTANCE_STATE] 	= "onRestoreInstanceState";
		METHOD[ON_STOP] 					= "onStop";
		METHOD[ON_DESTROY] 					= "onDestroy";
		METHOD[ON_NEW_INTENT] 				= "onNewIntent";
		METHOD[ON_APP_CREATE] 				= "onApplicationCreate";
		METHOD[ON_IDLE] 					= "onIdle";
	}
	
	/**
	 * Last resumed activity, read by run to name the idle log line; null until the first resume.
	 */
	private Activity activity;
	
	@Override
	public void onCreate(Bundle arguments) {
		super.onCreate(arguments);
		// No activity has resumed yet, so this first idle line logs an empty class name, as
		// ",onIdle".
		waitForIdle(this);        
	}    
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	}	
	
	@Override
	public void callActivityOnCreate(Activity activity, Bundle icicle) {
		record(ON_CREATE, activity, icicle, null);	    	
	}

	@Override
	public void callActivityOnDestroy(Activity activity) {
		record(ON_DESTROY, activity, null, null);	    	
	}

	@Override
	public void callActivityOnPause(Activity activity) {
		record(ON_PAUSE, activity, null, null);	    	
	}

	@Override
	public void callActivityOnPostCreate(Activity activity, Bundle icicle) {
		record(ON_POST_CREATE, activity, icicle, null);	    	
	}

	@Override
	public void callActivityOnRestart(Activity activity) {
		record(ON_RESTART, activity, null, null);	    	
	}

	@Override
	public void callActivityOnResume(Activity activity) {
		record(ON_RESUME, activity, null, null);
		// Stored only after the resume completes, so the idle callback queued next names the
		// activity just resumed.
		this.activity = activity;
		waitForIdle(this);
	}

	@Override
	public void callActivityOnSaveInstanceState(Activity activity, Bundle outState) {
		record(ON_SAVE_INSTANCE_STATE, activity, outState, null);	    	
	}

	@Override
	public void callActivityOnStart(Activity activity) {
		record(ON_START, activity, null, null);	    	
	}

	@Override
	public void callActivityOnStop(Activity activity) {
		record(ON_STOP, activity, null, null);	    	
	}

	/**
	 * Not routed through record, so application creation gets no timing even though ON_APP_CREATE
	 * has a name.
	 */
	@Override
	public void callApplicationOnCreate(Application app) {
		super.callApplicationOnCreate(app);
	}

	@Override
	public void callActivityOnNewIntent(Activity activity, Intent intent) {
		record(ON_NEW_INTENT, activity, null, intent);
	}

	@Override
	public void callActivityOnRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
		record(ON_RESTORE_INSTANCE_STATE, activity, savedInstanceState, null);
	}


	@Override
	public void run() {
		StringBuilder sb = new StringBuilder(activity != null ? activity.getComponentName().getShortClassName() : "");
		sb.append(C)
			.append(METHOD[ON_IDLE]);
		Log.d("Monitor", sb.toString());
	}	
	
	/**
	 * id must lie in 0..LAST_ID-1 or METHOD[id] throws; a null activity logs an empty class name
	 * but is still passed to the superclass.
	 */
	protected final void record(int id, Activity activity, Bundle icicle, Intent intent) {
		StringBuilder sb = new StringBuilder(activity != null ? activity.getComponentName().getShortClassName() : "");
		sb.append(C).append(METHOD[id]);
		
		String msg = sb.toString();
		Log.d("Monitor", msg + D + "begin");
		long wallTime = System.currentTimeMillis();
		// Thread CPU time excludes time the main thread spends blocked, so a large wall time with
		// a small CPU time points at waiting rather than work.
		long cpuTime = SystemClock.currentThreadTimeMillis();
		switch (id) {		
		case ON_CREATE:
			super.callActivityOnCreate(activity, icicle);
			break;
		case ON_POST_CREATE:
			super.callActivityOnPostCreate(activity, icicle);
			break;		
		case ON_START:				
			super.callActivityOnStart(activity);
			break;
		case ON_RESTART:
			super.callActivityOnRestart(activity);
			break;
		case ON_RESUME:
			super.callActivityOnResume(activity);
			break;
		case ON_SAVE_INSTANCE_STATE:
			super.callActivityOnSaveInstanceState(activity, icicle);
			break;
		case ON_PAUSE:
			super.callActivityOnPause(activity);
			break;
		case ON_RESTORE_INSTANCE_STATE:
			super.callActivityOnRestoreInstanceState(activity, icicle);
			break;				
		case ON_STOP:
			super.callActivityOnStop(activity);
			break;
		case ON_DESTROY:
			super.callActivityOnDestroy(activity);
			break;
		case ON_NEW_INTENT:
			super.callActivityOnNewIntent(activity, intent);
			break;				
		// ON_APP_CREATE and ON_IDLE reach here, which logs begin and end with no lifecycle call in
		// between.
		default:

		}
		cpuTime = SystemClock.currentThreadTimeMillis() - cpuTime;
		wallTime = System.currentTimeMillis() - wallTime;		
		Log.d("Monitor", msg + D + "end" + C + wallTime + C + cpuTime);
	}	

}
