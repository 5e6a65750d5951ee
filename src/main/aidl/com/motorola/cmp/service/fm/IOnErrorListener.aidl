package com.motorola.cmp.service.fm;

/** Told of a failed command: its code, an ErrorCodes value and the stack trace, if any. */
interface IOnErrorListener {
    void onError(int commandCode, int errorCode, String stackTrace);
}
