/*
 * Shows a confirmation dialog whose message names an FM region. Confirming opens a region list
 * from FmRadioListPreference, and a pick there rewrites the message with the chosen region's name.
 */
package com.motorola.cmp.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;

import com.motorola.cmp.fm.FMRegion;
import com.pelvazo.fmplayer.android.R;

public class FmRadioDialogPreference extends DialogPreference {

    private FmRadioListPreference mFMRadioListPreference;

    public FmRadioDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateDialogMessage();
    }

    public FmRadioDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateDialogMessage();
    }

    /**
     * Fills the "%1" placeholder with the saved region name, so the message is already set when
     * the dialog first opens.
     */
    private void updateDialogMessage() {
        final String text = getContext().getString(R.string.fm_radio_pref_dlg_text);
        String finalText = text.replace("%1", FMRegion.getSavedRegion(getContext()));
        setDialogMessage(finalText);
    }

    private void setDialogMessageRegion(final String regionIndex) {
        final String text = getContext().getString(R.string.fm_radio_pref_dlg_text);
        // regionIndex is a list entry value, a decimal region index, which FMRegion maps to a
        // string resource; a non-numeric value would throw NumberFormatException.
        final String region = getContext().getString(FMRegion.getRegionResId(Integer.parseInt(regionIndex)));
        String finalText = text.replace("%1", region);
        setDialogMessage(finalText);
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // A new list preference is made on each confirmation and attached to this preference
            // manager so it can persist its value.
            mFMRadioListPreference = FmRadioListPreference.create(getContext(), getPreferenceManager());
            mFMRadioListPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    setDialogMessageRegion((String) newValue);
                    // Returning true lets the list store the value, and its setValue saves the
                    // region.
                    return true;
                }
            });
            mFMRadioListPreference.showDialog(null);
        }
    }

}
