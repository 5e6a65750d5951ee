/*
 * Turns horizontal drags and flings into an integer offset that subclasses draw from. Each scroll
 * distance from the GestureDetector is added to the offset directly. Flings and programmatic moves
 * instead go through an inner runnable that advances a Scroller once per posted frame and passes
 * each frame's change through setOffset, so an override sees every step and can end the motion by
 * returning false. Subclasses are told when movement starts, when the finger lifts or the gesture
 * is canceled, and when a fling or animation ends.
 */
package com.motorola.cmp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

public abstract class FlingView extends View {
    private GestureDetector mGestureDetector;
    private FlingRunnable mFlinger;
    private int mOffset;
    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {
        public boolean onDown(MotionEvent e) {
            // Kill any existing fling/scroll
            mFlinger.stop(false);
            return true;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            // A rightward fling (positive velocity) lowers the offset, matching the direction of a
            // rightward drag.
            mFlinger.startUsingVelocity((int) velocityX);
            onMovementStarted();
            return true;
        }

        public void onLongPress(MotionEvent e) {
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            onMovementStarted();
            // distanceX is the previous x minus the current x, so dragging left 10 px raises the
            // offset by 10.
            moveOffsetBy((int)distanceX);
            return true;
        }

        public void onShowPress(MotionEvent e) {
        }

        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    };
    
    public FlingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public FlingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FlingView(Context context) {
        super(context);
        init();
    }

    private void init() {
        mGestureDetector = new GestureDetector(getContext(), mGestureListener);
        mFlinger = new FlingRunnable();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // onUp and onCancel run before the detector sees the event, so if the release becomes a
        // fling, the fling started afterwards replaces whatever onUp began.
        if (action == MotionEvent.ACTION_UP) {
            onUp();
        } else if (action == MotionEvent.ACTION_CANCEL) {
            onCancel();
        }
        
        return mGestureDetector.onTouchEvent(event);
    }
    
    public int getOffset() {
        return mOffset;
    }
    
    /**
     * Always accepts the offset here; an override that returns false ends a running fling or
     * animation in run().
     */
    protected boolean setOffset(int offset) {
        mOffset = offset;
        invalidate();
        return true;
    }
    
    private boolean moveOffsetBy(int delta) {
        return setOffset(mOffset + delta);
    }
    
    public boolean isFlinging() {
        return !mFlinger.mScroller.isFinished();
    }
    
    /**
     * animate mOffset by this delta
     */
    public void animateOffsetBy(int delta, int duration) {
        mFlinger.startUsingDistance(delta, duration);
        onMovementStarted();
    }
    
    /**
     * Calls onFlingFinished(boolean) with reallyFinished=true when the fling 
     * is done. 
     */
    public abstract void onFlingFinished(boolean reallyFinished);
    
    /**
     * called when user releases finger.
     */
    public abstract void onUp();
    
    /**
     * canceled
     */
    public abstract void onCancel();
    
    public abstract void onMovementStarted();
    
    private class FlingRunnable implements Runnable {
        private Scroller mScroller;

        private int mLastFlingX;

        public FlingRunnable() {
            mScroller = new Scroller(getContext());
        }

        private void startCommon() {
            // Remove any pending flings
            removeCallbacks(this);
        }

        public void startUsingVelocity(int initialVelocity) {
            if (initialVelocity == 0) return;

            startCommon();
            
            // Scroller.fling keeps x between 0 and Integer.MAX_VALUE, so a negative-velocity fling
            // starts at the top of that range and a positive one at 0.
            int initialX = initialVelocity < 0 ? Integer.MAX_VALUE : 0;
            mLastFlingX = initialX;
            mScroller.fling(initialX, 0, initialVelocity, 0, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
   
            post(this);
        }
        
        public void startUsingDistance(int distance, int duration) {
            if (distance == 0) return;

            startCommon();

            mLastFlingX = 0;
            // x runs from 0 to -distance and run() applies mLastFlingX - x, so the steps sum to
            // the distance: for 100, 0 - (-100) = 100.
            mScroller.startScroll(0, 0, -distance, 0, duration);
            post(this);
        }
        
        public void stop(boolean reallyFinished) {
            removeCallbacks(this);
            endFling(reallyFinished);
        }
        
        private void endFling(boolean reallyFinished) {
            mScroller.forceFinished(true);
            FlingView.this.onFlingFinished(reallyFinished);
        }

        public void run() {
            Scroller scroller = mScroller;

            boolean more = scroller.computeScrollOffset();
            int x = scroller.getCurrX();

            // Flip sign to convert finger direction to offset direction
            int delta = mLastFlingX - x;

            // Pretend that each frame of a fling scroll is a touch scroll
            if (more && moveOffsetBy(delta)) { 
                // Keep going if there's more left to scroll,
                // and we were able to scroll it
                more = true;
            } else {
                // Done with the fling.
                more = false;
            }

            // Keep on drawin'
            if (more) {
                // Each frame applies only the change since the previous one, so the x just used
                // must be remembered.
                mLastFlingX = x;
                FlingView.this.post(this);
            } else {
                // Reached when the Scroller has finished or setOffset refused the step.
                endFling(true);
            }
        }
    };
}
