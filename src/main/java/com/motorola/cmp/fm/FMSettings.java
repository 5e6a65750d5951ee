/*
 * Supplies the frequency range and step size in kHz for FM band numbers 0–3 through one shared
 * instance. getDefaultInstance reloads that instance's band from the saved region via
 * FMRegion.getSavedRegionBand, and the getters look the band up in static tables.
 */
package com.motorola.cmp.fm;

import android.content.Context;

import java.util.HashMap;

public class FMSettings {

    /**
     * The single shared object. A setBand by one caller is seen by all callers until the next
     * getDefaultInstance overwrites the band.
     */
    private static final FMSettings mInstance = new FMSettings();

    private int mBand = 0;

    private static final HashMap<Integer, Integer> sMinFrequencyTable = new HashMap<Integer, Integer>();

    private static final HashMap<Integer, Integer> sMaxFrequencyTable;

    private static final HashMap<Integer, Integer> sStepUnitTable;

    private FMSettings() {
    }

    // Frequencies and steps in kHz, keyed by band
    static {
        sMinFrequencyTable.put(0, 87500);
        sMinFrequencyTable.put(1, 87500);
        sMinFrequencyTable.put(2, 87500);
        sMinFrequencyTable.put(3, 76000);
        sMaxFrequencyTable = new HashMap<Integer, Integer>();
        sMaxFrequencyTable.put(0, 107900);
        sMaxFrequencyTable.put(1, 108000);
        sMaxFrequencyTable.put(2, 108000);
        sMaxFrequencyTable.put(3, 90000);
        sStepUnitTable = new HashMap<Integer, Integer>();
        sStepUnitTable.put(0, 200);
        sStepUnitTable.put(1, 100);
        sStepUnitTable.put(2, 50);
        sStepUnitTable.put(3, 100);
    }

    public static FMSettings getDefaultInstance(Context context) {
        FMSettings i = FMSettings.mInstance;
        i.setBand(FMRegion.getSavedRegionBand(context));
        return i;
    }

    public void setBand(int band) {
        this.mBand = band;
    }

    public int getMaxFreq() {
        // The band must be a key from 0 to 3, which every REGIONS entry satisfies; any other value
        // finds no entry, and unboxing the null throws NullPointerException.
        return sMaxFrequencyTable.get(this.mBand).intValue();
    }

    public int getMinFreq() {
        return sMinFrequencyTable.get(this.mBand).intValue();
    }

    public int getStepUnit() {
        return sStepUnitTable.get(this.mBand).intValue();
    }

    public int getBand() {
        return this.mBand;
    }

}
