/*
 * Serializes calls to an IFMRadioService on one dedicated looper thread. The constructor starts
 * the thread and blocks until its Handler exists; every public method then posts a Runnable, so
 * commands run one at a time in the order they were posted and the caller never waits for the
 * service. Getters with a value forward it to mCallback as a string, while the other calls only
 * invoke the service. A RemoteException is logged and swallowed, and unhookCallback ends the
 * thread.
 */
package com.motorola.cmp.service.fm;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.motorola.android.fmradio.FMRadioManagerOPT;
import com.motorola.android.fmradio.FMRadioUtil;
import com.motorola.android.fmradio.IFMRadioService;
import com.motorola.android.fmradio.IFMRadioServiceCallback;

/**
 * Executes any commands sent to the internal FM native service on a dedicated Thread.
 */
public class NativeCommandRunner {

    private static final String TAG = "NativeCommandRunner";

    /**
     * Receives onCommandComplete from the worker thread; the same object is unregistered from the
     * service by unhookCallback.
     */
    private final IFMRadioServiceCallback mCallback;
    private final IFMRadioService mService;

    private final Thread mThread;
    /**
     * Set once by the worker thread under this object's lock, then read by the command methods to
     * queue work.
     */
    private Handler mCommandHandler;

    /**
     * Getters that report a value do so through mCallback.onCommandComplete on the worker thread
     * with status FMRADIO_STATUS_OK, never by return value.
     */
    public NativeCommandRunner(IFMRadioServiceCallback callback, IFMRadioService service) {
        // Both references are final and shared with the worker thread, which uses them in every
        // posted command.
        mCallback = callback;
        mService = service;
        mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Creates this thread's Looper, which the Handler below binds to; without it new
                // Handler() would throw.
                Looper.prepare();
                // Same monitor the constructor waits on, so the handler assignment and notifyAll
                // are seen by the waiting thread.
                synchronized (NativeCommandRunner.this) {
                    mCommandHandler = new Handler();
                    NativeCommandRunner.this.notifyAll();
                }
                // Blocks here processing posted commands until unhookCallback quits the looper.
                Looper.loop();
            }
        });
        // Starting the thread here lets the wait below end once the worker has made its handler.
        mThread.start();
        // Commands may follow at once, so the handler must exist before the constructor returns.
        synchronized (this) {
            // Looping on the field covers spurious wakeups; an interrupt is ignored and waiting
            // continues, so the constructor never returns without a handler.
            while (mCommandHandler == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Synchronized on the same lock as the constructor's handoff; only tune goes through it, while
     * the other methods post directly with the same queueing effect.
     */
    private synchronized void run(Runnable runnable) {
        mCommandHandler.post(runnable);
    }

    /**
     * Queued like any other command, so it runs after everything posted before it. It is the
     * runner's last command: its thread ends after it.
     */
    public void unhookCallback() {
        // Once the looper has quit, Handler.post refuses later commands and they never run.
        mCommandHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mService.unregisterCallback(mCallback);
                } catch (RemoteException e) {
                    log(e);
                }
                // Quits the worker thread's looper, so Looper.loop returns and the thread ends.
                Looper.myLooper().quit();

            }
        });
    }

    public void setRdsEnabled(final boolean isRdsEnabled) {
        // Posted rather than run inline, so the change takes effect only after commands queued
        // before it.
        mCommandHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    mService.setRdsEnable(isRdsEnabled, 0);
                } catch (RemoteException e) {
                    log(e);
                }
            }
        });
    }

    public void setMute(final int isMuteEnabled) {
        // The int flag goes to the service as given; no completion is reported.
        mCommandHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    mService.setMute(isMuteEnabled);
                } catch (RemoteException e) {
                    log(e);
                }

            }
        });
    }

    public void setRSSI(final int threshold) {
        mCommandHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    mService.setVolume(threshold);
                } catch (RemoteException e) {
                    log(e);
                }
            }
        });
    }

    public void setVolume(final int scale) {
        // The scale is passed to the service unchanged; nothing is reported back.
        mCommandHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    mService.setVolume(scale);
                } catch (RemoteException e) {
                    log(e);
                }

            }
        });
    }

    public void getAudioMode() {
        mCommandHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // The return value is discarded; unlike the value getters, this method sends
                    // nothing to mCallback.
                    mService.getAudioMode();
                } catch (RemoteException e) {
                    log(e);
                }
            }
        });
    }

    public void isRdsEnabled() {
        mCommandHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // Reports the flag as "1" or "0".
                    int result = mService.isRdsEnable() ? 1 : 0;
                    // If the service call throws, the callback is skipped and only a log entry
                    // remains.
                    mCallback.onCommandComplete(FMRadioManagerOPT.FM_CMD_IS_RDS_ENABLED,
                            FMRadioUtil.FMRADIO_STATUS_OK, Integer.toString(result));
                } catch (RemoteException e) {
                    log(e);
                }
            }
        });
    }

    public void isMute() {
        mCommandHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // Return value discarded; no completion is sent from here.
                    mService.isMute();
                } catch (RemoteException e) {
                    log(e);
                }
            }
        });
    }

    public void getVolume() {
        mCommandHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // Return value discarded; no completion is sent from here.
                    mService.getVolume();
                } catch (RemoteException e) {
                    log(e);
                }
            }
        });
    }

    public void getStepUnit() {
        mCommandHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // Step unit is sent as a decimal string.
                    int stepUnit = mService.getStepUnit();
                    // Reported under FM_CMD_GET_STEP_UNIT; on failure the caller gets no callback,
                    // only a log entry.
                    mCallback.onCommandComplete(FMRadioManagerOPT.FM_CMD_GET_STEP_UNIT,
                            FMRadioUtil.FMRADIO_STATUS_OK, Integer.toString(stepUnit));
                } catch (RemoteException e) {
                    log(e);
                }
            }
        });
    }

    public void getRdsRTPLUS() {
        mCommandHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // Passed to the callback as returned by the service.
                    String result = mService.getRdsRTPLUS();
                    // The string goes to the callback unchanged, null included.
                    mCallback.onCommandComplete(FMRadioManagerOPT.FM_CMD_GET_RDS_RTPLUS,
                            FMRadioUtil.FMRADIO_STATUS_OK, result);
                } catch (RemoteException e) {
                    log(e);
                }
            }
        });
    }

    public void getRdsRT() {
        mCommandHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // Passed on as returned.
                    String result = mService.getRdsRT();
                    // Reported under FM_CMD_GET_RDS_RT, a code apart from the RT+ command above.
                    mCallback.onCommandComplete(FMRadioManagerOPT.FM_CMD_GET_RDS_RT,
                            FMRadioUtil.FMRADIO_STATUS_OK, result);
                } catch (RemoteException e) {
                    log(e);
                }
            }
        });
    }

    public void getRdsPTY() {
        mCommandHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // Sent as a decimal string.
                    int result = mService.getRdsPTY();
                    // Each getter uses its own command code so the callback can tell answers apart
                    // when several are queued.
                    mCallback.onCommandComplete(FMRadioManagerOPT.FM_CMD_GET_RDS_PTY,
                            FMRadioUtil.FMRADIO_STATUS_OK, Integer.toString(result));
                } catch (RemoteException e) {
                    log(e);
                }
            }
        });
    }

    public void getRdsPS() {
        mCommandHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // Passed on as returned.
                    String result = mService.getRdsPS();
                    mCallback.onCommandComplete(FMRadioManagerOPT.FM_CMD_GET_RDS_PS,
                            FMRadioUtil.FMRADIO_STATUS_OK, result);
                } catch (RemoteException e) {
                    log(e);
                }
            }
        });
    }

    public void getRdsPi() {
        mCommandHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // Sent as a decimal string.
                    int pi = mService.getRdsPI();
                    // Integer.toString keeps the sign, so a negative value arrives with its minus
                    // sign.
                    mCallback.onCommandComplete(FMRadioManagerOPT.FM_CMD_GET_RDS_PI,
                            FMRadioUtil.FMRADIO_STATUS_OK, Integer.toString(pi));
                } catch (RemoteException e) {
                    log(e);
                }
            }
        });
    }

    public void seek(final int direction) {
        mCommandHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // The direction value goes to the service unchanged; seek progress is not
                    // reported through this class.
                    mService.seek(direction);
                } catch (RemoteException e) {
                    log(e);
                }
            }
        });
    }

    public void getMaxFrequency() {
        mCommandHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // Sent as a decimal string.
                    int freq = mService.getMaxFrequence();
                    // Max and min frequency use separate command codes, so a caller asking for
                    // both gets two callbacks in request order.
                    mCallback.onCommandComplete(FMRadioManagerOPT.FM_CMD_GET_MAX_FREQ,
                            FMRadioUtil.FMRADIO_STATUS_OK, Integer.toString(freq));
                } catch (RemoteException e) {
                    log(e);
                }
            }
        });
    }

    public void getMinFrequency() {
        mCommandHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // Sent as a decimal string.
                    int freq = mService.getMinFrequence();
                    mCallback.onCommandComplete(FMRadioManagerOPT.FM_CMD_GET_MIN_FREQ,
                            FMRadioUtil.FMRADIO_STATUS_OK, Integer.toString(freq));
                } catch (RemoteException e) {
                    log(e);
                }
            }
        });
    }

    /**
     * Shares the queue with setBand, so a getBand posted after setBand runs after it.
     */
    public void getBand() {
        mCommandHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // Sent as a decimal string.
                    int band = mService.getBand();
                    mCallback.onCommandComplete(FMRadioManagerOPT.FM_CMD_GET_BAND_DONE,
                            FMRadioUtil.FMRADIO_STATUS_OK, Integer.toString(band));
                } catch (RemoteException e) {
                    log(e);
                }
            }
        });
    }

    public void getCurrentFrequency() {
        mCommandHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // Return value discarded; no completion is sent from here.
                    mService.getCurrentFreq();
                } catch (RemoteException e) {
                    log(e);
                }
            }
        });
    }


    public void tune(final int freq) {
        run(new Runnable() {

            @Override
            public void run() {
                try {
                    mService.tune(freq);
                } catch (RemoteException e) {
                    log(e);
                }
            }
        });
    }

    /**
     * Logs at debug level with the stack trace; errors never reach the caller of a command method.
     */
    private void log(Exception e) {
        Log.d(TAG, "remote exception: ", e);
    }

    public void setBand(final int band) {
        mCommandHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    mService.setBand(band);
                } catch (RemoteException e) {
                    log(e);
                }
            }
        });
    }
}
