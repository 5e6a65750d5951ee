/*
 * Connects local clients to the FM radio system service, which this class reaches through
 * bindService and a callback interface. Requests come in through the binder stub, start intents,
 * broadcasts, call events and the PlaybackController methods, and each ends in a command sent to
 * the runner. A binder operation sends its command and then blocks in blockForCommand until the
 * callback queues a reply with the matching completion code or the command's timeout passes.
 * Replies are therefore matched by code, not by call. The runner field doubles as the power state:
 * it is set when the binding connects and cleared on shutdown. Frequency and preset slot live in
 * fields, are saved to shared preferences, and appear in an ongoing foreground notification while
 * the radio is on and unmuted.
 */
package com.motorola.cmp.service.fm;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.motorola.android.fmradio.FMRadioManagerOPT;
import com.motorola.android.fmradio.FMRadioUtil;
import com.motorola.android.fmradio.IFMRadioService;
import com.motorola.android.fmradio.IFMRadioServiceCallback;
import com.motorola.android.wrapper.amwrapper;
import com.motorola.cmp.common.AppConfigSettings;
import com.motorola.cmp.common.model.FMStation;
import com.motorola.cmp.fm.FMPresets;
import com.motorola.cmp.fm.FMRegion;
import com.motorola.cmp.fm.FMSettings;
import com.motorola.cmp.fm.FMUtils;
import com.motorola.cmp.player.FMPlayerActivity;
import com.motorola.cmp.views.VolumePanel;
import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.audio.AudioFocusManager;
import com.pelvazo.common.audio.PlaybackController;
import com.pelvazo.common.receiver.ActiveCallReceiver;
import com.pelvazo.fmplayer.android.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Service that controls the native FM radio service and exposes it to
 * clients through a binder and through intent actions.
 */
public class FMControllerService extends Service implements PlaybackController {

    //command padding for the native FM run by the FM controller service
    private final static int COMMAND_PADDING_MILIS = 80;

    private static final String TAG = "FMControllerService";

    //keys to be used with the persistent state
    public static final String KEY_CURRENT_FREQ = "current_freq";
    /**
     * Saved together with KEY_CURRENT_FREQ each time persistState runs, using mCurrentPresetSlot
     * as the value.
     */
    public static final String KEY_CURRENT_SLOT = "current_slot";

    /**
     * Command code that the RDS getters and getStepUnit report to the error listener when the
     * radio is off. It is only passed to handleError, never to blockForCommand, whose timeout
     * lookup indexes an array by command code.
     */
    public static final int NO_ACTIVE_COMMAND = -2;

    /**
     * actions that can be sent via an intent to the FMControllerService
     * to control the FM radio.
     */
    public static final String ACTION_FM_MUTE = "pelvazo.intent.action.FM_MUTE";
    public static final String ACTION_FM_SEEK_UP = "pelvazo.intent.action.FM_SEEK_UP";
    public static final String ACTION_FM_SEEK_DOWN = "pelvazo.intent.action.FM_SEEK_DOWN";
    public static final String ACTION_INVALIDATE_WIDGET = "pelvazo.intent.action.INVALIDATE_WIDGET";
    public static final String ACTION_TUNE_NEXT_PRESET = "pelvazo.intent.action.TUNE_NEXT_PRESET";
    public static final String ACTION_TUNE_PREV_PRESET = "pelvazo.intent.action.TUNE_PRE_PRESET";
    /**
     * onStart stops the radio for this action with shutdownInternalFmRadioService(false), and for
     * ACTION_STOP_FM_RADIO with true; the two branches differ only in that flag.
     */
    public static final String ACTION_SWITCH_MPD = "pelvazo.intent.action.SWITCH_MPD";
    public static final String ACTION_STOP_FM_RADIO = "com.motorola.cmp.fm.ACTION_STOP";

    /**
     * Values for the code argument of IOnErrorListener.onError. blockForCommand reports
     * TIMEOUT_ERROR, and the binder methods report FM_DISABLED_ERROR when a call arrives with the
     * radio off.
     */
    public static class ErrorCodes {
        /** Error code indicating a general error occurred. */
        public static final int GENERAL_ERROR = 1;
        /** Error code indicating a timeout occurred. */
        public static final int TIMEOUT_ERROR = 2;
        /** Error code indicating FMRadio is disabled. */
        public static final int FM_DISABLED_ERROR = 3;
        /** Error code indicating that a command was rejected. */
        public static final int COMMAND_REJECTED = 4;
        /** Error code indicating some other internal error occurred. */
        public static final int INTERNAL_ERROR = 5;
        /** Error code indicating that RDS is disabled. */
        public static final int RDS_DISABLED_ERROR = 6;
    }

    /**
     * Created in onCreate with mCallStartEndListener and closed in onDestroy; it delivers the call
     * start and end events that mute and unmute the radio.
     */
    private ActiveCallReceiver mActiveCallReceiver;

    /** the audio focus manager used on >= 2.2 to grab/release audio focus */
    private static AudioFocusManager sAudioFocusManager;

    /*
     * state variables, use as little as these as possible.
     */
    private int mCurrentFreq = -1;
    /**
     * Preset slots start at 1, and -1 means no preset has been tuned since the service was
     * created. Only tuneToSlot sets this, so a direct tune or seek keeps the previous slot.
     * mCurrentFreq above changes only in the callback, on a successful tune or seek completion.
     */
    private int mCurrentPresetSlot = -1;
    /**
     * Station name from the last RDS PS event, shown as the notification title. The callback
     * clears it to null on each successful tune or seek, so the old station's name is not shown
     * for the new one.
     */
    private String mCurrentRdsPS;

    /**
     * Set in onServiceConnected and cleared on disconnect or shutdown, so it is non-null only
     * while bound. The binder methods treat null as powered off and check it before sending any
     * command.
     */
    private NativeCommandRunner mNativeRunner;

    /**
     * Collects the enable and audio-mute completion codes from the callback thread until
     * getUiEventHistory drains them. The synchronized wrapper locks on the list itself, so holding
     * that lock keeps adds out during a copy-and-clear.
     */
    private final List<Integer> mEventBucket = Collections.synchronizedList(new ArrayList<Integer>());

    /**
     * Last mute state set or read through the stub. invalidateNotifications uses it to choose
     * foreground or background, and the ACTION_FM_MUTE intent inverts it.
     */
    private boolean mMuted = false;
    /**
     * True while a binder seek waits for its completion. onStart skips seek and mute intents
     * during that time, so repeated presses do not queue up behind the stub's lock.
     */
    private boolean mSeeking = false;
    /**
     * Both listeners are plain fields written from binder threads with no null check. Passing null
     * turns off the matching reports, because every use checks for null first.
     */
    private IOnErrorListener mErrorListener;
    private IOnRdsChangeListener mRdsListener;

