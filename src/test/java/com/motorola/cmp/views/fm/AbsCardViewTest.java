/*
 * Checks that a preset card picks its layout from the RDS texts its station carries. With no
 * station name it shows the small layout with only the frequency and preset slot. A name with
 * radio text gives the large layout, and a name alone gives the medium one.
 */
package com.motorola.cmp.views.fm;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.motorola.cmp.PhoneHost;
import com.motorola.cmp.common.model.FMStation;
import com.pelvazo.fmplayer.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbsCardViewTest {

    /** The layout of the card size that shows: its views, by what it holds. */
    private static String shownSize(ViewGroup card) {
        for (int i = 0; i < card.getChildCount(); i++) {
            View size = card.getChildAt(i);
            if (size.getVisibility() == View.VISIBLE) {
                // Only the first visible child counts, a radio-text view outranks a name view, and
                // when no child is visible the result is none.
                return size.findViewById(R.id.fm_card_rds_rt) != null ? "large"
                        : size.findViewById(R.id.fm_card_rds_ps) != null ? "medium" : "small";
            }
        }
        return "none";
    }

    @Test
    public void cardSizeFollowsTheRdsTextsKnown() {
        FMStation station = new FMStation(98300);
        station.preset_slot = 2;
        PresetCardView card = new PresetCardView(RuntimeEnvironment.getApplication(), station);
        assertEquals("small", shownSize(card));
        assertEquals("98.3", PhoneHost.shownText(card, R.id.fm_card_freq));
        assertEquals("2", PhoneHost.shownText(card, R.id.fm_card_preset));

        // Radio text without a station name still keeps the card small.
        station.rds.rt = "Blue in Green";
        card.setStation(station);
        assertEquals("small", shownSize(card));

        station.rds.ps = "JAZZ FM";
        card.setStation(station);
        assertEquals("large", shownSize(card));
        assertEquals("Blue in Green", PhoneHost.shownText(card, R.id.fm_card_rds_rt));

        // An empty radio text counts as none, so the card drops back to medium.
        station.rds.rt = "";
        card.setStation(station);
        assertEquals("medium", shownSize(card));
        assertEquals("JAZZ FM", PhoneHost.shownText(card, R.id.fm_card_rds_ps));
    }
}
