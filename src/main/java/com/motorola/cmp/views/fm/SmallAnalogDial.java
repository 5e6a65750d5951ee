/*
 * Draws a horizontal FM tuning dial with a red needle that moves to the position of a given
 * frequency. A FrameLayout stacks four children in this order: a tiled background, a row of
 * frequency labels, a top shadow strip and the needle view. setCurrentFreq forwards to
 * NeedleView.setFrequency, which maps the frequency linearly across the view width using the min
 * and max from FMSettings. The needle animates by recomputing its position from elapsed clock time
 * on each onDraw and invalidating again until it arrives. A request made before the needle view
 * has a width is stored and replayed from onSizeChanged.
 */
package com.motorola.cmp.views.fm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.motorola.cmp.common.AppConfigSettings;
import com.motorola.cmp.fm.FMSettings;
import com.pelvazo.fmplayer.android.R;

import java.util.Calendar;

public class SmallAnalogDial extends FrameLayout {
	private NeedleView mNeedleView;
	/**
	 * Stays 0 until the first setCurrentFreq, which makes that first move a jump instead of an
	 * animation.
	 */
	private int mCurFreq = 0;
	/**
	 * Field initializers run after the FrameLayout constructor, so getContext() already returns
	 * the context here.
	 */
	private FMSettings mSettings = FMSettings.getDefaultInstance(getContext());
	
	/**
	 * Shows six equal-width labels (width 0, weight 1) that do not read the min and max from
	 * mSettings.
	 */
	private class FrequencyTextView extends LinearLayout
	{
		public FrequencyTextView(Context context) {
			super(context);			
            LayoutParams lp = new LayoutParams(0, LayoutParams.FILL_PARENT, 1.0f);
            for (int i=0; i<6; ++i)
            {
                TextView t = new TextView(context);
                // Gives 88.0, 92.0, 96.0, 100.0, 104.0, 108.0; for example i=3 gives 4*3+88 = 100.
                t.setText(String.valueOf(4*i+88) + ".0");
                t.setGravity(Gravity.CENTER);            
                t.setTextAppearance(context, R.style.textFMSmallDial);
                if (AppConfigSettings.hardcodeFMRadioFont()) {
                	t.setTypeface(Typeface.createFromFile("/system/fonts/DroidSans.ttf"));
                }
                addView(t, lp);            
            }
		}
	}
	
	//  Simple class that renders needle on the small dial.
	private class NeedleView extends View {
		
	    // Fraction value for deceleration--1.0f is a linear slowdown, higher
	    // numbers make the slowdown more pronounced
	    private static final float ANIMATION_DECEL_FACTOR = 1.0f;
	    
	    // if ANIMATION_BASED_SPEED == true the duration comes from getAnimDuration(),
	    // otherwise ANIMATION_MIN_SPEED is used as the duration of the animation, in ms
	    private static final boolean ANIMATION_BASED_SPEED = true;
	    private static final int ANIMATION_MIN_SPEED = 80;
	    private static final int ANIMATION_MAX_SPEED = 80;
	    /**
	     * Fixed duration in ms that getAnimDuration returns for every distance.
	     */
	    private static final int ANIMATION_DURATION = 600;
	    
		private final Drawable mNeedle;
		private final int mNeedleWidth;
		private final int mNeedleHeight;
		private final Interpolator mInterpolator;
	    /**
	     * Positions are the needle's left edge in pixels; the animation runs from mStartPos to
	     * mDestPos over mAnimDur ms, starting at mStartTime.
	     */
	    private int mCurPos;
	    private int mStartPos;
	    private int mDestPos;
	    private int mAnimDur;
	    private long mStartTime;
	    /**
	     * Only the latest request made before layout is kept, because each new one overwrites it.
	     */
	    private Runnable mRunWhenReady;
	    
	    
		public NeedleView(Context context) {
			super(context);
			mNeedle = context.getResources().getDrawable(R.drawable.fm_red_needle_short);
			mNeedleHeight = mNeedle.getIntrinsicHeight();
			mNeedleWidth = mNeedle.getIntrinsicWidth();
			
		    mInterpolator = new DecelerateInterpolator(ANIMATION_DECEL_FACTOR);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			// Advances mCurPos for the current time before the bounds are built from it.
			invalidatePos();
			Rect b = new Rect(mCurPos, 0, mCurPos+mNeedleWidth, mNeedleHeight);
			mNeedle.setBounds(b);
			mNeedle.draw(canvas);
		      // Each frame posts the next one, so drawing continues until the clamp in
		      // invalidatePos snaps to the destination.
		      if (mCurPos != mDestPos) {
		            postInvalidate();
		        }

		}
		private void invalidatePos()
	    {
	        if (mCurPos != mDestPos) {
	                        
	            long now = Calendar.getInstance().getTimeInMillis();
	            // Once the duration has passed, the needle lands exactly on mDestPos even if a
	            // frame arrives late.
	            if (now > mStartTime + mAnimDur) {
	                mCurPos = mDestPos;
	            }
	            else {
	                // Example: start 0, destination 200, duration 600 and 300 ms elapsed give
	                // t=0.5; DecelerateInterpolator(1) returns 1-(1-0.5)^2 = 0.75, so mCurPos =
	                // 150.
	                float elapsed = (float)(now - mStartTime);
	                elapsed /= mAnimDur;                               
	                float pos = mInterpolator.getInterpolation(elapsed);
	                mCurPos = (int)((mDestPos - mStartPos) * pos + mStartPos);
	            }
	        }
	    }
		
