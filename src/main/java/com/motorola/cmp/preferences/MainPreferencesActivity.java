/*
 * Settings screen backed by the shared preferences file PREFS_NAME. It shows the FM region entry
 * only for internal FM, and while resumed keeps that entry's summary set to the saved region name
 * by listening for region preference changes. setupDefaults writes default values without the
 * screen being open.
 */
package com.motorola.cmp.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.motorola.cmp.common.AppConfigSettings;
import com.motorola.cmp.common.FMType;
import com.motorola.cmp.fm.FMRegion;
import com.pelvazo.fmplayer.android.R;

public class MainPreferencesActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    /**
     * Name of the shared preferences used
     */
    public static final   String  PREFS_NAME             = "PelvaZoPrefsFile";

    public static final   String  PREFS_HEADPHONE_ENABLED = "headphone_button";

    public static final   String  PREFS_FM_AUDIO_VOLUME = "fm_audio_volume";


    private FmRadioDialogPreference mFmRadioDialogPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Load the preferences from an XML resource
        final PreferenceManager preferenceManager = getPreferenceManager();
        // Must run before addPreferencesFromResource so the XML preferences read and write this
        // file rather than the default one.
        preferenceManager.setSharedPreferencesName(PREFS_NAME);

        addPreferencesFromResource(R.xml.preferences_blur);
        mFmRadioDialogPref = (FmRadioDialogPreference) getPreferenceScreen().findPreference("fm_radio_dlg_pref");
        if (AppConfigSettings.FM_TYPE != FMType.INTERNAL_FM) {
            // The removed preference object stays in mFmRadioDialogPref, so the summary updates in
            // onResume still act on it.
            getPreferenceScreen().removePreference(mFmRadioDialogPref);
        }
    }


    @Override
    protected void onPause() {
    	super.onPause();
        // Paired with the registration in onResume, so the listener is active only while the
        // screen is in front.
        FMRegion.unregisterListener(this, mFmRadioRegionSettingsChangedListener);
    }


    @Override
    protected void onResume() {
        super.onResume();
        FMRegion.registerListener(this, mFmRadioRegionSettingsChangedListener);
        invalidateFmRadioSummary();

    }
    
    /**
     * Kept in a field so the same instance can be unregistered. It refreshes on every key
     * reported, without checking which one changed.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mFmRadioRegionSettingsChangedListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            invalidateFmRadioSummary();
        }
    };



    public static void setupDefaults(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(MainPreferencesActivity.PREFS_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();

        // setup default prefs values
        editor.putBoolean(MainPreferencesActivity.PREFS_HEADPHONE_ENABLED, true);
        // Runs on every call, so a previously stored false is replaced with true; commit writes
        // synchronously.
        editor.commit();
    }

    private void invalidateFmRadioSummary() {
        mFmRadioDialogPref.setSummary(FMRegion.getSavedRegion(this));
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Accepts every change as given.
        return true;
    }
}
