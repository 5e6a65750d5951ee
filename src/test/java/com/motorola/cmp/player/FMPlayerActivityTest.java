/*
 * Robolectric tests of FMPlayerActivity running against PhoneHost. Each test gets a new phone with
 * two stations, starts the player, drives it through clicks, touches, keys or broadcasts, and
 * waits with runUntil or idle before reading the service's state through phone.binder and the
 * shown card text. Presets and region come from the same stores that FMRulesTest covers, so preset
 * indexes and slot numbers follow the rules checked there.
 */
package com.motorola.cmp.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.motorola.cmp.PhoneHost;
import com.motorola.cmp.common.model.FMStation;
import com.motorola.cmp.fm.FMPresets;
import com.motorola.cmp.fm.FMRegion;
import com.motorola.cmp.service.fm.IFMControllerService;
import com.pelvazo.fmplayer.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

/**
 * The shadow lets the app's implicit FM intent bind; native graphics make render() draw real
 * pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneHost.LegacyServiceIntents.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FMPlayerActivityTest {

    /**
     * Two stations, 98.3 and 101.5 MHz; the second carries a third text field, which the RDS test
     * reads as RT+.
     */
    private static final String STATIONS = "98300:JAZZ FM:Blue in Green;101500:ROCK:Live music:Artist - Song";

    /**
     * JUnit makes a new test object per test method, so each test has its own phone.
     */
    private final PhoneHost phone = new PhoneHost(STATIONS);

    private static String cardText(FMPlayerActivity player, int id) {
        return PhoneHost.shownText(player.findViewById(R.id.card_tuned), id);
    }

    /**
     * Stores the frequencies at preset indexes 0, 1, 2 and on, in the given order.
     */
    private void presets(int... freqs) {
        FMPresets presets = FMPresets.getInstance(phone.app);
        for (int i = 0; i < freqs.length; i++) {
            presets.put(i, new FMStation(freqs[i]));
        }
    }

    @Test
    public void startFindsRegionPowersOnAndRestoresLastFrequency() throws Exception {
        TelephonyManager tm = (TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE);
        // The country "us" leads to region 16, the band-0 region in FMRulesTest.
        shadowOf(tm).setNetworkCountryIso("us");
        // The last frequency is kept under current_freq in the app's preferences file, and start
        // must tune back to it.
        phone.app.getSharedPreferences("PelvaZoPrefsFile", 0).edit().putInt("current_freq", 101500).commit();

        FMPlayerActivity player = phone.start();

        assertEquals(16, FMRegion.getSavedRegionIndex(player));
        assertEquals(0, phone.binder.getBand());
        assertEquals(101500, phone.binder.getCurrentFreq());
        assertEquals("101.5", cardText(player, R.id.fm_card_freq));
        assertEquals(101500, (int) ReflectionHelpers.getField(player.findViewById(R.id.dial_small), "mCurFreq"));
        // a progress dialog stood until the radio was on
        Dialog progress = ShadowDialog.getShownDialogs().get(0);
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
    }

    @Test
    public void seekButtonsFindTheStationsAndShowThem() throws Exception {
        FMPlayerActivity player = phone.start();

        // a seek that fails in the service leaves seeking open
        IFMControllerService service = ReflectionHelpers.getField(player, "mRadioControllerService");
        // A proxy that throws RemoteException from seek and forwards every other call to the real
        // service.
        ReflectionHelpers.setField(player, "mRadioControllerService", Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { IFMControllerService.class }, (proxy, method, args) -> {
                    if (method.getName().equals("seek")) {
                        throw new RemoteException();
                    }
                    return method.invoke(service, args);
                }));
        player.findViewById(R.id.button_seek_plus).performClick();
        // Gives the failing seek time to play out before the real service is put back.
        PhoneHost.idle(300);
        ReflectionHelpers.setField(player, "mRadioControllerService", service);

        // This seek works only if the failed one left seeking open.
        player.findViewById(R.id.button_seek_plus).performClick();
        PhoneHost.runUntil(() -> "98.3".equals(cardText(player, R.id.fm_card_freq))
                && player.findViewById(R.id.card_tuned).getVisibility() == View.VISIBLE);
        assertEquals(98300, phone.binder.getCurrentFreq());

        // Seeking down from 98.3 finds 101.5, so the search wrapped past the bottom of the band.
        player.findViewById(R.id.button_seek_minus).performClick();
        PhoneHost.runUntil(() -> "101.5".equals(cardText(player, R.id.fm_card_freq)));
        assertEquals(101500, phone.binder.getCurrentFreq());
    }

    @Test
    public void draggingTheDialTunesWhereItSettles() throws Exception {
        FMPlayerActivity player = phone.start();
        View dial = player.findViewById(R.id.dial_tuner);
        long t = SystemClock.uptimeMillis();
        int y = dial.getHeight() / 2;
        // Touch starts at x = 300, halfway down the dial.
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        // 210 px to the left is 10.5 tiles of 50 kHz above 87.5 MHz
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 200, y, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 90, y, 0));
        // Holding at x = 90 for a second before lifting leaves no speed, so the dial stops without
        // a fling.
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_MOVE, 90, y, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 90, y, 0));

        // 87500 + 10.5 × 50 = 88025 kHz, and the dial settles at 88000.
        PhoneHost.runUntil(() -> "88.0".equals(cardText(player, R.id.fm_card_freq)));
        // More time so the tune reaches the service before it is read.
        PhoneHost.idle(500);
        assertEquals(88000, phone.binder.getCurrentFreq());

        // a preset moves the dial without animation; a tap on the dial then keeps that station
        FMPresets.getInstance(player).put(0, new FMStation(98300));
        // Key 1 picks preset index 0, the station just stored.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
        PhoneHost.runUntil(() -> currentFreq() == 98300);
        // Draws the dial at its new place before the tap.
        phone.render();
        t = SystemClock.uptimeMillis();
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 90, y, 0));
        // A tap with no move must not tune to the place dragged to before.
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 90, y, 0));
        PhoneHost.idle(500);
        assertEquals(98300, phone.binder.getCurrentFreq());
    }

    @Test
    public void switchesBetweenPresetsAndTuner() {
        presets(98300, 101500);
        FMPlayerActivity player = phone.start();
        // With presets stored the player opens on them, and no tuner dial exists in the layout
        // yet.
        assertNull(player.findViewById(R.id.dial_tuner));

        player.findViewById(R.id.touch_switch_mode).performClick();
        View tuner = player.findViewById(R.id.dial_tuner);
        assertEquals(View.VISIBLE, ((View) tuner.getParent()).getVisibility());

        ((View) tuner.getParent()).performClick();
        assertEquals(View.GONE, ((View) tuner.getParent()).getVisibility());
    }

    @Test
    public void longPressOnTheTunedCardSavesAPreset() throws Exception {
        FMPlayerActivity player = phone.start();
        player.findViewById(R.id.button_seek_plus).performClick();
        PhoneHost.runUntil(() -> "98.3".equals(cardText(player, R.id.fm_card_freq)));

        View card = player.findViewById(R.id.card_tuned);
        long t = SystemClock.uptimeMillis();
        // a press that the parent takes over (cancel) is no long press
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 10, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_CANCEL, 20, 10, 0));
        // 1 s is well past the long-press delay, so a long press would have opened a dialog by
        // now.
        PhoneHost.idle(1000);
        // The latest dialog is still the closed progress dialog from start.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        t = SystemClock.uptimeMillis();
        // A press with no release; the idle below passes the long-press delay.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 10, 0));
        PhoneHost.idle(1000);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(player.getString(R.string.assign_a_preset), shadowOf(dialog).getTitle());
        // One row per preset index, ten in all; row 2 is still empty.
        assertEquals(10, shadowOf(dialog).getAdapter().getCount());
        View row = shadowOf(dialog).getAdapter().getView(2, null, null);
        assertEquals("Available", ((android.widget.TextView) row.findViewById(R.id.text1)).getText().toString());

        // Row 2 is preset index 2, stored with slot 3.
        shadowOf(dialog).clickOnItem(2);
        assertEquals(1, player.<android.widget.Gallery>findViewById(R.id.presets).getAdapter().getCount());
        assertEquals(3, FMPresets.getInstance(player).get(2).preset_slot);

        // after a restart the presets come back from the cache file
        ReflectionHelpers.setStaticField(FMPresets.class, "mPresets", null);
        assertEquals(98300, FMPresets.getInstance(player).get(2).freq);
        assertEquals(1, FMPresets.getInstance(player).getCount());
    }

    @Test
    public void choosingAPresetTunesTheRadio() throws Exception {
        presets(98300, 101500, 88000);
        FMPlayerActivity player = phone.start();
        // With presets stored, the player starts on the first one.
        PhoneHost.runUntil(() -> currentFreq() == 98300);

        player.<android.widget.Gallery>findViewById(R.id.presets).setSelection(1);
        PhoneHost.runUntil(() -> currentFreq() == 101500);

        // Key 3 picks preset index 2, 88000.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3));
        PhoneHost.runUntil(() -> currentFreq() == 88000);

        // a key that is no digit is passed on, even with a tenth preset stored
        FMPresets.getInstance(player).put(9, new FMStation(98300));
        // false means the key was left to the default handling.
        assertFalse(player.onKeyDown(KeyEvent.KEYCODE_STAR, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_STAR)));
    }

    /**
     * Turns RemoteException into an AssertionError so the lambdas above can call it.
     */
    private int currentFreq() {
        try {
            return phone.binder.getCurrentFreq();
        } catch (android.os.RemoteException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void onOffButtonMutesAndItsImageFollows() throws Exception {
        FMPlayerActivity player = phone.start();
        ImageView button = player.findViewById(R.id.fm_on_off);

        button.performClick();
        // While muted the button shows fm_unmuted; after unmuting it shows fm_muted.
        PhoneHost.runUntil(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.fm_unmuted);
        assertTrue(phone.binder.isMute());

        button.performClick();
        PhoneHost.runUntil(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.fm_muted);
        assertFalse(phone.binder.isMute());
    }

    @Test
    public void rdsNameAndTextShowOnTheCardAndRtPlusReachesTheListener() throws Exception {
        FMPlayerActivity player = phone.start();
        player.findViewById(R.id.button_seek_plus).performClick();
        PhoneHost.runUntil(() -> "Blue in Green".equals(cardText(player, R.id.fm_card_rds_rt)));
        assertEquals("JAZZ FM", cardText(player, R.id.fm_card_rds_ps));

        player.findViewById(R.id.button_seek_plus).performClick();
        // RT+ is not shown on the card, so it is read from the player's current station.
        PhoneHost.runUntil(() -> "Artist - Song".equals(
                ReflectionHelpers.<FMStation>getField(player, "mStation").rds.rtplus));
        assertEquals("ROCK", cardText(player, R.id.fm_card_rds_ps));

        // the RT+ notification is no command response: a tune right after gets its own
        phone.binder.tune(88000);
        assertEquals(88000, phone.binder.getCurrentFreq());
    }

    @Test
    public void unpluggingTheHeadsetStopsTheRadioAndPluggingStartsIt() {
        FMPlayerActivity player = phone.start();
        // Both the audio flag and the plug broadcast are changed, since the player reacts to the
        // broadcast.
        phone.audio.setWiredHeadsetOn(false);
        phone.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        PhoneHost.idle(200);
        assertFalse(phone.controller.isPlaying());
        // Losing the headset stops the radio and finishes the player.
        assertTrue(player.isFinishing());

        // a new player without a headset warns until one is plugged in
        ActivityController<FMPlayerActivity> second = Robolectric.buildActivity(FMPlayerActivity.class).setup();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(second.get().getString(R.string.headphones_required), shadowOf(warning).getTitle());
        phone.audio.setWiredHeadsetOn(true);
        phone.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        PhoneHost.runUntil(() -> phone.controller.isPlaying());
        // The warning closes once the headset is plugged in and the radio plays.
        assertFalse(warning.isShowing());

        // unplugged while the player is away, plugged in again once it is back
        second.pause();
        phone.audio.setWiredHeadsetOn(false);
        phone.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        PhoneHost.idle(200);
        // The radio stops even while the player is paused.
        assertFalse(phone.controller.isPlaying());
        second.resume();
        phone.audio.setWiredHeadsetOn(true);
        phone.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        PhoneHost.runUntil(() -> phone.controller.isPlaying());
    }

    @Test
    public void airplaneModeStopsTheRadioAndTurningItOffStartsIt() {
        FMPlayerActivity player = phone.start();
        Settings.System.putInt(phone.app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        // The setting is written before the broadcast, so the app sees airplane mode as on when it
        // reads it.
        phone.app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
        PhoneHost.idle(200);
        assertFalse(phone.controller.isPlaying());
        assertTrue(player.isFinishing());
        // The player finishes and shows a toast.
        assertEquals(player.getString(R.string.fm_airplane_mode), ShadowToast.getTextOfLatestToast());

        FMPlayerActivity second = Robolectric.buildActivity(FMPlayerActivity.class).setup().get();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        // A player opened in airplane mode warns until airplane mode is turned off.
        assertEquals(second.getString(R.string.airplane_mode_enabled), shadowOf(warning).getTitle());
        Settings.System.putInt(phone.app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
        phone.app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", false));
        PhoneHost.runUntil(() -> phone.controller.isPlaying());
        assertFalse(warning.isShowing());
    }

    @Test
    public void aPhoneWithoutTheFmServiceIsNotSupported() {
        // Without the package that declares the FM service the player cannot bind it.
        shadowOf(phone.app.getPackageManager()).removePackage("com.motorola.android.fmradio");
        // Only create runs; the player gives up there, finishes and shows the toast.
        FMPlayerActivity player = Robolectric.buildActivity(FMPlayerActivity.class).create().get();
        assertTrue(player.isFinishing());
        assertEquals("Sorry, your phone is not supported for FM Radio.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingWhileMutedShutsTheRadioDown() throws Exception {
        phone.start();
        phone.leave();
        // Leaving while the sound is on keeps the controller playing.
        assertTrue(phone.controller.isPlaying());

        // A second start builds a new activity but binds the same controller service.
        phone.start();
        phone.binder.setMute(true);
        phone.leave();
        // Leaving while muted stops the radio.
        assertFalse(phone.controller.isPlaying());
    }
}
