/*
 * Checks the region preference end to end. A saved auto-selected region 7 starts the radio on band
 * 1, and the settings menu opens the preferences screen, whose region entry shows Europe. Choosing
 * the last of the 17 listed regions saves index 16 as user-selected, shows USA and moves the
 * running radio to band 0.
 */
package com.motorola.cmp.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.motorola.cmp.PhoneHost;
import com.motorola.cmp.fm.FMRegion;
import com.motorola.cmp.player.FMPlayerActivity;
import com.pelvazo.fmplayer.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneHost.LegacyServiceIntents.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainPreferencesActivityTest {

    @Test
    public void regionSettingIsShownChosenSavedAndChangesTheBand() throws Exception {
        PhoneHost phone = new PhoneHost("");
        // The region is saved before start so that the player reads region 7 when it comes up; the
        // band assertion that follows depends on it.
        FMRegion.saveCurrentRegion(phone.app, 7, FMRegion.MODE_AUTO_SELECTED);
        FMPlayerActivity player = phone.start();
        assertEquals(1, phone.binder.getBand());

        shadowOf(player).clickMenuItem(R.id.menu_settings);
        Intent settings = shadowOf(player).getNextStartedActivity();
        MainPreferencesActivity activity = Robolectric.buildActivity(MainPreferencesActivity.class, settings)
                .setup().get();
        FmRadioDialogPreference region =
                (FmRadioDialogPreference) activity.getPreferenceScreen().findPreference("fm_radio_dlg_pref");
        assertEquals("Europe", region.getSummary().toString());
        assertTrue(region.getDialogMessage().toString().contains("Europe"));

        // The positive button of the region dialog opens the list of regions, which is then taken
        // as the latest alert dialog.
        region.onClick(null, DialogInterface.BUTTON_POSITIVE);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(17, shadowOf(list).getItems().length);
        // Position 16 is the last of the 17 entries, and the later asserts expect that index to be
        // saved.
        list.getListView().performItemClick(null, 16, 16);
        // the list dismisses itself by a post to its window that Robolectric leaves waiting
        list.dismiss();
        PhoneHost.idle(100);

        assertEquals(16, FMRegion.getSavedRegionIndex(activity));
        assertEquals(FMRegion.MODE_USER_SELECTED, FMRegion.getSavedRegionMode(activity));
        assertEquals("USA", region.getSummary().toString());
        assertEquals(0, phone.binder.getBand());
    }
}
