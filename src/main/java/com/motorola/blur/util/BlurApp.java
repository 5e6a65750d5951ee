/*
 * Registers the application with ContextUtil when the application starts and clears that
 * registration when it terminates.
 */
package com.motorola.blur.util;

import android.app.Application;
import android.util.Log;

import com.motorola.android.internal.util.ContextUtil;

public class BlurApp extends Application {
	private static final String TAG = "BlurApp";
    @Override
	public void onCreate() {
        super.onCreate();
        Log.v(TAG, getPackageName() + " onCreate called, initilizing ContextUtil ...");
        // Runs after super.onCreate, so the application is set up before it is handed on.
        ContextUtil.setApplicationContext(this);		
	}

	@Override
	public void onTerminate() {
        Log.v(TAG, getPackageName() + "onCreate called, initilizing ContextUtil destroyed.");
		ContextUtil.destroy();
		super.onTerminate();
	}
}
