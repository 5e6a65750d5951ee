/*
 * Robolectric tests of the rules under the player: the region index picked from the phone's
 * country or locale, and its fallback; frequency formatting, snapping and validity per band; and
 * the FMPresets store with its cache file.
 */
package com.motorola.cmp.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.motorola.cmp.common.model.FMStation;
import com.pelvazo.fmplayer.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Locale;

/** The band, region and preset rules that the player rests on. */
@RunWith(RobolectricTestRunner.class)
public class FMRulesTest {

    /**
     * The same application object for every helper call, so all saved preferences land in one
     * place.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Saves the region as chosen by the user, which the FM helpers then read for band, range and
     * step.
     */
    private void region(int index) {
        FMRegion.saveCurrentRegion(app, index, FMRegion.MODE_USER_SELECTED);
    }

    @Test
    public void regionFollowsTheCountryAndFallsBackOutOfRange() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A fresh application has no region saved.
        assertFalse(FMRegion.isRegionSet(app));

        // GSM phones go by the network country: "de" gives 8 and an unknown country gives -1.
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(tm).setNetworkCountryIso("de");
        assertEquals(8, FMRegion.getRegionIndexByLocation(app));
        shadowOf(tm).setNetworkCountryIso("zz");
        assertEquals(-1, FMRegion.getRegionIndexByLocation(app));

        // CDMA phones go by the locale's country
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        // The default locale is JVM-wide, so it is set back to US right after.
        Locale.setDefault(Locale.JAPAN);
        assertEquals(3, FMRegion.getRegionIndexByLocation(app));
        Locale.setDefault(Locale.US);
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        // With no phone type the test expects 0, although the locale is US.
        assertEquals(0, FMRegion.getRegionIndexByLocation(app));

        // -1 is outside 0 to 16, and is saved anyway; reading it back gives the Africa name and
        // band 1, while isRegionSet still reports a region.
        region(-1);
        assertTrue(FMRegion.isRegionSet(app));
        assertEquals(app.getString(R.string.fm_radio_region_africa), FMRegion.getSavedRegion(app));
        assertEquals(1, FMRegion.getSavedRegionBand(app));
        // 17 regions, so the valid indexes are 0 to 16.
        assertEquals(17, FMRegion.getRegionsCount());
    }

    @Test
    public void frequenciesAreFormattedAndSnappedPerBand() {
        region(16); // USA, band 0: 87.5 to 107.9 MHz in 200 kHz steps
        assertEquals("88.1", FMUtils.formatFrequency(app, 88100));
        // Worked snap on the 200 kHz grid from 87500: 88050 is 50 from 88100 and 150 from 87900,
        // so 88100; 87950 goes down to 87900, and 108000 above the top clamps to 107900.
        assertEquals(88100, FMUtils.nearestValidFreq(app, 88050));
        assertEquals(87900, FMUtils.nearestValidFreq(app, 87950));
        assertEquals(107900, FMUtils.nearestValidFreq(app, 108000));
        // 88000 lies between the grid points 87900 and 88100, so it is not valid.
        assertFalse(FMUtils.isFreqValid(app, 88000));

        region(8); // Germany, band 2: 50 kHz steps, two decimals
        assertEquals("88.05", FMUtils.formatFrequency(app, 88050));
        // Band 2 keeps two decimals even for whole megahertz.
        assertEquals("100.00", FMUtils.formatFrequency(app, 100000));
        assertTrue(FMUtils.isFreqValid(app, 88050));

        region(3); // Japan, band 3: 76 to 90 MHz
        // getDefaultInstance reads the region saved just before, so it must come after region(3).
        FMSettings japan = FMSettings.getDefaultInstance(app);
        assertEquals(3, japan.getBand());
        assertEquals(76000, japan.getMinFreq());
        assertEquals(90000, japan.getMaxFreq());
        assertEquals(100, japan.getStepUnit());
        // 70000 is below the 76000 minimum and clamps up to it.
        assertEquals(76000, FMUtils.nearestValidFreq(app, 70000));
    }

    @Test
    public void presetsAreCountedSavedAndReadBack() {
        // Clears the singleton so the store is read afresh for this test.
        ReflectionHelpers.setStaticField(FMPresets.class, "mPresets", null);
        FMPresets presets = FMPresets.getInstance(app);
        // An empty store answers null, not an empty array.
        assertNull(presets.getAll());

        FMStation station = new FMStation(98300);
        station.rds.ps = "JAZZ FM";
        // The returned station's preset_slot is one above the index: index 3 gives slot 4.
        assertEquals(4, presets.put(3, station).preset_slot);
        presets.put(0, new FMStation(101500));
        // A second put at index 0 replaces the first, so the count is 2 (indexes 0 and 3) and
        // index 0 holds 88000.
        presets.put(0, new FMStation(88000));
        assertEquals(2, presets.getCount());
        assertEquals(88000, presets.getAll()[0].freq);
        // Nothing is stored at index 10, so get answers null.
        assertNull(presets.get(10));

        presets.delete(0);
        // The second delete of index 0 finds nothing there, so the count stays at 1.
        presets.delete(0);
        assertEquals(1, presets.getCount());
        assertTrue(new File(app.getCacheDir(), "fm_presets").exists());

        // read back from the cache file, without the RDS texts
        ReflectionHelpers.setStaticField(FMPresets.class, "mPresets", null);
        FMPresets readBack = FMPresets.getInstance(app);
        assertEquals(1, readBack.getCount());
        assertEquals(98300, readBack.get(3).freq);
        assertNull(readBack.get(3).rds.ps);
        readBack.clearPresets();
        assertEquals(0, readBack.getCount());
    }
}
