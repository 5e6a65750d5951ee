package com.motorola.cmp.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
@Config(shadows = PhoneHost.LegacyServiceIntents.class, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartPlayer {

    @Test
    public void start() throws Exception {
        PhoneHost phone = new PhoneHost(System.getProperty("fmradio.stations", ""));
        FMPlayerActivity player = phone.start();
        View screen = player.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // the first station on air, as a user finds it with seek up
        player.findViewById(R.id.button_seek_plus).performClick();
        PhoneHost.idle(2000);

        View card = player.findViewById(R.id.card_tuned);
        System.out.println("Frequency: " + text(card, R.id.fm_card_freq));
        System.out.println("Station: " + text(card, R.id.fm_card_rds_ps));
        System.out.println("Radio text: " + text(card, R.id.fm_card_rds_rt));

        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/player.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/player.png");
    }

    /** The text of a view on the card size that shows. */
    private static String text(View card, int id) {
        ViewGroup sizes = (ViewGroup) card;
        for (int i = 0; i < sizes.getChildCount(); i++) {
            View size = sizes.getChildAt(i);
            if (size.getVisibility() == View.VISIBLE && size.findViewById(id) != null) {
                return ((TextView) size.findViewById(id)).getText().toString();
            }
        }
        return "";
    }
}
