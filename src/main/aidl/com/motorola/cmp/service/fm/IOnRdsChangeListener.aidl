package com.motorola.cmp.service.fm;

/** Told of the RDS data that the tuned station sends. */
interface IOnRdsChangeListener {
    void onEnabled();
    void onDisabled();
    void onPsAvailable(String programService);
    void onRtAvailable(String radioText);
    void onRtPlusAvailable(String radioText);
    void onPiAvailable(int programId);
    void onPtyAvailable(int programType);
}
