package com.motorola.android.fmradio;

/** Results of the FM service's commands: an FMRadioManagerOPT code, a status and the value. */
interface IFMRadioServiceCallback {
    void onCommandComplete(int cmd, int status, String value);
}
