package com.motorola.android.fmradio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Stand-in for the phone's system FM service and its FM chip: a radio that computes every answer
 * from its own state. Commands answer through the registered callback with the FMRadioManagerOPT
 * code that the caller waits for, on the calling thread; RDS texts follow a moment after a tune or
 * seek lands on a station, from a worker thread.
 *
 * The stations on air come from the system property fmradio.stations, as "kHz:PS:RT" entries
 * separated by ";", for example "88100:ROCK:Live music;101500:NEWS:Headlines"; a fourth field,
 * when given, is the station's RT+ text.
 */
public class FMRadioService extends Service {

    public static final String PROPERTY_STATIONS = "fmradio.stations";

    /** Milliseconds between landing on a station and its RDS texts. */
    private static final int RDS_DELAY = 200;

    /** Per band: minimum and maximum frequency and step, in kHz. */
    private static final int[][] BANDS = {
        { 87500, 107900, 200 },
        { 87500, 108000, 100 },
        { 87500, 108000, 50 },
        { 76000, 90000, 100 },
    };

    private IFMRadioServiceCallback mCallback;
    private int mBand = 0;
    private int mFreq = BANDS[0][0];
    private int mMute = FMRadioUtil.FMRADIO_MUTE_NOT;
    private int mVolume = FMRadioUtil.FMRADIO_VOLUME_MAX;
    private boolean mRdsEnabled = false;

    private final IFMRadioService.Stub mBinder = new IFMRadioService.Stub() {

        @Override
        public boolean registerCallback(IFMRadioServiceCallback cb) throws RemoteException {
            mCallback = cb;
            report(FMRadioManagerOPT.FM_CMD_ENABLE_COMPLETE, "");
            report(FMRadioManagerOPT.FM_CMD_TUNE_COMPLETE, mFreq);
            return true;
        }

        @Override
        public boolean unregisterCallback(IFMRadioServiceCallback cb) {
            mCallback = null;
            return true;
        }

        @Override
        public boolean tune(int freq) throws RemoteException {
            mFreq = freq;
            report(FMRadioManagerOPT.FM_CMD_TUNE_COMPLETE, mFreq);
            sendRds();
            return true;
        }

        @Override
        public boolean seek(int direction) throws RemoteException {
            int step = direction == FMRadioUtil.FMRADIO_SEEK_DIRECTION_UP ? getStepUnit() : -getStepUnit();
            int freq = mFreq;
            // one round of the band at most; with no station on air the radio stays where it was
            for (int steps = (getMaxFrequence() - getMinFrequence()) / getStepUnit(); steps >= 0; steps--) {
                freq += step;
                if (freq > getMaxFrequence()) {
                    freq = getMinFrequence();
                } else if (freq < getMinFrequence()) {
                    freq = getMaxFrequence();
                }
                if (station(freq) != null) {
                    mFreq = freq;
                    break;
                }
            }
            report(FMRadioManagerOPT.FM_CMD_SEEK_COMPLETE, mFreq);
            sendRds();
            return true;
        }

        @Override
        public boolean setBand(int band) throws RemoteException {
            mBand = band;
            report(FMRadioManagerOPT.FM_CMD_SET_BAND_DONE, band);
            return true;
        }

        @Override
        public boolean setMute(int mode) throws RemoteException {
            mMute = mode;
            report(FMRadioManagerOPT.FM_CMD_SET_AUDIOMUTE_DONE, mode);
            return true;
        }

        @Override
        public boolean setVolume(int volume) throws RemoteException {
            mVolume = volume;
            report(FMRadioManagerOPT.FM_CMD_SET_VOLUME_DONE, volume);
            return true;
        }

        @Override
        public boolean setRdsEnable(boolean enable, int mode) throws RemoteException {
            mRdsEnabled = enable;
            report(enable ? FMRadioManagerOPT.FM_CMD_ENABLE_RDS_DONE : FMRadioManagerOPT.FM_CMD_DISABLE_RDS_DONE, "");
            return true;
        }

        @Override
        public boolean getCurrentFreq() throws RemoteException {
            report(FMRadioManagerOPT.FM_CMD_GET_FREQ_DONE, mFreq);
            return true;
        }

        @Override
        public boolean isMute() throws RemoteException {
            report(FMRadioManagerOPT.FM_CMD_GET_MUTE_DONE, mMute);
            return true;
        }

        @Override
        public boolean getVolume() throws RemoteException {
            report(FMRadioManagerOPT.FM_CMD_GET_VOLUME_DONE, mVolume);
            return true;
        }

        @Override
        public boolean getAudioMode() throws RemoteException {
            report(FMRadioManagerOPT.FM_CMD_GET_AUDIOMODE_DONE, station(mFreq) != null
                    ? FMRadioUtil.FMRADIO_AUDIO_MODE_STEREO : FMRadioUtil.FMRADIO_AUDIO_MODE_MONO);
            return true;
        }

        @Override
        public boolean isRdsEnable() {
            return mRdsEnabled;
        }

        @Override
        public int getBand() {
            return mBand;
        }

        @Override
        public int getMinFrequence() {
            return BANDS[mBand][0];
        }

        @Override
        public int getMaxFrequence() {
            return BANDS[mBand][1];
        }

        @Override
        public int getStepUnit() {
            return BANDS[mBand][2];
        }

        // This stub returns 0 for every station, whereas RDS broadcasts a programme identification
        // code for each station, which a receiver reports.
        @Override
        public int getRdsPI() {
            return 0;
        }

        // Also fixed at 0 here, though RDS carries a programme type code for each station.
        @Override
        public int getRdsPTY() {
            return 0;
        }

        @Override
        public String getRdsPS() {
            String[] station = station(mFreq);
            return station == null ? "" : station[1];
        }

        @Override
        public String getRdsRT() {
            String[] station = station(mFreq);
            return station == null ? "" : station[2];
        }

        @Override
        public String getRdsRTPLUS() {
            String[] station = station(mFreq);
            return station == null ? "" : station[3];
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * The entry { kHz, PS, RT, RT+ } of the station on air at freq, or null.
     */
    private static String[] station(int freq) {
        String stations = System.getProperty(PROPERTY_STATIONS, "");
        for (String entry : stations.split(";")) {
            String[] fields = (entry + ":::").split(":", -1);
            if (fields[0].trim().equals(String.valueOf(freq))) {
                return fields;
            }
        }
        return null;
    }

    private void report(int cmd, int value) throws RemoteException {
        report(cmd, String.valueOf(value));
    }

    private void report(int cmd, String value) throws RemoteException {
        IFMRadioServiceCallback callback = mCallback;
        if (callback != null) {
            callback.onCommandComplete(cmd, FMRadioUtil.FMRADIO_STATUS_OK, value);
        }
    }

    /**
     * With RDS on and a station on air, reports its PS, RT and RT+ a moment later, unless the radio
     * has moved on by then.
     */
    private void sendRds() {
        final int freq = mFreq;
        final String[] station = station(freq);
        if (!mRdsEnabled || station == null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(RDS_DELAY);
                    if (mFreq == freq && mRdsEnabled) {
                        report(FMRadioManagerOPT.FM_CMD_RDS_PS_AVAILABLE, station[1]);
                        report(FMRadioManagerOPT.FM_CMD_RDS_RT_AVAILABLE, station[2]);
                        if (station[3].length() > 0) {
                            report(FMRadioManagerOPT.FM_CMD_RDS_RTPLUS_AVAILABLE, station[3]);
                        }
                    }
                } catch (InterruptedException e) {
                } catch (RemoteException e) {
                }
            }
        }.start();
    }
}
