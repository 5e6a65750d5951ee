/*
 * Drives the controller service from outside, as the system and other apps would, and then checks
 * the radio through the binder and the foreground notification. It covers seek, mute, preset, stop
 * and switch intents, volume and music-player broadcasts, call states, audio focus changes and
 * failing FM commands. Each test gets a fresh PhoneHost whose FM service has two stations on air,
 * 98.3 and 101.5, each with an RDS name and text, so every seek lands on one of them.
 */
package com.motorola.cmp.service.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.motorola.android.fmradio.IFMRadioService;
import com.motorola.android.fmradio.IFMRadioServiceCallback;
import com.motorola.cmp.PhoneHost;
import com.motorola.cmp.common.model.FMStation;
import com.motorola.cmp.fm.FMPresets;
import com.pelvazo.fmplayer.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneHost.LegacyServiceIntents.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FMControllerServiceTest {

    /**
     * Each entry is kHz:PS:RT. JUnit creates a new instance of the class for every test method, so
     * each test starts from its own phone.
     */
    private final PhoneHost phone = new PhoneHost("98300:JAZZ FM:Blue in Green;101500:ROCK:Live music");

    /**
     * Turns the binder's checked RemoteException into an assertion failure so that the call can be
     * used inside runUntil conditions.
     */
    private int currentFreq() {
        try {
            return phone.binder.getCurrentFreq();
        } catch (RemoteException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Inflates the RemoteViews of the last foreground notification against the app context and
     * reads one view's text, so the result reflects whatever the service posted last.
     */
    private String notificationText(int id) {
        Notification notification = shadowOf(phone.controller).getLastForegroundNotification();
        View view = notification.contentView.apply(phone.app, null);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void ongoingNotificationShowsFrequencyAndStationWhileUnmuted() throws Exception {
        phone.start();
        phone.sendToController(FMControllerService.ACTION_FM_SEEK_UP);
        // The title becomes JAZZ FM only after the RDS station name arrives, a moment after the
        // seek lands, so the test polls instead of checking once.
        PhoneHost.runUntil(() -> "JAZZ FM".equals(notificationText(R.id.text_title)));
        assertEquals("98.3", notificationText(R.id.text_artist));

        phone.binder.setMute(true);
        // Muting must take the service out of the foreground.
        assertTrue(shadowOf(phone.controller).isForegroundStopped());
    }

    @Test
    public void intentsSeekMuteAndStepThroughPresets() throws Exception {
        FMPresets presets = FMPresets.getInstance(phone.app);
        presets.put(0, new FMStation(98300));
        presets.put(1, new FMStation(101500));
        phone.start();
        // the system restarting the sticky service hands it no intent
        phone.controller.onStartCommand(null, 0, 2);

        // Seek down reaches 101.5, and seek up from there must wrap past the top of the band to
        // reach 98.3, since these are the only stations on air.
        phone.sendToController(FMControllerService.ACTION_FM_SEEK_DOWN);
        PhoneHost.runUntil(() -> currentFreq() == 101500);
        phone.sendToController(FMControllerService.ACTION_FM_SEEK_UP);
        PhoneHost.runUntil(() -> currentFreq() == 98300);

        phone.sendToController(FMControllerService.ACTION_FM_MUTE);
        assertTrue(phone.binder.isMute());
        phone.sendToController(FMControllerService.ACTION_FM_MUTE);
        assertFalse(phone.binder.isMute());

        // With two presets, next and previous alternate between them. Each assertion reads the
        // frequency straight away, so these intents must finish their tune before sendToController
        // returns, unlike the seeks.
        phone.binder.tuneToSlot(1);
        phone.sendToController(FMControllerService.ACTION_TUNE_NEXT_PRESET);
        assertEquals(101500, currentFreq());
        phone.sendToController(FMControllerService.ACTION_TUNE_NEXT_PRESET);
        assertEquals(98300, currentFreq());
        phone.sendToController(FMControllerService.ACTION_TUNE_PREV_PRESET);
        assertEquals(101500, currentFreq());
    }

    @Test
    public void stopAndSwitchIntentsShutTheRadioDown() {
        phone.start();
        // start() is called again between the two intents so that the second intent also acts on a
        // running radio.
        phone.sendToController(FMControllerService.ACTION_STOP_FM_RADIO);
        assertFalse(phone.controller.isPlaying());

        phone.start();
        phone.sendToController(FMControllerService.ACTION_SWITCH_MPD);
        assertFalse(phone.controller.isPlaying());
    }

    @Test
    public void volumeBroadcastsStepTheVolumeWithinItsRange() throws Exception {
        phone.start();
        // Type 2 raises the volume by one step and type 0 lowers it by one. One raise gives 6, and
        // the level bar in the toast must show that same value.
        Intent up = new Intent("com.motorola.fmradio.volume.change").putExtra("type", 2);
        phone.app.sendBroadcast(up);
        PhoneHost.idle(100);
        assertEquals(6, phone.binder.getVolume());
        ProgressBar level = ShadowToast.getLatestToast().getView().findViewById(R.id.level);
        assertEquals(6, level.getProgress());

        // Twelve more raises would reach 18, but the volume stops at 15, and one lowering then
        // gives 14.
        for (int i = 0; i < 12; i++) {
            phone.app.sendBroadcast(up);
        }
        PhoneHost.idle(100);
        assertEquals(15, phone.binder.getVolume());

        phone.app.sendBroadcast(new Intent("com.motorola.fmradio.volume.change").putExtra("type", 0));
        PhoneHost.idle(100);
        assertEquals(14, phone.binder.getVolume());
    }

    @Test
    public void aCallMutesTheRadioUntilItEnds() throws Exception {
        phone.start();
        TelephonyManager tm = (TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE);

        // A ringing call mutes the radio, and going idle unmutes it because the mute came from the
        // call.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(phone.binder.isMute());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(phone.binder.isMute());

        // a radio the listener muted stays muted after the call
        phone.binder.setMute(true);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(phone.binder.isMute());

        // a call starts (holding the service) while a client powers the radio off: both go on
        Thread off = new Thread(() -> call(() -> phone.binder.setPoweredOn(false)));
        Thread callAsks = new Thread(() -> call(() -> phone.binder.isMute()));
        // The test thread holds the controller's monitor throughout. off.join(1000) lets the
        // power-off get as far as it can, and isMute must still return within two seconds while
        // the monitor is held.
        synchronized (phone.controller) {
            off.start();
            off.join(1000);
            callAsks.start();
            callAsks.join(2000);
            assertFalse(callAsks.isAlive());
        }
    }

    private interface BinderCall {
        void run() throws RemoteException;
    }

    /**
     * Lets binder calls that throw RemoteException run inside a Runnable lambda, reporting the
     * exception as a test failure.
     */
    private static void call(BinderCall call) {
        try {
            call.run();
        } catch (RemoteException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void audioFocusStopsRestartsAndDucksTheRadio() throws Exception {
        phone.start();
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(phone.audio).getLastAudioFocusRequest().listener;
        // Volume 15 is the level that regaining focus must restore, while ducking drops it to 1.
        phone.binder.setVolume(15);

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(1, phone.binder.getVolume());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(15, phone.binder.getVolume());

        // ducked, then lost for a while: regaining focus restarts the radio at its full volume
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(phone.controller.isPlaying());
        // regaining focus powers the radio on, which waits for the FM service's bind
        Thread gain = new Thread(() -> focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN));
        gain.start();
        PhoneHost.runUntil(() -> !gain.isAlive());
        assertTrue(phone.controller.isPlaying());
        assertEquals(15, phone.binder.getVolume());

        // A permanent loss stops the radio, and unlike the transient loss no restart follows here.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(phone.controller.isPlaying());
    }

    @Test
    public void aNewCommandRunnerTakesACommandAtOnce() {
        // A synchronized list, because the callback may add to it from a thread other than the
        // test's.
        final List<Integer> answers = Collections.synchronizedList(new ArrayList<Integer>());
        IFMRadioServiceCallback callback = new IFMRadioServiceCallback.Stub() {
            @Override
            public void onCommandComplete(int cmd, int status, String value) {
                answers.add(cmd);
            }
        };
        // Binds straight to the FM service, leaving the controller out, so only the runner and the
        // radio take part.
        IFMRadioService radio = IFMRadioService.Stub.asInterface(phone.radio.onBind(new Intent()));
        // A runner that has only just been built must send getBand at once; runUntil waits until
        // answer code 24 reaches the callback.
        new NativeCommandRunner(callback, radio).getBand();
        PhoneHost.runUntil(() -> answers.contains(24));
    }

    @Test
    public void aMusicPlayerPauseCommandStopsTheRadio() {
        phone.start();
        // A next command leaves the radio playing, and only the pause command stops it.
        phone.app.sendBroadcast(new Intent("com.android.music.musicservicecommand").putExtra("command", "next"));
        PhoneHost.idle(100);
        assertTrue(phone.controller.isPlaying());
        phone.app.sendBroadcast(new Intent("com.android.music.musicservicecommand").putExtra("command", "pause"));
        PhoneHost.idle(100);
        assertFalse(phone.controller.isPlaying());
    }

    @Test
    public void commandsReportErrorsWhileTheRadioIsOffOrSilent() throws Exception {
        final List<int[]> errors = new ArrayList<int[]>();
        IOnErrorListener listener = new IOnErrorListener.Stub() {
            @Override
            public void onError(int command, int code, String stackTrace) {
                errors.add(new int[] { command, code });
            }
        };
        phone.binder.setOnErrorListener(listener);
        // Before start the radio is off, so seek returns -1 and reports an error for command 1
        // with FM_DISABLED_ERROR.
        assertEquals(-1, phone.binder.seek(0));
        assertEquals(1, errors.get(0)[0]);
        assertEquals(FMControllerService.ErrorCodes.FM_DISABLED_ERROR, errors.get(0)[1]);

        phone.start();
        phone.binder.setOnErrorListener(listener);
        // the FM chip stops answering: the command times out
        ReflectionHelpers.setField(phone.radio, "mCallback", null);
        // With mCallback cleared, the FM service's report drops every answer. getVolume therefore
        // returns -1 once its wait ends and logs command 14 with TIMEOUT_ERROR as the last error.
        assertEquals(-1, phone.binder.getVolume());
        int[] last = errors.get(errors.size() - 1);
        assertEquals(14, last[0]);
        assertEquals(FMControllerService.ErrorCodes.TIMEOUT_ERROR, last[1]);
    }
}
