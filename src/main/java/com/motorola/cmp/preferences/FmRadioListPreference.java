/*
 * Region picker whose entries are region names and whose values are their indexes as strings.
 * Choosing a value saves it as a user-selected region, and opening the dialog preselects the saved
 * one.
 */
package com.motorola.cmp.preferences;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.motorola.cmp.fm.FMRegion;
import com.pelvazo.fmplayer.android.R;

public class FmRadioListPreference extends ListPreference {

    public FmRadioListPreference(Context context) {
        this(context, null);
    }

    public FmRadioListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogTitle(R.string.fm_radio_pref_list_title);

        final int count = FMRegion.getRegionsCount();
        final String[] entryValues = new String[count];
        final String[] entries = new String[count];
        for (int i = 0; i < count; i++) {
            entryValues[i] = String.valueOf(i);
            entries[i] = FMRegion.getRegion(getContext(), i);
        }

        setEntryValues(entryValues);
        setEntries(entries);
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        // Integer.valueOf throws on a null or non-numeric value, after the superclass has already
        // stored it.
        int region = Integer.valueOf(value);
        FMRegion.saveCurrentRegion(getContext(), region, FMRegion.MODE_USER_SELECTED);
    }

    @Override
    protected void showDialog(Bundle state) {
        // Calls super.setValue directly so preselecting the saved index does not save it again as
        // user-selected.
        super.setValue(String.valueOf(FMRegion.getSavedRegionIndex(getContext())));
        super.showDialog(state);
    }

    public static FmRadioListPreference create(final Context context, PreferenceManager preferenceManager) {
        FmRadioListPreference result = new FmRadioListPreference(context);
        // Attaching gives the preference the manager it needs to persist values and show its
        // dialog without adding it to any screen.
        result.onAttachedToHierarchy(preferenceManager);
        return result;
    }

}
