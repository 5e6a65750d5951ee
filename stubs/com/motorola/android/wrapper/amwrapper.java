package com.motorola.android.wrapper;

import android.content.Context;

/**
 * Stand-in for the phone's audio manager wrapper, which routes the FM chip's audio on the phone.
 * Here there is no FM audio path to route, so both calls do nothing.
 */
public class amwrapper {

    public void setupAM(Context context) {
    }

    public void cleanupAM() {
    }
}
