/*
 * Shows an FM station card in small, medium and large layouts supplied to AbsCardView. When a
 * content listener is set, a press held for the system long-press timeout anywhere above the
 * bottom 30 px calls that listener's onClick. Other touches go to the base class.
 */
package com.motorola.cmp.views.fm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.motorola.cmp.common.model.FMStation;
import com.pelvazo.fmplayer.android.R;

public class TunedStationView extends AbsCardView {
	/**
	 * Height in px of the bottom strip that is left out of the long-press area.
	 */
	private static final int CONTENT_PADDING_AREA_BOTTOM = 30;
	private boolean mContentPressed;
	/**
	 * Posted on ACTION_DOWN and run after the long-press timeout.
	 */
	private Runnable mCheckLongPress = new Runnable() 
	{
		public void run() 
		{
			// ACTION_UP or ACTION_CANCEL clears mContentPressed and removes this callback, so
			// releasing before the timeout means no call.
			if (mContentListener != null && mContentPressed)
			{
				mContentListener.onClick(TunedStationView.this);
			}
		}
	};
	private View.OnClickListener mContentListener;
	
	public TunedStationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public TunedStationView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public TunedStationView(Context context, FMStation station)
	{
		super(context, station);
	}
	
	/**
	 * The listener is called through onClick, but only after the press has been held for the
	 * long-press timeout.
	 */
	public void setContentOnLongClickListener(View.OnClickListener l)
	{
		mContentListener = l;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		int y = (int) event.getY();
		// A qualifying ACTION_DOWN is consumed here and never reaches super; later MOVE, UP and
		// CANCEL events do reach it.
		if (mContentListener != null && event.getAction() == MotionEvent.ACTION_DOWN && y > 0 && y < (getHeight() - CONTENT_PADDING_AREA_BOTTOM))
		{
			mContentPressed = true;
			postDelayed(mCheckLongPress, ViewConfiguration.getLongPressTimeout());
		}
		else
		{
			// ACTION_MOVE does not cancel the pending callback, so dragging the finger away still
			// fires it.
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
			{
				removeCallbacks(mCheckLongPress);
				mContentPressed = false;
			}
			result = super.onTouchEvent(event);
		}
		return result;
	}
	
	@Override
	protected int getLargeLayout() {
		return R.layout.fm_tuned_large;
	}

	@Override
	protected int getSmallLayout() {
		return R.layout.fm_tuned_small;
	}
	
	@Override
	protected int getMediumLayout() {		
		return R.layout.fm_tuned_medium; 
	}
	
	@Override
	public void setStation(FMStation station){		
		super.setStation(station);
	}
}
