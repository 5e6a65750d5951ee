/*
 * A Handler that turns volume messages into a short toast holding a progress bar. The view and
 * toast are built once in the constructor and reused, and each MSG_VOLUME_CHANGED message moves
 * the bar to arg1 and shows the same toast again.
 */
package com.motorola.cmp.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pelvazo.fmplayer.android.R;

/**
 * Shows the FM volume on screen. A message with what MSG_VOLUME_CHANGED carries the new level,
 * 0 to 15, in arg1.
 */
public class VolumePanel extends Handler {

    public static final int MSG_VOLUME_CHANGED = 0;

    private final Toast mToast;
    private final ProgressBar mLevel;

    /**
     * The inherited no-argument Handler constructor binds to the looper of the creating thread, so
     * this must be built on a thread that has one; messages are handled there.
     */
    public VolumePanel(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.volume_adjust, null);
        mLevel = (ProgressBar) view.findViewById(R.id.level);
        mToast = new Toast(context);
        mToast.setView(view);
        mToast.setDuration(Toast.LENGTH_SHORT);
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages with any other what are ignored.
        if (msg.what == MSG_VOLUME_CHANGED) {
            mLevel.setProgress(msg.arg1);
            mToast.show();
        }
    }
}
