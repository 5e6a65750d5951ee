/*
 * Gallery that shrinks and lowers children by their distance from its center, so the centered
 * preset looks largest, and that holds back layout passes while a finger is down.
 */
package com.motorola.cmp.views.fm;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Gallery that makes the center image bigger
 *
 */
public class PresetsGallery extends Gallery {
    /**
     * Distance in pixels from the center at which a child reaches MIN_SCALE and the full 10 px
     * drop.
     */
    private static final int OFFSET_MAX = 160;
    private static final float MIN_SCALE = .85f;
    
    private boolean mCurPressed;
    
    public PresetsGallery(Context context) {
        super(context);
        init();
    }

    public PresetsGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PresetsGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return super.generateLayoutParams(attrs);
    }

    private void init() {
        mCurPressed = false;
        
        
        // Selection callbacks wait until a fling settles instead of firing for every item passed.
        setCallbackDuringFling(false);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pressed state spans from ACTION_DOWN to ACTION_UP or ACTION_CANCEL and gates
        // requestLayout below.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mCurPressed = true;
        } else if ((event.getAction() == MotionEvent.ACTION_UP) ||
                (event.getAction() == MotionEvent.ACTION_CANCEL) ){
            mCurPressed = false;
        }
        
        return super.onTouchEvent(event);
    }
    
    // layout requests are skipped while the gallery is pressed
    @Override
    public void requestLayout() {
        if (!mCurPressed) {
            super.requestLayout();
        } else {
            Log.e("PresetGallery", "Skipping requestLayout()");
        }
    }
    
    @Override
    protected boolean getChildStaticTransformation(View child, Transformation transformation) {

        final int gallerycent = getWidth() / 2;
        
        final int viewleft = child.getLeft();
        final int viewright = child.getRight();
        
        final int viewcent = (viewleft + viewright) / 2;
        
        // distance of the child's center from the gallery's center
        final int offset = Math.abs(viewcent - gallerycent);
        // Float copy so the scale and drop below use float division, not integer division.
        final float abs_offset = offset;
        
        // reset the transformation matrix to unity
        transformation.clear();
        final int px = child.getWidth() / 2;
        final int py = child.getHeight() / 2;
        
        if (offset < OFFSET_MAX) {
            // Linear from 1 at the center to MIN_SCALE at OFFSET_MAX; for offset 80, s = 1 - 0.15
            // * 80 / 160 = 0.925 and y = round(5.0) = 5.
            final float s = (1 - (1 - MIN_SCALE) * abs_offset / OFFSET_MAX);
            final int y = Math.round(10 * abs_offset / OFFSET_MAX);
            
            transformation.getMatrix().setScale(s, s, px, py);
            transformation.getMatrix().postTranslate(0, y);
        } else {
            transformation.getMatrix().setScale(MIN_SCALE, MIN_SCALE, px, py);
            transformation.getMatrix().postTranslate(0, 10);
        }
        
        // Returning true tells the Gallery to apply the transformation.
        return true;
    }
}
