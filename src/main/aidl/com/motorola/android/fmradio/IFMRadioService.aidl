package com.motorola.android.fmradio;

import com.motorola.android.fmradio.IFMRadioServiceCallback;

/**
 * Client copy of the phone's FM service interface. Commands answer through the callback; the
 * boolean they return says whether the command was accepted.
 */
interface IFMRadioService {
    boolean registerCallback(IFMRadioServiceCallback cb);
    boolean unregisterCallback(IFMRadioServiceCallback cb);
    boolean tune(int freq);
    boolean seek(int direction);
    boolean setBand(int band);
    boolean setMute(int mode);
    boolean setVolume(int volume);
    boolean setRdsEnable(boolean enable, int mode);
    boolean getCurrentFreq();
    boolean isMute();
    boolean getVolume();
    boolean getAudioMode();
    boolean isRdsEnable();
    int getBand();
    int getMinFrequence();
    int getMaxFrequence();
    int getStepUnit();
    int getRdsPI();
    int getRdsPTY();
    String getRdsPS();
    String getRdsRT();
    String getRdsRTPLUS();
}
