/*
 * Draws a horizontal FM tuning dial whose FlingView offset maps linearly to frequency: each
 * background tile's width covers mKhzPerTile units above the settings' minimum. Drawing builds a
 * wide tiled background bitmap on demand and copies the slice for the current offset. It then
 * stamps frequency labels every 500 units from pre-rendered digit bitmaps and puts the needle in
 * the middle, so the frequency under the needle is the one at the current offset. setFrequency
 * either animates the offset or defers it to the next draw. When a drag, fling or animation ends,
 * the dial slides to the nearest valid frequency and reports itself tuned to the listener.
 */
package com.motorola.cmp.views.fm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.util.Log;

import com.motorola.cmp.common.AppConfigSettings;
import com.motorola.cmp.fm.FMSettings;
import com.motorola.cmp.fm.FMUtils;
import com.motorola.cmp.views.FlingView;
import com.pelvazo.fmplayer.android.R;

public class ScrollableDialView extends FlingView {
    private static final int TEXT_INCREMENTS = 500;
    
    private static final int TEXT_SIZE = 65;

    public static final int ANIMATION_DURATION_NONE = 0;
    public static final int ANIMATION_DURATION_STICK = 400;
    public static final int ANIMATION_DURATION_SEEK = 900;
    
    private static final int KHZ_PER_TILE = 50;
    
    private FMSettings mSettings;
    private Bitmap mBigBm;
    private ShapeDrawable mTileDrawable;
    private int mTileWidth;
    /**
     * Offset of the maximum frequency, set in setupTileBitmap and used by setOffset as the upper
     * clamp.
     */
    private int mMaxOffset;
    //starting frequency we will draw text for
    private int mStartFreq;
    /**
     * Frequency at the current offset, snapped to a valid one; this is what the listener receives.
     */
    private int mFreq;
    private Drawable mNeedle;
    private Bitmap[] mNumbers = new Bitmap[10];
    private Bitmap mDot;
    private int mTxtHeight;
    private int mTxtMaxWidth;
    /**
     * Last frequency asked for or settled on, used to skip repeat requests in setFrequency.
     */
    private int mCurFreq;
    private int mKhzPerTile;
    private int mPostedFreq;
    private boolean mTunePosted = false;
    private boolean mAnimActive = false;
    /**
     * False from the start of any movement until slideToNearest finds the offset already on its
     * target, or until a deferred tune is set.
     */
    private boolean mIsTuned;
    
    public interface OnTuneChangedListener {
        void onTuneChanged(boolean isTuned, int freq);
    };
    
    private OnTuneChangedListener mListener;
    
    public ScrollableDialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mNeedle = context.getResources().getDrawable(R.drawable.fm_red_needle_tall);
        mSettings = FMSettings.getDefaultInstance(getContext());
        
