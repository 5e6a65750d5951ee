/*
 * Tests the shared helpers directly against hand-worked values. These cover freezing and thawing
 * objects, a call-state receiver and its listener, and media-button registration through
 * AudioManager. They also cover string formatting and hashing, whole-file reads and path creation,
 * the in-memory log and assorted Android utilities. Robolectric supplies the application context,
 * the telephony state and the system settings.
 */
package com.pelvazo.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.motorola.cmp.common.FileUtil;
import com.pelvazo.common.audio.MediaButtonManager;
import com.pelvazo.common.receiver.ActiveCallReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * An Externalizable type whose fields go through FreezerE's string helpers. Externalizable
     * needs a public class with a public no-argument constructor to rebuild it when thawing.
     */
    public static class Song implements Externalizable {
        String title;
        String artist;

        public void writeExternal(ObjectOutput out) throws IOException {
            FreezerE.writeExternalString(out, title);
            FreezerE.writeExternalString(out, artist);
        }

        public void readExternal(ObjectInput in) throws IOException {
            title = FreezerE.readExternalString(in);
            artist = FreezerE.readExternalString(in);
        }
    }

    @Test
    public void freezerThawsWhatItFroze() throws Exception {
        ArrayList<String> list = new ArrayList<String>(Arrays.asList("a", "b"));
        // The list is frozen with one Freezer and thawed with another, and the round trip must
        // return an equal list.
        assertEquals(list, new Freezer<ArrayList<String>>().thaw(new Freezer<ArrayList<String>>().freeze(list)));

        Song song = new Song();
        song.title = "Blue in Green";
        FreezerE<Song> freezer = new FreezerE<Song>();
        Song back = freezer.thaw(freezer.freeze(song));
        assertEquals("Blue in Green", back.title);
        // The artist was never set, so it must come back as null, which means the string helpers
        // carry null both ways.
        assertNull(back.artist);
    }

    @Test
    public void callReceiverReportsCallStartEndAndInCall() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        final StringBuilder calls = new StringBuilder();
        ActiveCallReceiver receiver = new ActiveCallReceiver(app, new ActiveCallReceiver.OnCallStartEndListener() {
            public void onCallStart() {
                calls.append("start ");
            }

            public void onCallEnd() {
                calls.append("end ");
            }
        });
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(receiver.isInCall());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(receiver.isInCall());
        // After close, the off-hook change must no longer reach the listener, so the record must
        // still end with start end.
        receiver.close();
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(calls.toString(), calls.toString().endsWith("start end "));
    }

    @Test
    public void mediaButtonReceiverIsRegisteredAndUnregistered() {
        final ArrayList<String> calls = new ArrayList<String>();
        // This subclass records the calls instead of reaching the system, so the test sees exactly
        // what the manager asked for and in which order.
        AudioManager audio = new AudioManager(app) {
            @Override
            public void registerMediaButtonEventReceiver(ComponentName receiver) {
                calls.add("register " + receiver.getClassName());
            }

            @Override
            public void unregisterMediaButtonEventReceiver(ComponentName receiver) {
                calls.add("unregister " + receiver.getClassName());
            }
        };
        ComponentName receiver = new ComponentName(app, "com.example.MediaButtonReceiver");
        MediaButtonManager manager = MediaButtonManager.getInstance();
        assertSame(manager, MediaButtonManager.getInstance());
        manager.register(audio, receiver);
        manager.unregister(audio, receiver);
        assertEquals(Arrays.asList("register com.example.MediaButtonReceiver",
                "unregister com.example.MediaButtonReceiver"), calls);
    }

    @Test
    public void stringUtilsHelpers() throws Exception {
        assertEquals("a - b", StringUtils.combineStrings("a", "b", " - "));
        // The literal string null is treated like a missing part, so only the second part is kept
        // and no separator is added. A null part with an empty one gives an empty result.
        assertEquals("b", StringUtils.combineStrings("null", "b", " - "));
        assertEquals("", StringUtils.combineStrings(null, "", " - "));
        // 3725000 ms is 1 h 2 min 5 s, and the hour is not padded; the two-argument form with
        // 65000 ms gives 01:05.
        assertEquals("1:02:05", StringUtils.getFormattedTime(3725000));
        assertEquals("01:05", StringUtils.getFormattedTime(65000, true));
        // 9999 stays as plain digits, while 12345678 gives 12.35M, which is 12345678 / 1000000
        // rounded to two decimals.
        assertEquals("9999", StringUtils.getFormattedSize(9999));
        assertEquals("12.35M", StringUtils.getFormattedSize(12345678));
        assertEquals("a,b", StringUtils.implode(Arrays.asList("a", "b"), ","));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtils.md5String("abc"));
        assertTrue(StringUtils.isValidEmail("fm@example.com"));
        // An uppercase letter makes an address invalid.
        assertFalse(StringUtils.isValidEmail("FM@example.com"));
        // The value is form-encoded, so the space becomes +, and the new pair joins the existing
        // query with &.
        assertEquals("u?a=1&b=x+y", StringUtils.appendQueryString("u?a=1", "b", "x y"));
        // readLine stops at the newline and leaves it out of the result.
        assertEquals("line", StringUtils.readLine(new ByteArrayInputStream("line\nnext".getBytes())));
        assertFalse(StringUtils.hasChars(""));
    }

    @Test
    public void fileUtilReadsWholeFilesAndMakesPaths() throws Exception {
        File dir = new File(app.getCacheDir(), "a/b");
        FileUtil.createPath(dir.getPath());
        assertTrue(dir.isDirectory());
        File file = new File(dir, "f");
        // slurp returns null for a missing file instead of throwing.
        assertNull(FileUtil.slurp(file));
        assertFalse(FileUtil.fileExistsAndCanRead(file.getPath()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] { 1, 2, 3 });
        }
        assertArrayEquals(new byte[] { 1, 2, 3 }, FileUtil.slurp(file));
        assertTrue(FileUtil.fileExistsAndCanRead(file.getPath()));
    }

    @Test
    public void logKeepsTheLastFiftyMessages() {
        // Sixty messages go into a log that keeps fifty, so messages 0 to 9 are dropped and 10 to
        // 59 remain, oldest first.
        for (int i = 0; i < 60; i++) {
            Log.d("any", "message " + i);
        }
        String[] lines = Log.getLog().split("\n");
        assertEquals(50, lines.length);
        assertEquals("message 59", lines[49]);
        assertEquals("message 10", lines[0]);
    }

    @Test
    public void androidUtilsHelpers() {
        assertFalse(AndroidUtils.isAirplaneModeEnabled(app));
        // Setting AIRPLANE_MODE_ON to 1 is what the helper reads as airplane mode being on.
        Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        assertTrue(AndroidUtils.isAirplaneModeEnabled(app));

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        assertFalse(AndroidUtils.isInCall(app));
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(AndroidUtils.isInCall(app));

        assertTrue(AndroidUtils.getAPINumber() >= 8);
        assertArrayEquals(new int[] { 1, 2, 3 }, AndroidUtils.concat(new int[] { 1 }, new int[] { 2, 3 }));
        // Two nulls count as equal, and a value against null counts as unequal.
        assertTrue(AndroidUtils.isEqual(null, null));
        assertFalse(AndroidUtils.isEqual("a", null));

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 2000;
        options.outHeight = 1500;
        // 2000x1500 into 400x300 is a ratio of 5 per side, and the expected sample size of 4 is
        // the power of two just below that.
        AndroidUtils.calcBitmapSampleSize(options, 400, 300);
        assertEquals(4, options.inSampleSize);
    }
}
