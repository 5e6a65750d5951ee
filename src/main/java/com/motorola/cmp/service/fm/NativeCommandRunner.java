package com.motorola.cmp.service.fm;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.motorola.android.fmradio.IFMRadioService;
import com.motorola.android.fmradio.IFMRadioServiceCallback;

/**
 * Executes any commands sent to the internal FM native service on a dedicated Thread.
 */
public class NativeCommandRunner {

    private static final String TAG = "NativeCommandRunner";

    private final IFMRadioServiceCallback mCallback;
    private final IFMRadioService mService;

    /**
     * Every command is posted to this one looper thread, so remote calls run in posting order and
     * never block the caller.
     */
    private final Thread mThread;
    private Handler mCommandHandler;

    /**
     * Getters that report a value do so through mCallback.onCommandComplete on the worker thread
     * with status 1, never by return value.
     */
    public NativeCommandRunner(IFMRadioServiceCallback callback, IFMRadioService service) {
        mCallback = callback;
        mService = service;
        mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                Looper.prepare();
                // Created inside the worker thread so posted runnables execute there, not on the
                // caller's thread.
                synchronized (NativeCommandRunner.this) {
                    mCommandHandler = new Handler();
                    NativeCommandRunner.this.notifyAll();
                }
                Looper.loop();
            }
        });
        mThread.start();
        // Commands may follow at once, so the handler must exist before the constructor returns.
        synchronized (this) {
            while (mCommandHandler == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * synchronized serializes only the posting; execution order is still the looper queue's. Only
     * tune goes through here.
     */
    private synchronized void run(Runnable runnable) {
        mCommandHandler.post(runnable);
    }

    /**
     * Queued like any other command, so it runs after everything posted before it. It is the
     * runner's last command: its thread ends after it.
     */
    public void unhookCallback() {
        mCommandHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mService.unregisterCallback(mCallback);
                } catch (RemoteException e) {
                    log(e);
                }
                Looper.myLooper().quit();

            }
        });
    }

    public void setRdsEnabled(final boolean isRdsEnabled) {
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
                    boolean b = mService.isRdsEnable();
                    int result = b ? 1 : 0;
                    // Reports the flag as "1" or "0" under command code 33.
                    mCallback.onCommandComplete(33, 1, Integer.toString(result));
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
                    // Step unit is sent as a decimal string under code 32.
                    int stepUnit = mService.getStepUnit();
                    mCallback.onCommandComplete(32, 1, Integer.toString(stepUnit));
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
                    // Passed to the callback as returned by the service, under code 31.
                    String result = mService.getRdsRTPLUS();
                    mCallback.onCommandComplete(31, 1, result);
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
                    // Passed on as returned, under code 30.
                    String result = mService.getRdsRT();
                    mCallback.onCommandComplete(30, 1, result);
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
                    // Sent as a decimal string under code 29.
                    int result = mService.getRdsPTY();
                    mCallback.onCommandComplete(29, 1, Integer.toString(result));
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
                    // Passed on as returned, under code 28.
                    String result = mService.getRdsPS();
                    mCallback.onCommandComplete(28, 1, result);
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
                    // Sent as a decimal string under code 27.
                    int pi = mService.getRdsPI();
                    mCallback.onCommandComplete(27, 1, Integer.toString(pi));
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
                    // direction is passed to the service as given.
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
                    // The maximum reports under code 25, one below the minimum's 26.
                    int band = mService.getMaxFrequence();
                    mCallback.onCommandComplete(25, 1, Integer.toString(band));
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
                    // Sent as a decimal string under code 26.
                    int band = mService.getMinFrequence();
                    mCallback.onCommandComplete(26, 1, Integer.toString(band));
                } catch (RemoteException e) {
                    log(e);
                }
            }
        });
    }

    public void getBand() {
        mCommandHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // Sent as a decimal string under code 24.
                    int band = mService.getBand();
                    mCallback.onCommandComplete(24, 1, Integer.toString(band));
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
                    mService.getCurrentFreq();
                } catch (RemoteException e) {
                    log(e);
                }
            }
        });
    }


    /**
     * Unlike the other commands, this posts through run(). The frequency is sent as given, without
     * snapping to the step grid.
     */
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
     * A RemoteException is only logged and no callback follows, so a caller waiting on a result
     * gets nothing for that command.
     */
    private void log(Exception e) {
        Log.d(TAG, "remote exception: ", e);
    }

    /**
     * Runs before any command posted after it, including later band or frequency queries.
     */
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