        //halve the kHz per tile on higher density
        if (context.getResources().getDisplayMetrics().density > 1.0f) {
            // 25 per tile then, so a given frequency span takes twice as many tiles.
            mKhzPerTile = KHZ_PER_TILE / 2;
        } else {
            mKhzPerTile = KHZ_PER_TILE;
        }
    }

    public ScrollableDialView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollableDialView(Context context) {
        this(context, null, 0);
    }
    
    public void setOnTuneChangedListener(OnTuneChangedListener l) {
        mListener = l;
    }
    
    private void notifyListener() {
        if (mListener != null) {
            mListener.onTuneChanged(mIsTuned, mFreq);    
        }
    }
    
    @Override
    public boolean isOpaque() {
        // reported as not opaque while an animation is running
        return !mAnimActive;
    }
    
    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        mAnimActive = false;
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        mAnimActive = true;
    }

    public void setFrequency(int freq, int dur) {
        if (!FMUtils.isFreqValid(getContext(), freq)) {
            // Out-of-range requests snap to the nearest valid frequency before comparing with
            // mCurFreq.
            freq = FMUtils.nearestValidFreq(getContext(), freq);
        }

        //no need to animate if same
        if (mCurFreq != freq) {
            
            mCurFreq = freq;
            
            //no width available, anim invalid. Post it for later.
            if (getWidth() <= 0) {
                dur = 0;
            }
            
            if (dur > 0) {
                // animateOffsetBy marks the dial untuned; when the animation ends,
                // onFlingFinished(true) runs slideToNearest, which marks it tuned once no distance
                // is left.
                animateToFreq(freq, dur);
            } else {
                //tune posted when on draw
                mTunePosted = true;
                mPostedFreq = freq;
                // This path does not call the listener; mFreq changes only when onDraw applies the
                // posted offset.
                mIsTuned = true;
                invalidate();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ensureBigDrawable();
        // Applied here, after ensureBigDrawable, because getXforFreq needs mTileWidth from the
        // decoded tile bitmap.
        if (mTunePosted) {
            // Goes straight to FlingView.setOffset, so no clamping or listener call happens here.
            super.setOffset(getXforFreq(mPostedFreq));
            mFreq = mPostedFreq;
            mTunePosted = false;
            mPostedFreq = 0;
        }
        drawTicks(canvas);
        drawText(canvas);
        drawNeedle(canvas);
    }
    
    /**
     * crops the sub-bitmap needed from mBigBm
     */
    private void drawTicks(Canvas canvas) {
        // The background repeats every tile and the big bitmap is one tile wider than the view, so
        // shifting the source window by the offset's remainder looks like shifting by the whole
        // offset; with a 40 px tile and offset 130 the window starts at x 10.
        final int left = Math.abs(getOffset() % mTileWidth);
        Rect src = new Rect(left, 0, getWidth() + left, getHeight());
        Rect dst = new Rect(0, 0, getWidth(), getHeight());
        
        canvas.drawBitmap(mBigBm, src, dst, null);
    }
    
    private void drawText(Canvas canvas) {
        ensureDigitBitmaps();
        
        boolean last_res = false;
        // Labels left of the view return false and the loop goes on; the first miss after a hit
        // means the rest lie past the right edge.
        for (int freq=mStartFreq; freq<=mSettings.getMaxFreq()+(TEXT_INCREMENTS*2); freq += TEXT_INCREMENTS) {
            boolean res = drawTextForFreq(canvas, freq);
            if (last_res && !res) {
                //if last drawing succeeded and this one did not succeed,
                //this is the last drawing we need to do
                break;
            } else {
                last_res = res;
            }
        }
    }
    
    private void drawNeedle(Canvas canvas) {
        final int width = mNeedle.getIntrinsicWidth();
        final int height = mNeedle.getIntrinsicHeight();
        int left = (getWidth()-width)/2 + 1;
        int top = (getHeight()-height)/2;
        mNeedle.setBounds(left, top, left+width, top+height);
        mNeedle.draw(canvas);
        
    }
    
    private void ensureBigDrawable() {
        if (mTileDrawable == null) {
            setupTileBitmap();
        }
        // Runs on the first draw and again after onSizeChanged clears mBigBm; since mTileDrawable
        // is dropped once painted, setupTileBitmap also runs again and recomputes mTileWidth and
        // mMaxOffset.
        if (mBigBm == null) {
            //make it 1 extra tile's worth wider
            Bitmap b = Bitmap.createBitmap(
                    getWidth() + mTileWidth, getHeight(), 
                    Bitmap.Config.RGB_565);
            Canvas c = new Canvas(b);
            Rect r = new Rect(0, 0, b.getWidth(), b.getHeight());
            mTileDrawable.setBounds(r);
            mTileDrawable.draw(c);
            
            mBigBm = b;
            mTileDrawable = null;
        }
    }
    
    private void ensureDigitBitmaps() {
        // mDot is set last, so it marks that the text metrics, mStartFreq and all digit bitmaps
        // are ready.
        if (mDot == null) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            if(AppConfigSettings.hardcodeFMRadioFont()) {
                p.setTypeface(Typeface.createFromFile("/system/fonts/DroidSans.ttf"));
            }
            // 65 scaled by display density and rounded, e.g. 97.5 + 0.5 gives 98 at density 1.5.
            p.setTextSize((int) (TEXT_SIZE * getResources().getDisplayMetrics().density + 0.5f));
            p.setTextAlign(Paint.Align.LEFT);
            p.setColor(Color.parseColor("#FF2A2A2A"));
            
            //setup height
            Rect t_size = new Rect();
            p.getTextBounds("888.8", 0, 5, t_size);
            //+1 since getTextBounds returns only glyph size,
            //and the pixels drawn are inclusive in both bounds.
            mTxtHeight = t_size.height()+1;
            
            mTxtMaxWidth = t_size.width();
            
            //round the minimum frequency down to a whole 1000
            mStartFreq = (int)(mSettings.getMinFreq() / 1000.0f) * 1000;
        
            // Only digits and the dot have bitmaps, so drawTextForFreq and getNumberWidth index
            // mNumbers by c - '0' and expect formatFrequency to produce nothing else.
            for (int c=0; c<10; c++) {
                mNumbers[c] = getLetter((char)('0' + c), p, mTxtHeight);
            }
            mDot = getLetter('.', p, mTxtHeight);    
        }
    }
    
    /**
     * Creates a bitmap with the given letter, as wide as the letter's
     * text width and with the given height.
     */
    private static Bitmap getLetter(char c, Paint p, int height) {
        float w[] = new float[1];
        p.getTextWidths(String.valueOf(c), w);

        // Width is the advance width truncated to whole pixels; all letters share one height so
        // they line up side by side.
        Bitmap b = Bitmap.createBitmap((int)w[0], height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(b);
        //the -1 accounts for y starting at 0 and 0,0 being
        //top left of canvas
        canvas.drawText(String.valueOf(c), 0, height-1, p);
        return b;
    }
    
    private void setupTileBitmap() {
        Bitmap b = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.fm_tuner_dial_bg);
        // mTileWidth must be set before getXforFreq is used below, which multiplies by it.
        mTileWidth = b.getWidth();
        
        //setup max offset
        mMaxOffset = getXforFreq(mSettings.getMaxFreq());
        
        ShapeDrawable shapeDrawable = new ShapeDrawable();

        BitmapShader bitmapShader = new BitmapShader(b, 
                Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        shapeDrawable.getPaint().setShader(bitmapShader);
        mTileDrawable = shapeDrawable;
    }
    
    /**
     * returns false if offset could not be achieved because out of bounds
     */
    @Override
    protected boolean setOffset(int offset) {
        boolean ret;
        // Out-of-range offsets are pinned to the nearest bound and false is returned, which makes
        // FlingView's frame loop end a fling or animation there.
        if (offset <= 0) {
            offset = 0;
            super.setOffset(offset);
            ret = false;
        } else if (offset >= mMaxOffset) {
            offset = mMaxOffset;
            super.setOffset(offset);
            ret = false;
        } else {
            ret = super.setOffset(offset);
        }
        
        int old_freq = mFreq;
        // Computed from the clamped offset, so an offset of -20 reports the minimum frequency.
        mFreq = FMUtils.nearestValidFreq(getContext(), getFreqForX(offset));
        if (mFreq != old_freq) {
            notifyListener();
        }
        
        return ret;
    }
    
    private void slideToNearest() {
        // If the offset already sits on this frequency's position the dial is tuned now; otherwise
        // the animation's end calls back here through onFlingFinished(true).
        int freq = FMUtils.nearestValidFreq(getContext(), getFreqForX(getOffset()));
        
        if (!animateToFreq(freq, ANIMATION_DURATION_STICK)) {
            //not animated, freq is truly tuned
            mIsTuned = true;
            mCurFreq = freq;
            notifyListener();
        }
        
    }
    
    /**
     * Returns true if animation was successfully posted.
     * 
     */
    private boolean animateToFreq(int freq, int dur) {
        int target = getXforFreq(freq);
        int distance = target - getOffset();
        if (distance != 0) {
            animateOffsetBy(distance, dur);
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    public void onFlingFinished(boolean reallyFinish) {
        // False comes from a touch-down stopping a fling, where the finger is still down and
        // snapping waits for onUp.
        if (reallyFinish) {
            slideToNearest();
        }
    }
    
    @Override
    public void onCancel() {
        // While a fling is running, its end triggers the snap through onFlingFinished instead.
        if (!isFlinging()) {
            slideToNearest();
        }
    }
    
    @Override
    public void onUp() {
        if (!isFlinging()) {
            slideToNearest();
        }
    }
    
    @Override
    public void onMovementStarted() {
        mIsTuned = false;
    }
    
    /**
     * Draws the text for given frequency, if possible (i.e. if within frame)
     * 
     * if the frequency was NOT drawn due to being out of borders, return false
     */
    private boolean drawTextForFreq(Canvas canvas, int freq) {
        // Places the label's center at its frequency's dial position relative to the view's
        // middle; with width 480 and offset 800, a frequency at x 1000 is centered at 440.
        int x = getXforFreq(freq) + getWidth() / 2 - getOffset();
        
        // Drawn if the center is within half the widest label of either edge, so partly visible
        // labels still appear.
        if ((x >= 0-mTxtMaxWidth/2) && (x <= getWidth() + mTxtMaxWidth/2)) {
            String num = FMUtils.formatFrequency(getContext(), freq);
            x -= getNumberWidth(num) / 2;
            for (char c : num.toCharArray()) {
                if (c == '.') {
                    x = drawNumber(canvas, mDot, x);
                } else {
                    x = drawNumber(canvas, mNumbers[c - '0'], x);
                }
            }
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * returns number's width, as drawn with drawNumber(). 
     */
    private int getNumberWidth(String num) {
        int x = 0;
        for (char c : num.toCharArray()) {
            if (c == '.') {
                x += mDot.getWidth();
            } else {
                x += mNumbers[c - '0'].getWidth();
            }
        }
        return x;
    }
    
    /**
     * Returns the next character's x position
     */
    private int drawNumber(Canvas canvas, Bitmap b, int left) {
        final int top = (getHeight() - mTxtHeight) / 2;
        Log.e("FMText", "v.h = "+getHeight() + ", mTxtHeight = "+mTxtHeight+", b.h = "+b.getHeight());
        
        Rect src = new Rect(0, 0, b.getWidth(), b.getHeight());
        Rect dest = new Rect(left, top, b.getWidth() + left, b.getHeight() + top);

        canvas.drawBitmap(b, src, dest, null);
        return b.getWidth() + left;
    }

    private int getXforFreq(int freq) {
        int delta = freq - mSettings.getMinFreq();
        // Integer division rounds positions down to whole tiles. For example, with 50 per tile,
        // a 40 px tile and delta 120: 2 tiles, so 80 px.
        return delta / mKhzPerTile * mTileWidth;
    }

    private int getFreqForX(int x) {
        // Multiplying before dividing keeps sub-tile precision: with 25 per tile and a 40 px tile,
        // x 130 gives 25 * 130 / 40 = 81 above the minimum. This relies on mTileWidth from the
        // first draw.
        return (mKhzPerTile * (x) / mTileWidth) + mSettings.getMinFreq();
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The background bitmap depends on the view size, so it is rebuilt on the next draw.
        mBigBm = null;
    }
}
