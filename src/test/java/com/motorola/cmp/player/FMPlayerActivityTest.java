package com.motorola.cmp.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.motorola.cmp.PhoneHost;
import com.motorola.cmp.fm.FMRegion;
import com.pelvazo.fmplayer.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneHost.LegacyServiceIntents.class)
public class FMPlayerActivityTest {

    @Test
    public void startPowersOnAndRestoresLastFrequency() {
        PhoneHost phone = new PhoneHost("101500:ROCK:Live music");
        TelephonyManager tm = (TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkCountryIso("us");
        phone.app.getSharedPreferences("PelvaZoPrefsFile", 0).edit().putInt("current_freq", 101500).commit();

        FMPlayerActivity player = phone.start();

        assertEquals(16, FMRegion.getSavedRegionIndex(player));
        TextView freq = player.findViewById(R.id.card_tuned).findViewById(R.id.fm_card_freq);
        assertEquals("101.5", freq.getText().toString());
    }
}
