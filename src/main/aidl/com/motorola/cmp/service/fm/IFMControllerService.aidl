package com.motorola.cmp.service.fm;

import com.motorola.cmp.service.fm.IOnErrorListener;
import com.motorola.cmp.service.fm.IOnRdsChangeListener;

/** The player's control of the FM radio, served by FMControllerService. */
interface IFMControllerService {
    void setOnErrorListener(IOnErrorListener listener);
    void setOnRdsChangeListener(IOnRdsChangeListener listener);
    void setPoweredOn(boolean on);
    boolean isPoweredOn();
    int getCurrentFreq();
    int getBand();
    int getMaxFrequence();
    int getMinFrequence();
    void setRdsEnable(boolean enable);
    boolean isRdsEnable();
    int seek(int direction);
    int getRdsPI();
    String getRdsPS();
    int getRdsPTY();
    String getRdsRT();
    String getRdsRTPLUS();
    int getStepUnit();
    int getVolume();
    void setVolume(int volume);
    boolean isMute();
    void setMute(boolean mute);
    void setUiMode(int mode);
    void tuneToSlot(int slot);
    void tune(int freq);
    int[] getUiEventHistory();
    boolean isStereo();
}
