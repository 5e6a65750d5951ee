/*
 * Shows one FM station as a card in one of three sizes chosen from its RDS data: large when both
 * the radio text and the program service name have characters, medium when only the service name
 * does, small otherwise. The parent layout holds a ViewStub per size. Each stub is inflated from a
 * subclass-supplied layout the first time that size is needed, then kept and shown or hidden as
 * the station changes. Each inflated card carries a ViewHolder in its tag, so rebinding a station
 * only sets text and visibility.
 */
package com.motorola.cmp.views.fm;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.motorola.cmp.common.AppConfigSettings;
import com.motorola.cmp.common.model.FMStation;
import com.motorola.cmp.fm.FMUtils;
import com.pelvazo.common.StringUtils;
import com.pelvazo.fmplayer.android.R;

public abstract class AbsCardView extends RelativeLayout {
    private FMStation mStation;
    private View mLargeCard;
    private View mMediumCard;
    private View mSmallCard;
    
    public AbsCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AbsCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * With a null station no card is inflated yet.
     */
    public AbsCardView(Context context, FMStation station) {
        super(context);
        init();
        if (station != null) {
            setStation(station);
        }
    }
    
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.fm_card_parent, this);
        
    }

    public void setStation(FMStation station) {
        // A null station is stored but leaves whichever card was showing untouched.
        mStation = station;
        if (mStation != null) {
            if ((mStation.rds != null) &&
                StringUtils.hasChars(mStation.rds.rt) &&
                StringUtils.hasChars(mStation.rds.ps)) {
                initLarge();
            } else if ((mStation.rds != null) && StringUtils.hasChars(mStation.rds.ps)) {
                initMedium();
            } else {
                initSmall();
            }
        }
    }

    private void initMedium() {
        // A ViewStub can inflate only once and leaves the hierarchy afterwards, so the cached
        // card, not the stub lookup, guards against a second inflation.
        if (mMediumCard == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.stub_preset_medium);
            stub.setLayoutResource(getMediumLayout());
            mMediumCard = stub.inflate();
            ViewHolder vh = new ViewHolder();
            bindViewHolder(mMediumCard, vh);
        }
        mMediumCard.setVisibility(VISIBLE);
        if (mLargeCard != null) {
            mLargeCard.setVisibility(GONE);
        }
        if (mSmallCard != null) {
            mSmallCard.setVisibility(GONE);
        }
        // The holder set in bindViewHolder, reused for every later station.
        ViewHolder h = (ViewHolder) mMediumCard.getTag();
        bindStationHolder(h, mStation);
    }

    private void initSmall() {
        if (mSmallCard == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.stub_preset_small);
            stub.setLayoutResource(getSmallLayout());
            mSmallCard = stub.inflate();
            ViewHolder vh = new ViewHolder();
            bindViewHolder(mSmallCard, vh);
        }
        mSmallCard.setVisibility(VISIBLE);
        if (mLargeCard != null) {
            mLargeCard.setVisibility(GONE);
        }
        if (mMediumCard != null) {
            mMediumCard.setVisibility(GONE);
        }
        ViewHolder h = (ViewHolder) mSmallCard.getTag();
        bindStationHolder(h, mStation);
    }

    private void initLarge() {
        if (mLargeCard == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.stub_preset_large);
            stub.setLayoutResource(getLargeLayout());
            mLargeCard = stub.inflate();
            ViewHolder vh = new ViewHolder();
            bindViewHolder(mLargeCard, vh);
        }
        mLargeCard.setVisibility(VISIBLE);
        if (mSmallCard != null) {
            mSmallCard.setVisibility(GONE);
        }
        if (mMediumCard != null) {
            mMediumCard.setVisibility(GONE);
        }
        ViewHolder h = (ViewHolder) mLargeCard.getTag();
        bindStationHolder(h, mStation);
    }

    /**
     * Lookups for views a layout omits give null; the text and stereo views tolerate that, but
     * freq is used unchecked, so every size layout needs fm_card_freq.
     */
    private void bindViewHolder(View v, ViewHolder h) {
        h.freq = (TextView) v.findViewById(R.id.fm_card_freq);
        h.preset = (TextView) v.findViewById(R.id.fm_card_preset);
        h.stereo_indicator = v.findViewById(R.id.fm_card_stereo);
        h.rds_ps = (TextView) v.findViewById(R.id.fm_card_rds_ps);
        h.rds_rt = (TextView) v.findViewById(R.id.fm_card_rds_rt);
        v.setTag(h);
    }

    private void bindStationHolder(ViewHolder h, FMStation fm) {
        h.freq.setText(FMUtils.formatFrequency(getContext(), fm.freq));
        if (AppConfigSettings.hardcodeFMRadioFont()) {
            h.freq.setTypeface(Typeface.createFromFile("/system/fonts/DroidSans.ttf"));
        }
        setupTextView(h.preset, String.valueOf(fm.preset_slot));
        if (h.stereo_indicator != null) {
            // INVISIBLE rather than GONE keeps the indicator's space, so the layout does not shift
            // between mono and stereo stations.
            h.stereo_indicator.setVisibility(fm.isStereo ? VISIBLE : INVISIBLE);
        }
        if (fm.rds != null) {
            setupTextView(h.rds_ps, fm.rds.ps);
            setupTextView(h.rds_rt, fm.rds.rt);
        }
    }

    /**
     * Empty or missing text is written as "" so a reused card does not keep the previous station's
     * text.
     */
    private static void setupTextView(TextView tv, String s) {
        if (tv != null) {
            if (StringUtils.hasChars(s)) {
                tv.setText(s);
            } else {
                tv.setText("");
            }
        }
    }
        
    private class ViewHolder {
        public TextView freq;
        public TextView preset;
        public View stereo_indicator;
        public TextView rds_ps;
        public TextView rds_rt;
    }

    /**
     * Each returns the layout resource that fills the matching ViewStub; it is read once per size,
     * on first use.
     */
    protected abstract int getLargeLayout();

    protected abstract int getSmallLayout();

    protected abstract int getMediumLayout();

}
