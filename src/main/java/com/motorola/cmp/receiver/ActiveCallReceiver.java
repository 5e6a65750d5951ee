/*
 * Turns telephony call-state changes into call start and end callbacks; listening begins in the
 * constructor and stops in close.
 */
package com.motorola.cmp.receiver;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class ActiveCallReceiver extends PhoneStateListener {
    private TelephonyManager mMgr;
    private OnCallStartEndListener mListener;

    public interface OnCallStartEndListener {
        void onCallStart();

        void onCallEnd();
    }

    public ActiveCallReceiver(Context ctx, OnCallStartEndListener listener) {
        mListener = listener;
        mMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        mMgr.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void close() {
        // Clearing the listener first means any call-state callback still delivered is dropped by
        // the null checks below.
        mListener = null;
        mMgr.listen(this, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        // Ringing and off-hook both count as a start, so an answered incoming call reports
        // onCallStart twice before one onCallEnd.
        if (state == TelephonyManager.CALL_STATE_OFFHOOK || state == TelephonyManager.CALL_STATE_RINGING) {
            // start
            if (mListener != null) mListener.onCallStart();
        } else if (state == TelephonyManager.CALL_STATE_IDLE) {
            // end
            if (mListener != null) mListener.onCallEnd();
        }
    }
}
