/*
 * Holds one static context; destroy nulls it.
 */
package com.motorola.android.internal.util;

import android.content.Context;

/**
 * Stand-in for the phone's platform helper that holds the application context for the process.
 */
public class ContextUtil {

    private static Context sApplicationContext;

    public static void setApplicationContext(Context context) {
        sApplicationContext = context;
    }

    public static void destroy() {
        sApplicationContext = null;
    }
}
