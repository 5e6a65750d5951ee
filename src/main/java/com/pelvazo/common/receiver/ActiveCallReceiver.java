/*
 * Watches the phone's call state through TelephonyManager and reports each change to a single
 * OnCallStartEndListener. Registration happens in the constructor, so callbacks can arrive as soon
 * as it returns; close() detaches the listener and stops listening. isInCall() asks the
 * TelephonyManager directly rather than tracking callbacks.
 */
package com.pelvazo.common.receiver;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class ActiveCallReceiver extends PhoneStateListener {

	private OnCallStartEndListener mListener;
	private TelephonyManager mMgr;
	
	public ActiveCallReceiver(Context ctx, OnCallStartEndListener listener)
	{
		mListener = listener;
		mMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		mMgr.listen(this, LISTEN_CALL_STATE);
	}
	
	public void close()
	{
		// Clearing the listener first means a callback that is already in progress reaches no one
		// once close() has run.
		mListener = null;
		mMgr.listen(this, LISTEN_NONE);
	}
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);		
		// Both ringing and off-hook count as a call start, so a single answered call can produce
		// two onCallStart calls.
		if(state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK)
		{
			if(mListener != null)
			{
				mListener.onCallStart();
			}
		}
		else if(state == TelephonyManager.CALL_STATE_IDLE)
		{
			if(mListener != null)
			{
				mListener.onCallEnd();
			}
		}
	}
	
	public boolean isInCall()
	{
		return (mMgr.getCallState() != TelephonyManager.CALL_STATE_IDLE);
	}
	
	public interface OnCallStartEndListener
	{
		public void onCallStart();
		public void onCallEnd();
	}
}