    /**
     * our binder for incoming calls to the FM radio
     */
    private final IFMControllerService mBinder = new IFMControllerService.Stub() {

        // Not synchronized, so a listener can be replaced while another binder call is still
        // waiting on the radio.
        @Override
        public void setOnErrorListener(IOnErrorListener listener)
            throws RemoteException {
            mErrorListener = listener;
        }

        // Power-on sends several commands in a row while holding the stub's lock. The caller
        // blocks for the sum of their waits, and other synchronized binder calls queue behind it.
        @Override
        public synchronized void setPoweredOn(boolean on) throws RemoteException {
            Log.d(TAG, "setPoweredOn called: " + on);

            if(on) {
                // Audio focus is requested even when the radio is already on, because the early
                // return comes after this call.
                requestAudioFocus();
                if(mNativeRunner != null) {
                    return;
                }

                // Binding happens on a new thread, and the runner is created later in
                // onServiceConnected. The wait on the response queue that follows is what lets
                // this method go on once the radio reports enable complete.
                startupInternalFmRadioService();

                /*
                 * wait for a response from the radio before continuing.
                 */
                if(blockForCommand(FMRadioManagerOPT.FM_CMD_ENABLE_COMPLETE) == null) {
                    return;
                }

                /**
                 * restore the frequency that was persisted last time.
                 **/
                blockForCommand(FMRadioManagerOPT.FM_CMD_TUNE_COMPLETE);
                // Waits for one tune completion from the radio before the stored frequency is
                // read. A timeout here is only reported to the error listener, and start-up
                // continues.
                int restoredFreq = restoreFrequency();

                // Cleared before invalidateNotifications so that, with the runner set, the service
                // enters the foreground and shows its notification.
                mMuted = false;
                invalidateNotifications();
                // The band from FMSettings is sent before the stored frequency is tuned. The
                // private setBand also refreshes the notification and saves state.
                FMControllerService.this.setBand(FMSettings.getDefaultInstance(FMControllerService.this).getBand());

                // A value of -1 means restoreFrequency found nothing saved. The runner check
                // covers a disconnect that may have cleared the field during the waits above.
                if(restoredFreq != -1 && mNativeRunner != null) {
                    Log.d(TAG, "restoring to freq: " + restoredFreq);
                    mNativeRunner.tune(restoredFreq);
                    blockForCommand(FMRadioManagerOPT.FM_CMD_TUNE_COMPLETE);
                }

                // Both calls go through the stub's setMute, so each waits for the audio-mute
                // completion and updates mMuted and the notification. During a call with the
                // in-call option set, both leave the radio muted.
                setMute(true);
                setMute(false);

                // Applies mVol_level, which onCreate read from preferences and volume broadcasts
                // have changed since.
                if(mNativeRunner != null) {
                    mNativeRunner.setVolume(mVol_level);
                    blockForCommand(FMRadioManagerOPT.FM_CMD_SET_VOLUME_DONE);
                }

            } else {
                // Shutdown saves state, unbinds and drops the runner. The invalidateNotifications
                // that follows keeps the service out of the foreground.
                if(mNativeRunner == null) {
                    /* service is already off, nothing to do. */
                    return;
                }

                Log.d(TAG, "powering off device");
                shutdownInternalFmRadioService(true);
                invalidateNotifications();
            }

            Log.d(TAG, "setPoweredOn finished " + on);
        }

        @Override
        public boolean isPoweredOn() throws RemoteException {
            // Not synchronized: it reads the runner field directly, so it answers at once even
            // while another binder call is waiting.
            return mNativeRunner != null;
        }

        @Override
        public synchronized int getCurrentFreq() throws RemoteException {
            if(mNativeRunner == null) {
                FMControllerService.this.handleError(FMRadioManagerOPT.FM_CMD_GET_FREQ_DONE,
                        ErrorCodes.FM_DISABLED_ERROR, null);
                return -1;
            }

            // Asks the radio instead of returning mCurrentFreq. A timed-out wait yields an empty
            // string, hasChars is false and -1 is returned; a non-numeric reply would make
            // parseInt throw NumberFormatException.
            mNativeRunner.getCurrentFrequency();
            InternalFMServiceResult result =
                    blockForCommand(FMRadioManagerOPT.FM_CMD_GET_FREQ_DONE);

            int freq = -1;
            if(StringUtils.hasChars(result.result)) {
                freq = Integer.parseInt(result.result);
            }

            return freq;
        }

        @Override
        public synchronized int getBand() throws RemoteException {
            Log.d(TAG, "getBand() called");
            if(mNativeRunner == null) {
                FMControllerService.this.handleError(0,
                        ErrorCodes.FM_DISABLED_ERROR, null);
                return -1;
            }

            // Same pattern as getCurrentFreq: send the request, wait for the band-done code, parse
            // the reply, and return -1 on an empty or timed-out reply.
            mNativeRunner.getBand();
            InternalFMServiceResult result =
                    blockForCommand(FMRadioManagerOPT.FM_CMD_GET_BAND_DONE);

            int band = -1;
            if(StringUtils.hasChars(result.result)) {
                band = Integer.parseInt(result.result);
            }

            return band;
        }

        @Override
        public synchronized int getMaxFrequence() throws RemoteException {
            Log.d(TAG, "getMaxFrequence() called");
            if(mNativeRunner == null) {
                FMControllerService.this.handleError(0,
                        ErrorCodes.FM_DISABLED_ERROR, null);
                return -1;
            }

            // The frequency limits are queried from the radio on every call and not cached. Both
            // limits return -1 while the radio is off or when the wait times out.
            mNativeRunner.getMaxFrequency();
            InternalFMServiceResult result =
                    blockForCommand(FMRadioManagerOPT.FM_CMD_GET_MAX_FREQ);

            int freq = -1;
            if(StringUtils.hasChars(result.result)) {
                freq = Integer.parseInt(result.result);
            }

            return freq;
        }

        @Override
        public synchronized int getMinFrequence() throws RemoteException {
            Log.d(TAG, "getMinFrequence() called");
            if(mNativeRunner == null) {
                FMControllerService.this.handleError(0,
                        ErrorCodes.FM_DISABLED_ERROR, null);
                return -1;
            }

            mNativeRunner.getMinFrequency();
            InternalFMServiceResult result =
                    blockForCommand(FMRadioManagerOPT.FM_CMD_GET_MIN_FREQ);

            int freq = -1;
            if(StringUtils.hasChars(result.result)) {
                freq = Integer.parseInt(result.result);
            }

            return freq;
        }

        @Override
        public synchronized void setRdsEnable(boolean enable) throws RemoteException {
            Log.d(TAG, "setRdsEnable() called: " + enable);
            if(mNativeRunner == null) {
                FMControllerService.this.handleError(FMRadioManagerOPT.FM_CMD_ENABLE_RDS_DONE,
                        ErrorCodes.FM_DISABLED_ERROR, null);
                return;
            }

            // Each direction waits on its own completion code: an enable waits for ENABLE_RDS_DONE
            // and a disable for DISABLE_RDS_DONE. A reply with the other code is dropped as
            // spurious.
            if(enable) {
                mNativeRunner.setRdsEnabled(true);
                blockForCommand(FMRadioManagerOPT.FM_CMD_ENABLE_RDS_DONE);
            } else {
                mNativeRunner.setRdsEnabled(false);
                blockForCommand(FMRadioManagerOPT.FM_CMD_DISABLE_RDS_DONE);
            }
        }

        @Override
        public synchronized int seek(int direction) throws RemoteException {
            Log.d(TAG, "seeking : " + direction + " from " + mCurrentFreq);
            if(mNativeRunner == null) {
                FMControllerService.this.handleError(FMRadioManagerOPT.FM_CMD_SEEK_COMPLETE,
                        ErrorCodes.FM_DISABLED_ERROR, null);
                return -1;
            }

            // mSeeking covers only the command and its wait. It is reset even after a timeout,
            // because blockForCommand returns instead of throwing.
            mSeeking = true;
            // The direction is passed to the runner unchanged; onStart supplies FM_SEEK_DIR_UP or
            // FM_SEEK_DIR_DOWN.
            mNativeRunner.seek(direction);
            InternalFMServiceResult result =
                    blockForCommand(FMRadioManagerOPT.FM_CMD_SEEK_COMPLETE);

            mSeeking = false;
            int freq = -1;
            if(StringUtils.hasChars(result.result)) {
                // State is saved only when the reply carried text; a timed-out seek leaves an
                // empty result and nothing is persisted.
                persistState();
                freq = Integer.parseInt(result.result);
            }

            return freq;
        }

        @Override
        public synchronized int getRdsPI() throws RemoteException {
            if(mNativeRunner == null) {
                FMControllerService.this.handleError(NO_ACTIVE_COMMAND,
                        ErrorCodes.FM_DISABLED_ERROR, null);
                return -1;
            }

            // Codes in the callback's RDS-available range are consumed there and never queued.
            // These waits therefore end only on a queued reply with the matching code, or on the
            // timeout.
            mNativeRunner.getRdsPi();
            InternalFMServiceResult result = blockForCommand(FMRadioManagerOPT.FM_CMD_GET_RDS_PI);

            int pi = -1;
            if(StringUtils.hasChars(result.result)) {
                pi = Integer.parseInt(result.result);
            }

            return pi;
        }

        @Override
        public synchronized String getRdsPS() throws RemoteException {
            if(mNativeRunner == null) {
                FMControllerService.this.handleError(NO_ACTIVE_COMMAND,
                        ErrorCodes.FM_DISABLED_ERROR, null);
                return "";
            }

            mNativeRunner.getRdsPS();
            InternalFMServiceResult result = blockForCommand(FMRadioManagerOPT.FM_CMD_GET_RDS_PS);

            // On a timeout this returns the empty string from blockForCommand's fallback result,
            // the same value returned when the radio is off.
            return result.result;
        }

        @Override
        public synchronized int getRdsPTY() throws RemoteException {
            if(mNativeRunner == null) {
                FMControllerService.this.handleError(NO_ACTIVE_COMMAND,
                        ErrorCodes.FM_DISABLED_ERROR, null);
                return -1;
            }

            mNativeRunner.getRdsPTY();
            InternalFMServiceResult result = blockForCommand(FMRadioManagerOPT.FM_CMD_GET_RDS_PTY);

            int pty = -1;
            if(StringUtils.hasChars(result.result)) {
                pty = Integer.parseInt(result.result);
            }

            return pty;
        }

        @Override
        public synchronized String getRdsRT() throws RemoteException {
            if(mNativeRunner == null) {
                FMControllerService.this.handleError(NO_ACTIVE_COMMAND,
                        ErrorCodes.FM_DISABLED_ERROR, null);
                return "";
            }

            // Radio text can be polled here, and is also pushed to the RDS listener through
            // onRtAvailable when the radio announces it.
            mNativeRunner.getRdsRT();
            InternalFMServiceResult result = blockForCommand(FMRadioManagerOPT.FM_CMD_GET_RDS_RT);

            return result == null?"":result.result;
        }

        @Override
        public synchronized String getRdsRTPLUS() throws RemoteException {
            if(mNativeRunner == null) {
                FMControllerService.this.handleError(NO_ACTIVE_COMMAND,
                        ErrorCodes.FM_DISABLED_ERROR, null);
                return "";
            }

            mNativeRunner.getRdsRTPLUS();
            InternalFMServiceResult result =
                    blockForCommand(FMRadioManagerOPT.FM_CMD_GET_RDS_RTPLUS);

            return result == null?"":result.result;
        }

        @Override
        public synchronized int getStepUnit() throws RemoteException {
           if(mNativeRunner == null) {
                FMControllerService.this.handleError(NO_ACTIVE_COMMAND,
                        ErrorCodes.FM_DISABLED_ERROR, null);
                return -1;
            }

            // Queried like the frequency limits: -1 when the radio is off or the wait times out.
            mNativeRunner.getStepUnit();
            InternalFMServiceResult result =
                 blockForCommand(FMRadioManagerOPT.FM_CMD_GET_STEP_UNIT);

            int stepunit = -1;
            if(StringUtils.hasChars(result.result)) {
                stepunit = Integer.parseInt(result.result);
            }

            return stepunit;
        }

        @Override
        public synchronized int getVolume() throws RemoteException {
           if(mNativeRunner == null) {
                FMControllerService.this.handleError(FMRadioManagerOPT.FM_CMD_GET_VOLUME_DONE,
                        ErrorCodes.FM_DISABLED_ERROR, null);
                return -1;
            }

            // Reads the level from the radio, not from mVol_level, so the value reported is
            // whatever the radio currently holds.
            mNativeRunner.getVolume();
            InternalFMServiceResult result =
                 blockForCommand(FMRadioManagerOPT.FM_CMD_GET_VOLUME_DONE);

            int volume = -1;
            if(StringUtils.hasChars(result.result)) {
                volume = Integer.parseInt(result.result);
            }

            return volume;
        }

        @Override
        public synchronized boolean isMute() throws RemoteException {
           if(mNativeRunner == null) {
                FMControllerService.this.handleError(FMRadioManagerOPT.FM_CMD_GET_MUTE_DONE,
                        ErrorCodes.FM_DISABLED_ERROR, null);
                return false;
            }

            mNativeRunner.isMute();
            InternalFMServiceResult result =
                blockForCommand(FMRadioManagerOPT.FM_CMD_GET_MUTE_DONE);

            if(result == null) {
                throw new RemoteException();
            }

            int mute = -1;
            if(StringUtils.hasChars(result.result)) {
                mute = Integer.parseInt(result.result);
            }

            // Any reported value other than FMRADIO_MUTE_NOT counts as muted. The result is stored
            // in mMuted, which feeds the notification choice and the mute-toggle intent.
            mMuted = mute != FMRadioUtil.FMRADIO_MUTE_NOT;
            return mMuted;
        }

        @Override
        public synchronized boolean isRdsEnable() throws RemoteException {
            if(mNativeRunner == null) {
                FMControllerService.this.handleError(FMRadioManagerOPT.FM_CMD_IS_RDS_ENABLED,
                        ErrorCodes.FM_DISABLED_ERROR, null);
                return false;
            }

            mNativeRunner.isRdsEnabled();
            InternalFMServiceResult result =
                blockForCommand(FMRadioManagerOPT.FM_CMD_IS_RDS_ENABLED);

            // Only the exact reply "1" counts as enabled; the empty reply from a timeout reads as
            // disabled.
            return "1".equals(result.result);
        }

        @Override
        public synchronized void setMute(boolean mute) throws RemoteException {
            Log.d(TAG, "setMute called, arg: " + mute);
            // With the in-call option set and a call active, an unmute request is turned into a
            // mute, so playback cannot start over a call.
            if(AppConfigSettings.disablePlaybackStartDuringCall()) {
                if(AndroidUtils.isInCall(FMControllerService.this)) {
                    Log.d("PelvaZo", "FMControllerService: setMute: Blocking playback due to active call.");
                    mute = true;
                } else {
                    Log.d("PelvaZo", "Allowing playback");
                }
            }

           if(mNativeRunner == null) {
                FMControllerService.this.handleError(FMRadioManagerOPT.FM_CMD_SET_AUDIOMUTE_DONE,
                        ErrorCodes.FM_DISABLED_ERROR, null);
                return;
            }

            int actualMute = mute ? FMRadioUtil.FMRADIO_MUTE_AUDIO : FMRadioUtil.FMRADIO_MUTE_NOT;
            mNativeRunner.setMute(actualMute);
            blockForCommand(FMRadioManagerOPT.FM_CMD_SET_AUDIOMUTE_DONE);

            // mMuted is updated after the wait even when the reply timed out, so it records the
            // request; isMute re-reads the radio's actual state.
            mMuted = mute;
            // Muting takes the service out of the foreground and removes the notification;
            // unmuting brings both back.
            invalidateNotifications();
        }

        @Override
        public void setOnRdsChangeListener(IOnRdsChangeListener listener)
                throws RemoteException {
            // Replaces any earlier listener. The callback checks for null before each RDS report.
            mRdsListener = listener;
        }

        @Override
        public synchronized void setVolume(int volume) throws RemoteException {
           if(mNativeRunner == null) {
                FMControllerService.this.handleError(FMRadioManagerOPT.FM_CMD_SET_VOLUME_DONE,
                        ErrorCodes.FM_DISABLED_ERROR, null);
                return;
            }

            // The level is sent as given; dispatchVolumeChange clamps its own values before they
            // reach here. mVol_level is not changed, so a later power-on restores the level last
            // set by a volume broadcast.
            mNativeRunner.setVolume(volume);
            blockForCommand(FMRadioManagerOPT.FM_CMD_SET_VOLUME_DONE);
        }

        @Override
        public void setUiMode(int mode) throws RemoteException {
            // Only refreshes the foreground notification from the current mute and runner state.
            invalidateNotifications();
        }

        @Override
        public synchronized void tuneToSlot(int slot) throws RemoteException {

            // Example: slot 3 reads presets.get(2), and if that returns a station,
            // mCurrentPresetSlot becomes 3 before tuning. A null station leaves slot and frequency
            // unchanged and sends no command.
            FMPresets presets = FMPresets.getInstance(FMControllerService.this);

            /* preset slots are always 1 higher than the normal index */
            FMStation station = presets.get(slot - 1);

            if(station != null) {
                mCurrentPresetSlot = slot;

                // Calls the stub's own synchronized tune while already holding the same lock,
                // which works because Java monitors are reentrant.
                this.tune(station.freq);
            }
        }

        @Override
        public synchronized void tune(int freq) throws RemoteException {

            if(mNativeRunner == null) {
                FMControllerService.this.handleError(FMRadioManagerOPT.FM_CMD_TUNE_COMPLETE,
                        ErrorCodes.FM_DISABLED_ERROR, null);
                return;
            }

            mNativeRunner.tune(freq);
            blockForCommand(FMRadioManagerOPT.FM_CMD_TUNE_COMPLETE);
            // A direct tune does not touch mCurrentPresetSlot, so the saved slot still names the
            // last preset tuned.
            persistState();
        }

        @Override
        public int[] getUiEventHistory() throws RemoteException {
            // Returns each recorded code once. Copying and clearing under the list's own lock
            // keeps a code the callback adds in between from being lost. Example: a bucket holding
            // ENABLE_COMPLETE and SET_AUDIOMUTE_DONE yields that two-element array and leaves the
            // bucket empty.
            synchronized (mEventBucket) {
                int[] ret = new int[mEventBucket.size()];

                for(int i = 0; i < ret.length; i++) {
                    ret[i] = mEventBucket.get(i);
                }

                mEventBucket.clear();
                return ret;
            }
        }

        @Override
        public synchronized boolean isStereo() throws RemoteException {
            Log.d(TAG, "isStereo() called");
            if(mNativeRunner == null) {
                FMControllerService.this.handleError(FMRadioManagerOPT.FM_CMD_GET_AUDIOMODE_DONE,
                        ErrorCodes.FM_DISABLED_ERROR, null);
                return false;
            }

            mNativeRunner.getAudioMode();
            InternalFMServiceResult result =
                    blockForCommand(FMRadioManagerOPT.FM_CMD_GET_AUDIOMODE_DONE);

            int mode = -1;
            if(StringUtils.hasChars(result.result)) {
                mode = Integer.parseInt(result.result);
            }

            // Any other audio mode, or a timeout, is treated as mono.
            return mode == FMRadioUtil.FMRADIO_AUDIO_MODE_STEREO;
        }
    };

