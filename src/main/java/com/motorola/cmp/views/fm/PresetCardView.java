/*
 * Supplies the fm_preset large, small and medium layouts to AbsCardView, which picks one by the
 * station's RDS data; the constructors only forward.
 */
package com.motorola.cmp.views.fm;

import android.content.Context;
import android.util.AttributeSet;

import com.motorola.cmp.common.model.FMStation;
import com.pelvazo.fmplayer.android.R;

public class PresetCardView extends AbsCardView {

    public PresetCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PresetCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PresetCardView(Context context, FMStation station) {
        super(context, station);
    }

    /**
     * Each layout is read once, when AbsCardView first inflates that size.
     */
    @Override
    protected int getLargeLayout() {
        return R.layout.fm_preset_large;
    }

    @Override
    protected int getSmallLayout() {
        return R.layout.fm_preset_small;
    }
    
    @Override
    protected int getMediumLayout() {
        return R.layout.fm_preset_medium;
    }
}
