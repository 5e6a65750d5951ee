/*
 * Formats kHz frequencies for display and snaps them to the band's tuning grid, using step and
 * range values from FMSettings. isFreqValid accepts a frequency only when snapping leaves it
 * unchanged.
 */
package com.motorola.cmp.fm;

import android.content.Context;

public class FMUtils {
    /**
     * @param frequencyKHz eg 88050
     * @return eg "88.05"
     */
    public static String formatFrequency(Context context, int frequencyKHz) {
        // Steps under 100 kHz give two decimal digits, others one: with a 200 kHz step, 101300
        // gives 101 and 300 / 100 = 3, so "101.3".
        int divider = FMSettings.getDefaultInstance(context).getStepUnit() < 100 ?
                10 :
                100;
        int wholePart = (int)(frequencyKHz / 1000.0f);
        int fractionalPart = (frequencyKHz % 1000) / divider;

        // two fractional digits need a leading zero below 10
        return wholePart + "." + (divider == 10 && fractionalPart >= 0 && fractionalPart < 10 ? "0" : "") + fractionalPart;
    }

    public static int nearestValidFreq(Context context, int freqKhz) {
        FMSettings settings = FMSettings.getDefaultInstance(context);
        int stepUnit = settings.getStepUnit();
        int diff = (freqKhz - settings.getMinFreq()) % stepUnit;
        int fix;
        // The grid starts at the minimum frequency and half a step or more rounds up: min 87500,
        // step 200, input 88000 gives diff 100, fix 100, result 88100.
        if (diff >= stepUnit / 2) {
            fix = stepUnit - diff;
        } else {
            fix = -diff;
        }

        int result = freqKhz + fix;
        if (result > settings.getMaxFreq()) {
            result = settings.getMaxFreq();
        } else if (result < settings.getMinFreq()) {
            result = settings.getMinFreq();
        }

        return result;
    }

    public static boolean isFreqValid(Context context, int freqKHz) {
        return nearestValidFreq(context, freqKHz) == freqKHz;
    }
}
