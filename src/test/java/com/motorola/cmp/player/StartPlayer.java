/*
 * Builds a phone with PhoneHost from the stations in the fmradio.stations system property, and
 * none when it is unset. It starts the player and clicks seek up so the first station on air gets
 * tuned. It then waits, reads the frequency, station name and radio text from the tuned card and
 * prints them, and saves a rendering of the screen as a PNG.
 */
package com.motorola.cmp.player;

import android.graphics.Bitmap;
import android.view.View;

import com.motorola.cmp.PhoneHost;
import com.pelvazo.fmplayer.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command: opens the player on a phone whose stations on air are given by
 * -Dfmradio.stations, prints what the screen shows and writes it to target/player.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneHost.LegacyServiceIntents.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartPlayer {

    @Test
    public void start() throws Exception {
        PhoneHost phone = new PhoneHost(System.getProperty("fmradio.stations", ""));
        FMPlayerActivity player = phone.start();
        // the first station on air, as a user finds it with seek up
        player.findViewById(R.id.button_seek_plus).performClick();
        // Idling for two seconds gives the seek answer, and the RDS texts that arrive after it,
        // time to reach the card before the card is read.
        PhoneHost.idle(2000);

        View card = player.findViewById(R.id.card_tuned);
        System.out.println("Frequency: " + PhoneHost.shownText(card, R.id.fm_card_freq));
        System.out.println("Station: " + PhoneHost.shownText(card, R.id.fm_card_rds_ps));
        System.out.println("Radio text: " + PhoneHost.shownText(card, R.id.fm_card_rds_rt));

        Bitmap bitmap = phone.render();
        // The target folder must already exist, because FileOutputStream does not create missing
        // parent directories.
        try (FileOutputStream out = new FileOutputStream("target/player.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/player.png");
    }
}