		public void setFrequency(final int freq, final boolean animate)
	    {            
			// Before layout the width is 0, so getPos would give a meaningless position; the call
			// is deferred.
			if (getWidth() <= 0) {    
		        mRunWhenReady = new Runnable() {
		            public void run() {
		                setFrequency(freq, animate);
		            }
		        };   
		    }
		    else {
		        // Reset start and end parameters
	            mStartTime = Calendar.getInstance().getTimeInMillis();
		        // Starting from mCurPos lets a new request made mid-animation continue from where
		        // the needle currently is.
		        mStartPos = mCurPos;
		        mDestPos = getPos(freq);

		        if (!animate) {
		        	mCurPos = mDestPos;
		            mStartPos = mDestPos;
		            mAnimDur = 0;
		        }
		        else {
		            if (ANIMATION_BASED_SPEED) {
		                // getAnimDuration ignores the distance, so both short and long moves take
		                // 600 ms.
		                mAnimDur = getAnimDuration(Math.abs(mStartPos - mDestPos));
		            }
		            else {
		                mAnimDur = ANIMATION_MIN_SPEED;
		            }
		        }
		            
		        // start animation
		        invalidate();
		    }
	    }
		
	    private int getAnimDuration(int distance) 
	    {
	        return ANIMATION_DURATION;
	    }
	    
	    private int getPos(int freq)
	    {
	    	// Linear map in which min maps to 0 and max maps to width minus needle width, keeping
	    	// the needle inside the view. Example: min 100, max 200, p_range 400 and freq 150 give
	    	// 50*400/100 = 200.
	    	final int f_range = mSettings.getMaxFreq() - mSettings.getMinFreq();
	    	int p_range = getWidth() - mNeedleWidth;
	    	return (int)((float)(freq - mSettings.getMinFreq()) * p_range / f_range);
	    }
		
	    @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
        { 
            // Takes the full offered size whatever the measure mode.
            int width = MeasureSpec.getSize(widthMeasureSpec); 
            int height = MeasureSpec.getSize(heightMeasureSpec); 
            setMeasuredDimension(width, height); 
        } 
		
	    @Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) 
		{
		    super.onSizeChanged(w, h, oldw, oldh);            
		    // The deferred call now sees a positive width and takes the normal branch.
		    if (w > 0 && mRunWhenReady != null) {
		        mRunWhenReady.run();
		        mRunWhenReady = null;
		    }
		}
	}

	public SmallAnalogDial(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setBackgroundColor(Color.WHITE); 
		//  Add dial background and the view with frequency values
		View v = new View(context);
		v.setBackgroundResource(R.drawable.fm_preset_dial_bg_tiled);
		addView(v, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		View textView = new FrequencyTextView(context);
		
		addView(textView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
	    v = new View(context);
	    v.setBackgroundResource(R.drawable.fm_preset_dial_top_shadow);
	    // The shadow strip is only 16 px tall and sits at the top.
	    addView(v, LayoutParams.FILL_PARENT, 16);
		
	    // The needle view is added last, so it is drawn above the labels and the shadow.
	    mNeedleView = new NeedleView(context);
	    addView(mNeedleView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	}

	public SmallAnalogDial(Context context, AttributeSet attrs)
	{
		this(context,attrs, 0);
	}
	
	public SmallAnalogDial(Context context)
	{
		this(context, null);
	}

	public void setCurrentFreq(int freq) 
	{
		// Animates only when an earlier frequency above 0 was set, so the first call places the
		// needle directly.
		mNeedleView.setFrequency(freq, mCurFreq>0);
		mCurFreq = freq;
	}
}
