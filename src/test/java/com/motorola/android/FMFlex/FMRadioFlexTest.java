/*
 * Checks that FMRadioFlex takes typed settings from a key=value overlay file named by a system
 * property, and falls back to defaults for missing or malformed keys.
 */
package com.motorola.android.FMFlex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.motorola.android.customization.OverlayHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class FMRadioFlexTest {

    @Test
    public void typedValuesComeFromTheOverlayWhenTheDatabaseIsCreated() throws Exception {
        // The overlay holds one key=value per line: a boolean, two ints (one malformed), a string
        // and a float.
        File overlay = File.createTempFile("overlay", ".txt");
        try (FileWriter out = new FileWriter(overlay)) {
            out.write("rds_enabled=TRUE\nmax_volume=15\nregion=Europe\ngain=1.5\nbad_int=x\n");
        }
        // The property must be set before getInstance, because the values are read when the
        // database is created.
        System.setProperty(OverlayHelper.PROPERTY_OVERLAY_FILE, overlay.getPath());

        FMRadioFlex.getInstance(RuntimeEnvironment.getApplication());

        assertTrue(FMRadioFlex.getBooleanValue("rds_enabled"));
        assertEquals(15, FMRadioFlex.getIntValue("max_volume"));
        assertEquals("Europe", FMRadioFlex.getStringValue("region"));
        // The float comparison uses a delta of 0, so the parsed value must be exactly 1.5f.
        assertEquals(1.5f, FMRadioFlex.getFloatValue("gain"), 0f);
        // missing or malformed values read as their defaults
        assertEquals(0, FMRadioFlex.getIntValue("bad_int"));
        // Defaults for absent keys are false, 0f and null, as the next asserts expect.
        assertFalse(FMRadioFlex.getBooleanValue("missing"));
        assertEquals(0f, FMRadioFlex.getFloatValue("missing"), 0f);
        assertNull(FMRadioFlex.getStringValue("missing"));
    }
}