    /**
     * handles incoming events from the FM band notifying us when the region
     * has changed so that we know what band we are in
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mFmBandChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences aPreferences, String aKey) {

            // A change to the region preference re-reads the band from FMSettings and sends it to
            // the radio, waiting for the band-done reply on the thread that delivered the change.
            // With the radio off, setBand reports FM_DISABLED_ERROR to the error listener instead.
            if(aKey.equals("REGION")) {
                /*
                 * instead of trying to figure out what the band is,
                 * lets just retrieve it from the settings file
                 */
                setBand(FMSettings.getDefaultInstance(FMControllerService.this).getBand());
            }
        }
    };

    /**
     * handles callbacks and data directly from the FM Radio Service
     */
    private final IFMRadioServiceCallback mInternalServiceCallbackListener =
            new IFMRadioServiceCallback.Stub() {

        // Runs on a binder thread and does not take the stub's lock, so it can fill the response
        // queue while a binder method holds that lock in blockForCommand. It records UI events
        // first, then consumes RDS events, then updates the frequency, and queues everything else.
        @Override
        public void onCommandComplete(int cmd, int status, String response)
            throws RemoteException {

            /* first look for any events that need to be processed here */
            switch(cmd) {
                case FMRadioManagerOPT.FM_CMD_ENABLE_COMPLETE:
                    // Enable and audio-mute completions are recorded for getUiEventHistory and
                    // still go on to be queued, because binder methods wait for them too.
                    mEventBucket.add(FMRadioManagerOPT.FM_CMD_ENABLE_COMPLETE);
                    break;
                case FMRadioManagerOPT.FM_CMD_SET_AUDIOMUTE_DONE:
                    mEventBucket.add(FMRadioManagerOPT.FM_CMD_SET_AUDIOMUTE_DONE);
                    break;
            }

            /* RDS notifications */
            if(cmd >= FMRadioManagerOPT.FM_CMD_RDS_PS_AVAILABLE
                    && cmd <= FMRadioManagerOPT.FM_CMD_RDS_RTPLUS_AVAILABLE) {
                // RDS availability events update the notification and the listener, then return.
                // They never reach the response queue, so they cannot be taken for a reply.
                switch(cmd) {
                    case FMRadioManagerOPT.FM_CMD_RDS_PS_AVAILABLE:
                        // Stored before invalidateNotifications rebuilds the notification, so the
                        // new name appears as the title.
                        mCurrentRdsPS = response;
                        invalidateNotifications();
                        if(mRdsListener != null) {
                            mRdsListener.onPsAvailable(response);
                        }
                        break;
                    case FMRadioManagerOPT.FM_CMD_RDS_RT_AVAILABLE:
                        invalidateNotifications();
                        if(mRdsListener != null) {
                            mRdsListener.onRtAvailable(response);
                        }
                        break;
                    case FMRadioManagerOPT.FM_CMD_RDS_PI_AVAILABLE:
                        invalidateNotifications();
                        break;
                    case FMRadioManagerOPT.FM_CMD_RDS_PTY_AVAILABLE:
                        invalidateNotifications();
                        break;
                    case FMRadioManagerOPT.FM_CMD_RDS_RTPLUS_AVAILABLE:
                        invalidateNotifications();
                        if(mRdsListener != null) {
                            mRdsListener.onRtPlusAvailable(response);
                        }
                        break;
                }

                return;
            }

            Log.d(TAG, "service response received: " + cmd + ", status: " + status +
                    ", result: " + response);

            // The frequency is updated here, before the response is queued, so a caller woken by
            // blockForCommand already sees the new value when it persists state.
            if((cmd == FMRadioManagerOPT.FM_CMD_TUNE_COMPLETE
                    || cmd == FMRadioManagerOPT.FM_CMD_SEEK_COMPLETE)
                    && status == FMRadioUtil.FMRADIO_STATUS_OK) {
                // Example: a successful tune to a new frequency replaces mCurrentFreq, clears the
                // old RDS name and reposts the notification. A repeat tune to the same frequency
                // still clears the name but skips the repost.
                int oldFreq = mCurrentFreq;
                mCurrentFreq = Integer.parseInt(response);
                mCurrentRdsPS = null;

                if(oldFreq != mCurrentFreq) {
                    invalidateNotifications();
                }
            }

            // A non-OK status is still queued, with success false, so the waiting call wakes at
            // once instead of running into its timeout.
            boolean result = status == FMRadioUtil.FMRADIO_STATUS_OK;
            InternalFMServiceResult serviceResult =
                new InternalFMServiceResult(cmd, result, response);
            // ArrayBlockingQueue.add throws IllegalStateException once 100 results are waiting. A
            // reply that arrives after its wait timed out stays queued until a later
            // blockForCommand polls it.
            mResponseQueue.add(serviceResult);
        }
    };

    /**
     * connection to native FM service that is ran by this service
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName component, IBinder service) {
            Log.d(TAG, "FM controller service bound to native FM service");
            IFMRadioService fmService = IFMRadioService.Stub.asInterface(service);

            // The callback is registered before the runner is created, so no command goes through
            // the runner before replies have somewhere to land. If registration throws, the runner
            // stays null and the radio counts as off.
            try {
                Log.d(TAG, "registering callback listener with the internal service");
                fmService.registerCallback(mInternalServiceCallbackListener);
                mNativeRunner = new NativeCommandRunner(mInternalServiceCallbackListener,
                        fmService);
            } catch (RemoteException e) {
                Log.e(getString(R.string.app_name), "failure registering callback", e);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName component) {
            // Marks the radio off; later binder calls report FM_DISABLED_ERROR until a power-on
            // binds again.
            mNativeRunner = null;
        }
    };

    /**
     * shuts the radio down when airplane mode is turned on or the headset
     * is unplugged
     */
    private final BroadcastReceiver mBroadcastReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Airplane mode shuts the radio down only when the state extra says it was turned on.
            // Shutdown does nothing if the radio is already off.
            if(intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                if(intent.getExtras() != null) {
                    boolean airplaneModeOn =
                            intent.getExtras().getBoolean("state", false);

                    if(airplaneModeOn) {
                        shutdownInternalFmRadioService(true);
                    }
                }
            } else if(intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // Headset state 0 means unplugged. The toast and shutdown happen only while the
                // radio is on, so unplugging with the radio off is silent.
                int state = intent.getExtras().getInt("state");

                if(state == 0) { //headset is disconnected
                    if(mNativeRunner != null) {
                        /*
                         * say something to the user and shut down the radio.
                         */
                        Toast.makeText(FMControllerService.this,
                                R.string.fm_headphones_required, Toast.LENGTH_SHORT).show();
                        shutdownInternalFmRadioService(true);
                    }
                }
            }
        }
    };

    /**
     * handles volume change broadcasts and applies them to the FM radio
     */
    private final BroadcastReceiver mVolumeCommandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
        	// Ignored while the radio is off. Otherwise the change runs on the receiver's thread
        	// and blocks it until the volume command completes or times out.
        	if(mNativeRunner != null) {
            int type = intent.getIntExtra("type", -1);
            boolean keylocked = intent.getBooleanExtra("keyguard", false);
            // type 0 lowers the volume, type 2 raises it
            if (type == 0) {
            	dispatchVolumeChange(false, !keylocked);
            } else if (type == 2) {
            	dispatchVolumeChange(true, !keylocked);
            }
           }
        }
    };

    /**
     * stops the radio when a music service command asks to pause
     */
    private final BroadcastReceiver mMusicCommandReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // All five registered music actions arrive here, but only a command extra equal to
            // "pause" acts. Calling equals on the literal also copes with a missing extra.
            String cmd = intent.getStringExtra("command");
            if("pause".equals(cmd)) {
                shutdownInternalFmRadioService(true);
            }
        }
    };

    //the mVolPanel for volume control operations.
    private VolumePanel mVolPanel = null;

    //the volume level of the FM radio.
    private int mVol_level;

    //step of volume setting for ever adjustment.
    private int mVol_step = 1;

    /**
     * Carries replies from the callback thread to the thread waiting in blockForCommand, bounded
     * at 100 entries.
     */
    private ArrayBlockingQueue<InternalFMServiceResult> mResponseQueue =
        new ArrayBlockingQueue<InternalFMServiceResult>(100);

    /**
     * Set only when onCallStart mutes a playing radio. onCallEnd therefore unmutes only what it
     * muted, and onUnbind does not shut down a radio that was muted for a call.
     */
    private boolean mPausedDuringCall = false;

    /**
     * Both handlers lock the service object first and then call synchronized stub methods, which
     * lock the stub second.
     */
    public ActiveCallReceiver.OnCallStartEndListener mCallStartEndListener = new ActiveCallReceiver.OnCallStartEndListener() {
        @Override
        public void onCallEnd() {
            Log.d(TAG, "call ended");
            synchronized (FMControllerService.this) {
                if(mNativeRunner != null) {
                    // Unmutes only if onCallStart did the muting. The flag is cleared only after
                    // setMute returns without an exception.
                    if(mPausedDuringCall) {
                        try {
                            mBinder.setMute(false);
                            mPausedDuringCall = false;
                        } catch(RemoteException e) {
                            Log.e(TAG, "remote exception occured", e);
                        }
                    }
                }
            }
        }

        @Override
        public void onCallStart() {
            Log.e(TAG, "call started");
            synchronized (FMControllerService.this) {
                if(mNativeRunner != null) {
                    try {
                        // isMute asks the radio, so a radio the user had already muted is left
                        // alone and the flag stays false.
                        if(!mBinder.isMute()) {
                            mBinder.setMute(true);
                            mPausedDuringCall = true;
                        }
                    } catch(RemoteException e) {
                        Log.e(TAG, "remote execption occured", e);
                    }
                }
            }
        }

    };

    @Override
    public void onCreate() {
        super.onCreate();
        mActiveCallReceiver = new ActiveCallReceiver(this, mCallStartEndListener);

        // The headset and airplane, music-command and volume receivers and the region listener
        // registered here are all removed again in onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        registerReceiver(mBroadcastReciever, filter);

        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction("com.android.music.musicservicecommand");
        commandFilter.addAction("com.android.music.musicservicecommand.togglepause");
        commandFilter.addAction("com.android.music.musicservicecommand.pause");
        commandFilter.addAction("com.android.music.musicservicecommand.next");
        commandFilter.addAction("com.android.music.musicservicecommand.previous");
        registerReceiver(mMusicCommandReceiver, commandFilter);

        registerReceiver(mVolumeCommandReceiver, new IntentFilter("com.motorola.fmradio.volume.change"));

        mVolPanel = new VolumePanel(this);
        SharedPreferences settings = getSharedPreferences("PelvaZoPrefsFile",
            MODE_PRIVATE);
        // Defaults to level 5 when nothing is saved under fm_audio_volume; power-on restores this
        // value.
        mVol_level = settings.getInt("fm_audio_volume", 5);

        FMRegion.registerListener(this, mFmBandChangeListener);

        // The AudioFocusManager is created only on API level 8 (FROYO) and above. Below that,
        // sAudioFocusManager stays null and requestAudioFocus does nothing.
        if(AndroidUtils.getAPINumber() >= Build.VERSION_CODES.FROYO) {

            sAudioFocusManager =
                    new AudioFocusManager((AudioManager)getSystemService(AUDIO_SERVICE), this);
        }

    }

    /**
     * handles the control actions sent to this service via an intent
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A sticky restart after the service was killed brings no intent.
        final String intentAction = intent == null ? null : intent.getAction();
        Log.d(TAG, "Starting FMSControllerService, action: " + intentAction);

        if(intentAction == null) {
            return;
        }

        /* make sure native service is running before doing anything else */
        if(mNativeRunner == null) {
            // Control intents are ignored while the radio is off, so none of them powers it on.
            return;
        }

        try {
            if(intentAction.equals(ACTION_FM_SEEK_UP) ||
                    intentAction.equals(ACTION_FM_SEEK_DOWN)) {
                // The same direction values that the binder seek passes to the runner.
                final int direction =
                    intentAction.equals(ACTION_FM_SEEK_UP)
                    ? FMRadioManagerOPT.FM_SEEK_DIR_UP : FMRadioManagerOPT.FM_SEEK_DIR_DOWN;

                // The seek runs on a new thread so the thread delivering the intent does not
                // block, while mSeeking drops presses that arrive during a waiting seek.
                if(!mSeeking) {
                    //should not block the calling thread
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mBinder.seek(direction);
                            } catch(RemoteException e) {
                                Log.e(getString(R.string.app_name), "seek command failed", e);
                            }
                        }
                    }).start();
                }
            } else if (intentAction.equals(ACTION_FM_MUTE)) {
                // Skipped during a seek. Otherwise setMute runs on this thread and blocks it until
                // the mute reply or the timeout.
                if(!mSeeking) {
                    mBinder.setMute(!mMuted);
                }
            } else if (intentAction.equals(ACTION_STOP_FM_RADIO)) {
                shutdownInternalFmRadioService(true);
            } else if (intentAction.equals(ACTION_SWITCH_MPD)) {
                shutdownInternalFmRadioService(false);
            } else if (intentAction.equals(ACTION_TUNE_NEXT_PRESET)) {
                // Preset stepping goes through the stub's tuneToSlot, and any RemoteException it
                // throws is caught below.
                tuneToPreset(true);
            } else if (intentAction.equals(ACTION_TUNE_PREV_PRESET)) {
                tuneToPreset(false);
            }

        } catch(RemoteException e) {
            //this should not happen as this service is in the same process as us.
            Log.e(TAG, "remote exception occured in onStart", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shutdown comes first, so state is saved and the runner released before the receivers and
        // the call listener are removed.
        shutdownInternalFmRadioService(true);
        unregisterReceiver(mVolumeCommandReceiver);
        unregisterReceiver(mBroadcastReciever);
        unregisterReceiver(mMusicCommandReceiver);
        FMRegion.unregisterListener(this, mFmBandChangeListener);
        mActiveCallReceiver.close();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The cast is needed because mBinder is declared with the interface type; the object
        // itself is the stub, which is an IBinder.
        return (IBinder) mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {

        Log.d(TAG, "FM Player is unbinding from us");
        //if the fm is paused just go ahead and shut down
        if(mNativeRunner != null) {
            try {
                Log.d(TAG, "checking for mute");
                boolean muted = mBinder.isMute();
                    Log.d(TAG, "muted is: " + muted);
                    if(muted && !mPausedDuringCall) {
                        shutdownInternalFmRadioService(true);
                    }
            } catch(RemoteException e) {
                //should not happen since we're in the same process as our local service
                Log.e(TAG, "error checking for mute");
            }
        }
        return true;
    }

    /**
     * shows the ongoing notification while the radio is on and unmuted,
     * removes it otherwise.
     */
    private void invalidateNotifications() {
        /* set ourselves to foreground or background depending on the radio state. */
        if(!mMuted && mNativeRunner != null) {
            // startForeground with the same id replaces the shown notification, so each call
            // refreshes the frequency and RDS name.
            startForeground(R.id.notification_fm_service, createNotification());
        } else {
            // Passing true also removes the notification.
            stopForeground(true);
        }
    }

    /**
     * handles an error condition, reporting it to the error listener if one
     * is set
     *
     * @param code possible values for code are in ErrorCodes
     */
    private void handleError(int command, int code, Exception e) {
        String exceptionString = null;

        Log.e(TAG, "error occured on command code: " + command);

        // The stack trace is turned into a string so it can cross the binder to the listener;
        // without an exception, the listener gets null.
        if(e != null) {
            Log.e(TAG, "exception occured: ", e);
            Writer result = new StringWriter();
            PrintWriter printWriter = new PrintWriter(result);
            e.printStackTrace(printWriter);
            exceptionString = result.toString();
        }

        // A listener that throws RemoteException is logged and otherwise ignored, so reporting
        // never interrupts the caller.
        if(mErrorListener != null) {
            try {
                mErrorListener.onError(command, code, exceptionString);
            } catch(RemoteException error) {
                Log.e(TAG, "error reporting error?", error);
            }
        }
    }

    /**
     * shuts down the internal fmradio service and performs any cleanup
     * that's needed
     */
    private void shutdownInternalFmRadioService(boolean persist) {
        // quit the FM radio if it's currently running.
        if(mNativeRunner != null) {
            // State is saved while the runner still exists. persistState reads the fields on its
            // own thread, which may run after this method has moved on.
            persistState();

            try {
                // A VerifyError is thrown when the wrapper class cannot be verified on this
                // platform; catching it lets shutdown continue without the cleanup.
                amwrapper AM = new amwrapper();
                AM.cleanupAM();
            }catch(java.lang.VerifyError e) {
                Log.d(TAG, "caught wrapper exception");
            }

            // Locks on the binder object, the same monitor its synchronized methods hold, so no
            // binder command runs while the runner is being torn down. It is the only lock taken
            // here, since a binder method that holds it may call this method.
            synchronized(mBinder) {
                // Checked again under the lock, because another thread may have cleared the runner
                // between the outer check and here.
                if(mNativeRunner != null) {
                    mNativeRunner.unhookCallback();
                    mNativeRunner = null;
                }
                try
                {
                    // unbindService throws IllegalArgumentException when the service is not bound.
                    // Every Exception here is ignored, so shutdown goes on to the notification
                    // update.
                    if(mServiceConnection != null)
                    unbindService(mServiceConnection);
                }
                catch(Exception e)
                {

                }
            }

            // With the runner now null, this leaves the foreground and removes the notification.
            invalidateNotifications();
            Log.d(TAG, "unbound from fm radio service");
        }
    }

    /**
     * spin up a thread to bind to the native FM service, this is a slow
     * operation.
     */
    private void startupInternalFmRadioService() {
        //launch in its own thread to avoid hanging the calling thread
        new Thread(new Runnable() {

            // Audio setup and bindService run off the caller's thread. The caller waits in
            // blockForCommand for enable complete, not here. The intent names the radio service
            // only by its action.
            @Override
            public void run() {
                    try{
                     amwrapper AM = new amwrapper();
                     AM.setupAM(FMControllerService.this);
                    }catch(java.lang.VerifyError e) {
                        Log.d(TAG, "caught wrapper exception");
                    }
                    Intent i = new Intent("com.motorola.android.fmradio.FMRADIO_SERVICE");
                    bindService(i, mServiceConnection, BIND_AUTO_CREATE);
            }
        }).start();
    }
    
    /**
     * stores the frequency and preset slot we are on in SharedPreferences
     */
    private void persistState() {
        // Writes on a new thread because commit writes to storage synchronously, and callers may
        // hold the stub's lock. The fields are read when the thread runs, so it saves the values
        // current at that moment, not at the call.
        new Thread() {

            @Override
            public void run() {
                SharedPreferences settings = getSharedPreferences("PelvaZoPrefsFile",
                        MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt(KEY_CURRENT_FREQ, mCurrentFreq);
                editor.putInt(KEY_CURRENT_SLOT, mCurrentPresetSlot);
                editor.commit();
            }
        }.start();
    }

    /**
     * retrieves the frequency persisted in shared prefs or -1 if none is stored
     */
    private int restoreFrequency() {
        // Returns -1 when nothing is saved, and setPoweredOn skips the restore tune in that case.
        SharedPreferences settings = getSharedPreferences("PelvaZoPrefsFile",
                MODE_PRIVATE);
        int freq = settings.getInt(KEY_CURRENT_FREQ, -1);
        return freq;
    }

    /*
     * builds the ongoing notification showing the current frequency and
     * RDS station name.
     */
    private Notification createNotification() {
        // Builds the notification with the older Notification fields and a custom RemoteViews
        // layout. The artist line shows the formatted frequency, and the title line shows the RDS
        // station name, or nothing before one arrives.
        Notification notification = new Notification();
        RemoteViews contentView =
                new RemoteViews(getPackageName(), R.layout.notification_now_playing);

        Intent intent = new Intent(this, FMPlayerActivity.class);
        // With request code 0 and FLAG_UPDATE_CURRENT, each rebuild reuses the same PendingIntent,
        // which opens FMPlayerActivity.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, intent,
                                          PendingIntent.FLAG_UPDATE_CURRENT);

        contentView.setTextViewText(R.id.text_artist,
                FMUtils.formatFrequency(this, mCurrentFreq));

        contentView.setTextViewText(R.id.text_title,
                (mCurrentRdsPS == null)?"":mCurrentRdsPS);

        contentView.setViewVisibility(R.id.img_album, View.INVISIBLE);

        notification.icon = R.drawable.stat_notify_musicplayer;

        //we do this so our notification isn't clearable
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        notification.contentView = contentView;
        notification.contentIntent = pendingIntent;

        return notification;
    }

    /**
     * raises or lowers the FM volume by one step within 0..15, shows the
     * volume panel and applies the new level to the radio.
     */
    private void dispatchVolumeChange(boolean increase, boolean showUI) {

        // Clamps to the FMRadioUtil limits. Example: with step 1, a level one below
        // FMRADIO_VOLUME_MAX and a level already at the max both end at the max. Lowering mirrors
        // this at FMRADIO_VOLUME_MIN.
        Message m = new Message();

        if (increase) {
            mVol_level = (mVol_level+mVol_step < FMRadioUtil.FMRADIO_VOLUME_MAX)
                    ?(mVol_level+mVol_step):FMRadioUtil.FMRADIO_VOLUME_MAX;

            m.arg1 = mVol_level;
            m.what = VolumePanel.MSG_VOLUME_CHANGED;
            // The panel gets the new level before the radio does, so it shows the change even if
            // the command then times out.
            mVolPanel.sendMessage(m);
            // This is the PlaybackController setVolume, which goes through the stub and blocks
            // until the volume reply arrives.
            setVolume(mVol_level);
        } else {
            mVol_level = (mVol_level-mVol_step > FMRadioUtil.FMRADIO_VOLUME_MIN)
                    ?(mVol_level-mVol_step):FMRadioUtil.FMRADIO_VOLUME_MIN;

            m.arg1 = mVol_level;
            m.what = VolumePanel.MSG_VOLUME_CHANGED;
            mVolPanel.sendMessage(m);
            setVolume(mVol_level);
        }
    }

    /**
     * Waits for the result of a command to be processed, until
     * either the result or a timeout occurs
     *
     * Precondition: The caller must avoid to call multiple command in separate threads at the same
     * time. Because it's not possible which result correspond to which call.
     *
     * @param waitFor the command code to wait for
     *
     */
    private InternalFMServiceResult blockForCommand(int waitFor) {

        // Each poll waits up to the full timeout for waitFor and starts again after every
        // discarded reply. A stream of unrelated replies can therefore stretch the total wait past
        // one timeout.
        InternalFMServiceResult result = null;
        do {
            result = null;
            // An InterruptedException leaves result null, so an interrupted wait is handled as a
            // timeout.
            try {
                result =
                    mResponseQueue.poll(getTimeoutForCommand(waitFor), TimeUnit.MILLISECONDS);
            } catch (InterruptedException e){
                // Nothing to do about that
            }
            /* we timed out, alert the listener and return default error value */
            if(result == null) {
                // A timeout reports TIMEOUT_ERROR and returns a failed result with empty text.
                // Callers that check hasChars turn that text into -1.
                handleError(waitFor, ErrorCodes.TIMEOUT_ERROR, null);

                Log.e(getString(R.string.app_name), "timeout waiting for fm command: " + waitFor);
                return new InternalFMServiceResult(waitFor, false, "");
            }
            /* is the command one we are looking for */
            else if(result.cmd != waitFor) {
                // Example: while waiting for TUNE_COMPLETE, a queued SET_VOLUME_DONE is logged by
                // its COMMAND_TABLE name and dropped, and the loop polls again.
                Log.d(getString(R.string.app_name), "spurious command received: " +
                        FMRadioManagerOPT.COMMAND_TABLE[result.cmd]);
                result = null;
            }
        } while (result == null);

        /*
         * the command has processed, wait special padding period to ensure the
         * next command is not received to soon by the radio.
         */
        try {
            Thread.sleep(COMMAND_PADDING_MILIS);
        } catch (InterruptedException e) {
          //do nothing.
        }
        Log.d(TAG, "proccessed command: " + FMRadioManagerOPT.COMMAND_TABLE[result.cmd]);
        return result;

    }

    /**
     * Called from setPoweredOn and from the region preference listener. It sends the band, waits
     * for the band-done reply, then refreshes the notification and saves state.
     */
    private void setBand(int band) {
        Log.d(TAG, "setBand called, arg: " + band);
        if(mNativeRunner == null) {
            FMControllerService.this.handleError(FMRadioManagerOPT.FM_CMD_SET_BAND_DONE,
                    ErrorCodes.FM_DISABLED_ERROR, null);
            return;
        }

        mNativeRunner.setBand(band);
        blockForCommand(FMRadioManagerOPT.FM_CMD_SET_BAND_DONE);
        invalidateNotifications();
        persistState();
    }

    private static int getTimeoutForCommand(int command) {
        // Indexes COMMAND_TIMEOUT by command code, so the code must fall within that table. The
        // value is in milliseconds, matching the unit blockForCommand polls with.
        return FMRadioManagerOPT.COMMAND_TIMEOUT[command];
    }

    /**
     * Finds the array index of mCurrentPresetSlot, using 0 when no station has that slot, then
     * steps one slot with wrap-around at either end.
     */
    private void tuneToPreset(boolean next) throws RemoteException {

        FMPresets presets = FMPresets.getInstance(this);

        FMStation[] stations = presets.getAll();

        if(stations != null) {
            int currentIndex = 0;
            /*
             * find the index of the current preset slot.
             */
            for(int i = 0; i < stations.length; i++) {
                if(stations[i].preset_slot == mCurrentPresetSlot) {
                    currentIndex = i;
                    break;
                }
            }

            if(next) {
                /* if we are the last preset, wrap around to the first slot */
                if (currentIndex == stations.length - 1) {
                    mBinder.tuneToSlot(1);
                } else {
                    mBinder.tuneToSlot(mCurrentPresetSlot + 1);
                }
            } else {
                /* if we are the first preset, the last preset is the next */
                if (currentIndex == 0) {
                    mBinder.tuneToSlot(stations[stations.length - 1].preset_slot);
                } else {
                    mBinder.tuneToSlot(mCurrentPresetSlot - 1);
                }
            }

            invalidateNotifications();
        }
    }

    @Override
    public int getVolume()
    {
    	try
    	{
    		// Asks the radio through the stub. A RemoteException gives 0, while a radio that is
    		// off gives -1 from the stub.
    		return mBinder.getVolume();
    	}
    	catch(RemoteException e)
    	{
    		Log.e("PelvaZo", "Error getting volume", e);
    		return 0;
    	}
    }

    @Override
    public boolean isPlaying() {
    	// Counts as playing whenever the service is bound to the radio, muted or not.
    	return mNativeRunner!=null;
    }

    @Override
    public void pauseIfPlaying() {
    	if(mNativeRunner != null) {
            // Pausing here is a full shutdown and unbind, not a mute, so resuming needs a new
            // power-on through togglePause or setPoweredOn.
            shutdownInternalFmRadioService(false);
        }
    }

    @Override
    public void setVolume(int volume) {
    	try {
    		mBinder.setVolume(volume);
    	} catch(RemoteException e) {
    		Log.e("PelvaZo", "error setting volume");
    	}
    }

    @Override
    public void togglePause() {
    	// Stopping uses the same shutdown as pauseIfPlaying; starting runs the whole power-on
    	// sequence on the caller's thread.
    	if(mNativeRunner != null) {
            shutdownInternalFmRadioService(false);
        } else {
            /*
             * This will block until the radio is powered on.
             */
            try {
                mBinder.setPoweredOn(true);
            } catch (RemoteException e) {
            	Log.e("PelvaZo", "exception powering on device", e);
            }
        }
    }
    
    private void requestAudioFocus() {
        // The manager is null below API level 8, and no focus is requested there.
        if(sAudioFocusManager != null) {
            sAudioFocusManager.requestAudioFocus();
        }
    }
}
