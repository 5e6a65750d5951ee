/*
 * Shows an FM radio screen that binds to FMControllerService and presents the tuned station either
 * as a gallery of preset cards or as a scrollable tuning dial. Calls that change the radio are
 * wrapped in FMCommand objects and run on a private looper thread that starts in onResume.
 * Commands posted before that thread is ready wait in mFMCommandQueue until it reports readiness.
 * Each command run leaves a CommandResult in the shared mResultQueue, which mServiceWatcher polls
 * every 100 ms on the UI thread and hands to mUiHandler to refresh the views. A receiver for
 * headset and airplane-mode broadcasts decides whether the service is started or a blocking
 * warning is shown, and onPause unhooks the listeners, unbinds, cancels pending commands and stops
 * the command thread.
 */
package com.motorola.cmp.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.motorola.android.fmradio.FMRadioManagerOPT;
import com.motorola.cmp.adapters.EmptyAdapter;
import com.motorola.cmp.adapters.FMPresetsCardAdapter;
import com.motorola.cmp.adapters.FMPresetsDialogAdapter;
import com.motorola.cmp.adapters.FMPresetsDialogListAdapter;
import com.motorola.cmp.common.AppConfigSettings;
import com.motorola.cmp.common.model.FMStation;
import com.motorola.cmp.fm.FMPresets;
import com.motorola.cmp.fm.FMRegion;
import com.motorola.cmp.fm.FMSettings;
import com.motorola.cmp.fm.FMUtils;
import com.motorola.cmp.preferences.MainPreferencesActivity;
import com.motorola.cmp.service.fm.FMControllerService;
import com.motorola.cmp.service.fm.IFMControllerService;
import com.motorola.cmp.service.fm.IOnErrorListener;
import com.motorola.cmp.service.fm.IOnRdsChangeListener;
import com.motorola.cmp.views.fm.PresetsGallery;
import com.motorola.cmp.views.fm.ScrollableDialView;
import com.motorola.cmp.views.fm.SmallAnalogDial;
import com.motorola.cmp.views.fm.TunedStationView;
import com.pelvazo.common.AndroidUtils;
import com.pelvazo.fmplayer.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * mStation is the one current station shown by both the small dial, the tuner and the preset
 * cards; it is written on the UI thread, on the command thread and from the RDS listener
 * callbacks.
 */
public class FMPlayerActivity extends Activity
{
    /**
     * Request code used when opening the settings screen from the options menu.
     */
    private static final int            REQUEST_SETTINGS      = 1;
    /**
     * The two UI mode values are also sent to the service through setUiMode, so they are shared
     * with it.
     */
    public static final int             MODE_PRESETS          = 1;
    public static final int             MODE_TUNING           = 2;
    /**
     * Preference key under which saveUiState stores mMode and restoreMode reads it back.
     */
    private static final String         KEY_UI_MODE           = "uimode";

	/**
	 * Read from preferences in restoreMode on every resume and written back in saveUiState on
	 * pause.
	 */
	private int                         mMode                 = MODE_PRESETS;	
	private PresetsGallery              mGallery;
	private SmallAnalogDial             mSmallDial; 
	private FMPresets                   mPresets;
	private FMSettings                  mSettings;
	
	private View                        mTuneContainer;
	private ScrollableDialView          mTuneDial;	
	private TunedStationView            mTunedCard;	
	
	private FMStation                   mStation;
    private boolean                     mIsMuted              = false;
	
    private ImageView                   mMuteButton;
    
	/**
	 * Shown on connection only when the radio is still powered off; dismissed when the
	 * UPDATE_STATION_FROM_SERVICE result reaches mUiHandler.
	 */
	private ProgressDialog              mPd;
	
	private Animation                   mAnim_small_out;
	private Animation                   mAnim_large_in;
	private Animation                   mAnim_fade_in;
	private Animation                   mAnim_fade_out;
	
	private AlertDialog			        mWarningDialog;
	private boolean		                mAlreadySeeking       = false;
	
	private boolean                     mFmServiceBound       = false;
	
	/**
	 * 1-based preset slot just assigned in addToPresets, or 0 for none; the next gallery selection
	 * uses it instead of the selected position and resets it to 0.
	 */
	private int                         mLastPresetSlotAdded = 0; 
	
	/**
	 * Results of commands, filled on the command thread and drained on the UI thread; it is
	 * returned from onRetainNonConfigurationInstance so results survive a configuration change.
	 */
	private List<CommandResult>         mResultQueue;
	
	/**
	 * Holds commands posted while the command thread has not yet created its handler; drained by
	 * the PUSH_QUEUED_COMMANDS message.
	 */
	private final List<FMCommand>         mFMCommandQueue      = Collections.synchronizedList(new ArrayList<FMCommand>());
	/**
	 * Set on the command thread once Looper.prepare has run; onPause quits it to end that thread's
	 * loop.
	 */
	protected Looper                      mCmdLooper;
	private   FMCommandHandler            mCmdHandler;
	private   Thread                      mCmdThread;
	/**
	 * Volatile because the command thread sets it to true and the UI thread reads it in
	 * postFMCommand and clears it in onPause.
	 */
	private   volatile boolean            mCommandHandlerReady;
	
	private   IFMControllerService        mRadioControllerService;


	/**
	 * Plugging a headset starts the service unless airplane mode is on; unplugging while bound
	 * finishes the activity. Turning airplane mode on finishes; turning it off starts the service
	 * when a wired headset is present, or shows the headphones warning otherwise.
	 */
	private final BroadcastReceiver mHeadsetAndAirplandeModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(android.content.Intent.ACTION_HEADSET_PLUG)) {
                // A nonzero "state" extra means a headset was plugged in; 0 means it was
                // unplugged.
                int headsetPlugState = intent.getExtras().getInt("state");
                boolean isHeadsetOn = (headsetPlugState != 0);
                if (isHeadsetOn) {
                    if (AndroidUtils.isAirplaneModeEnabled(FMPlayerActivity.this)) {
                        showWarningDiag(R.string.airplane_mode_enabled, R.string.fm_airplane_mode);
                    } else {
                        dismissWarningAndStartService();
                    }
                } else if (!isHeadsetOn && mFmServiceBound) {
                    Toast.makeText(getApplicationContext(), R.string.fm_headphones_required, Toast.LENGTH_LONG).show();
                    finish();
                }

            } else if (intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                // The "state" extra is true when airplane mode has just been switched on.
                boolean state = intent.getExtras().getBoolean("state", false);
                if (state) {// enabled
                    Toast.makeText(getApplicationContext(), R.string.fm_airplane_mode, Toast.LENGTH_LONG).show();
                    finish();
                } else {// disabled
                    boolean headsetOn = isWiredHeadsetOn();
                    if (headsetOn) {
                        dismissWarningAndStartService();
                    } else {
                        showWarningDiag(R.string.headphones_required, R.string.fm_headphones_required);
                    }
                }
            }
        }
    };	
	
	private final ServiceConnection mRadioConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {

            // The binder is wrapped in the AIDL proxy, and every later service call in this class
            // goes through mRadioControllerService.
            mRadioControllerService = IFMControllerService.Stub.asInterface(service);
            mFmServiceBound = true;
            try {
                // The progress dialog is needed only when the radio is off, since powering it up
                // happens later in the command posted by initUiAndService.
                if (!mRadioControllerService.isPoweredOn()) {
                    mPd.show();
                }
                mRadioControllerService.setOnRdsChangeListener(mRDSChangeListener);
                mRadioControllerService.setOnErrorListener(mOnServiceErrorListener);
                // Tells the service which of the two UI modes restoreMode picked before the
                // connection arrived.
                mRadioControllerService.setUiMode(mMode);
            } catch (RemoteException e) {
                Log.e("PelvaZo", "RemoteException", e);
            }
            // Runs after the listeners are registered, so RDS updates that follow the power-up
            // reach this activity.
            initUiAndService();
		}
	
		public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; mRadioControllerService keeps the old proxy, so the null
            // checks elsewhere still pass.
            mFmServiceBound = false;
		}
	};	
	
	/**
	 * Tunes to the preset whose card the gallery selects, passing the card's 1-based preset_slot
	 * to tuneToPresetSlot.
	 */
	private final AdapterView.OnItemSelectedListener mPresetSelected = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> av, View view, int index, long id) {
		    FMStation presetStation;
		    // Right after a preset is assigned, the gallery's selection event is redirected to the
		    // new slot, e.g. mLastPresetSlotAdded 3 reads mPresets.get(2); the reset makes this
		    // happen only once.
		    if(mLastPresetSlotAdded != 0) {
		        FMPresets fmPresets = FMPresets.getInstance(FMPlayerActivity.this);
		        presetStation = fmPresets.get(mLastPresetSlotAdded -1);
		        mLastPresetSlotAdded = 0;
		    } else {
		        presetStation = (FMStation) av.getItemAtPosition(index);
		    }
		    tuneToPresetSlot(presetStation.preset_slot);
		}
		public void onNothingSelected(AdapterView<?> parent) { }		
	};
	
    /**
     * Each RDS callback stores one field in mStation.rds and redraws without animation;
     * updateStationUI posts to the UI thread, so the callback thread does not matter. Updates that
     * arrive before any station exists are dropped.
     */
    private final IOnRdsChangeListener mRDSChangeListener = new IOnRdsChangeListener.Stub() {
        @Override
        public void onRtPlusAvailable(String radioText) throws RemoteException {
            if (mStation == null) return;
            mStation.rds.rtplus = radioText;
            updateStationUI(mStation, false);
        }
        @Override
        public void onRtAvailable(String radioText) throws RemoteException {
            if (mStation == null) return;
            mStation.rds.rt = radioText;
            updateStationUI(mStation, false);
        }
        @Override
        public void onPtyAvailable(int programType) throws RemoteException {
            if (mStation == null) return;
            mStation.rds.pty = programType;
            updateStationUI(mStation, false);
        }
        @Override
        public void onDisabled() throws RemoteException {
        }
        @Override
        public void onEnabled() throws RemoteException {
        }
        @Override
        public void onPsAvailable(String programService) throws RemoteException {
            if (mStation == null) return;
            mStation.rds.ps = programService;
            updateStationUI(mStation, false);
        }
        @Override
        public void onPiAvailable(int programId) throws RemoteException {
            if (mStation == null) return;
            mStation.rds.pi = programId;
            updateStationUI(mStation, false);
        }
    };
    /**
     * Service errors are received but not acted on.
     */
    private final IOnErrorListener mOnServiceErrorListener = new IOnErrorListener.Stub() {
        @Override
        public void onError(int CommandCode, int errorCode, String stackTrace) throws RemoteException {
            
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fm_player);
		
		// See if this handset has the needed FM Radio service
		boolean foundService = false;
		// The labelled break leaves both loops as soon as the FM radio system service is found
		// among the installed packages' services.
		searchForService: for (PackageInfo pi : getPackageManager().getInstalledPackages(PackageManager.GET_SERVICES)) {
			if (pi.services != null) {
				for (ServiceInfo si : pi.services) {
					if ("com.motorola.android.fmradio.FMRadioService".equals(si.name)) {
						foundService = true;
						break searchForService;
					}
				}
			}
		}
		// finish() only schedules the close, so the rest of onCreate still runs and the fields
		// below are set up.
		if (!foundService) {
			Toast.makeText(getApplicationContext(), "Sorry, your phone is not supported for FM Radio.", Toast.LENGTH_LONG).show();
			this.finish();
		}
	
		// Optional check driven by app configuration: an active or ringing call closes the screen.
		if (AppConfigSettings.disablePlaybackStartDuringCall()) {
    		TelephonyManager tmgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    		if (tmgr.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
        		Log.d("PelvaZo", "Blocking FM radio due to active call.");
        		this.finish();
    		}
		}
		
		// Determine the region by location if none has been set yet
		if (!FMRegion.isRegionSet(this)) {
			// The region guessed from location is saved as auto-selected, so this runs only until
			// a region is stored.
			int region = FMRegion.getRegionIndexByLocation(this);
			FMRegion.saveCurrentRegion(this, region, FMRegion.MODE_AUTO_SELECTED);
		}
		
        // After a rotation the retained list keeps results that have not been delivered, so the
        // new instance's watcher still hands them to mUiHandler.
        mResultQueue = (List<CommandResult>) getLastNonConfigurationInstance();
        if (mResultQueue == null) {
            mResultQueue = Collections.synchronizedList(new ArrayList<CommandResult>());
		}
		
		mSmallDial = (SmallAnalogDial) findViewById(R.id.dial_small);
		// Starting value shown until restoreStation or the service provides a real frequency.
		mSmallDial.setCurrentFreq(100000);
		
		mGallery = (PresetsGallery) findViewById(R.id.presets);
		mGallery.setOnItemSelectedListener( mPresetSelected );
		
		mAnim_small_out = AnimationUtils.loadAnimation(this, R.anim.fm_small_out);
		mAnim_large_in = AnimationUtils.loadAnimation(this, R.anim.fm_large_in);
		mAnim_fade_in = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		mAnim_fade_out = AnimationUtils.loadAnimation(this, R.anim.fade_out);

		mPresets = FMPresets.getInstance(this);
		mSettings = FMSettings.getDefaultInstance(this);
		
		// loading dialog		
		mPd = new ProgressDialog(this);
		// Not cancelable, so the user cannot dismiss it while the radio powers up.
		mPd.setCancelable(false);
		mPd.setMessage(getString(R.string.starting_up_fm));
		
		findViewById(R.id.touch_switch_mode).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// false means the tuned card fades in once the large dial's animation ends.
				initTuneMode(false);
			}
		});
		
		findViewById(R.id.button_seek_minus).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				seek(false);
			}
		});
		
		findViewById(R.id.button_seek_plus).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				seek(true);
			}
		});
		
		mMuteButton = (ImageView) this.findViewById(R.id.fm_on_off);
        mMuteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMute();
            }
        });
	}
	
	/**
	 * The command thread and the result polling are started before the service is bound, so
	 * commands posted from onServiceConnected are either run or queued.
	 */
	@Override
	protected void onResume() {
		super.onResume(); 

		startCommandThread();
		startPollingForResults();
		
		IntentFilter audioFilters = new IntentFilter(android.content.Intent.ACTION_HEADSET_PLUG);
		audioFilters.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		// Registered here and unregistered in onPause, so broadcasts are handled only while the
		// screen is in the foreground.
		this.registerReceiver(mHeadsetAndAirplandeModeReceiver, audioFilters);
		
		 // With airplane mode on or no wired headset, a blocking dialog is shown instead of
		 // binding; the receiver later dismisses it and binds when the condition clears.
		 if (AndroidUtils.isAirplaneModeEnabled(FMPlayerActivity.this)) {
            showWarningDiag(R.string.airplane_mode_enabled, R.string.fm_airplane_mode);
        } else {
            boolean headsetConnected = isWiredHeadsetOn();
            if (!headsetConnected) {
                showWarningDiag(R.string.headphones_required, R.string.fm_headphones_required);
            } else {
                Intent i = new Intent(this, FMControllerService.class);
                // Starting the service as well as binding keeps it running after onPause unbinds.
                startService(i);
                this.bindService(i, mRadioConnection, Context.BIND_AUTO_CREATE);
            }
        }
		// The mode comes first so that restoreStation's UI update draws into the right view set.
		restoreMode();
	   	restoreStation();
	}
	

	@Override
	protected void onPause() {
		super.onPause(); 

		// Matches the registration in onResume.
		this.unregisterReceiver(mHeadsetAndAirplandeModeReceiver);
        saveUiState();
		
		// The listeners are cleared before unbinding so the service stops calling into a paused
		// activity.
		if (mRadioControllerService != null) {
		    try {
                mRadioControllerService.setOnErrorListener(null);
                mRadioControllerService.setOnRdsChangeListener(null);
            } catch (RemoteException e) {
                Log.e(getString(R.string.app_name), "failure unhooking callback", e);
            }
			Log.d(getString(R.string.app_name), "FMPlayer activity pausing, unbinding from service");
		}
		// Unbinds also when the connection has not arrived yet; unbinding calls no
		// onServiceDisconnected, so the flag is cleared here for the next bind.
		try {
		    this.unbindService(mRadioConnection);
		} catch (Exception e) {
		}
		mFmServiceBound = false;
		// Drops undelivered commands and also clears mAlreadySeeking, so a seek can start again
		// after resuming.
		cancelAllFMCommands();
		// Stops the 100 ms polling chain that startPollingForResults began.
		mUiHandler.removeCallbacks(mServiceWatcher);
		
        // Quitting the looper makes Looper.loop return, which ends the thread's run method; the
        // join then waits at most 3 * 1000 ms = 3 seconds for it.
        mCmdLooper.quit();
        mCommandHandlerReady = false;
        if (mCmdThread != null) {
            mCmdThread.interrupt();
            try {
                mCmdThread.join(3*1000);
                // The reference is dropped only after a successful join; startCommandThread
                // replaces it on the next resume in any case.
                mCmdThread = null;
            } catch (InterruptedException e) {
                Log.e(getString(R.string.app_name), "interrupted joining the command thread", e);
            }
        }
	}
	
	/**
	 * The handler must be created on the new thread after Looper.prepare so its messages run
	 * there. The ready flag is set before PUSH_QUEUED_COMMANDS is sent, so later posts go straight
	 * to the handler while earlier ones are flushed from the queue.
	 */
	private void startCommandThread() {
        mCmdThread = new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                
                mCmdHandler = new FMCommandHandler();
                mCmdLooper = Looper.myLooper();
                mCommandHandlerReady = true;
                mUiHandler.sendEmptyMessage(FMCommand.PUSH_QUEUED_COMMANDS);
                
                Looper.loop();
            }
        });
        mCmdThread.start();
    }
	
	/**
	 * Before the command thread is ready, commands wait in mFMCommandQueue; afterwards they go
	 * directly to the command handler.
	 */
	private void postFMCommand(FMCommand cmd) {
	    if (mCommandHandlerReady) {
	        mCmdHandler.postCommand(cmd);
	    } else {
	        mFMCommandQueue.add(cmd);
	    }
	}
	
	/**
	 * Only commands that have not started are removed; a command already running still finishes
	 * and leaves its result in mResultQueue.
	 */
	private void cancelAllFMCommands() {
	    if (mCommandHandlerReady) {
	        mCmdHandler.cancelCommands();
	    }
	    mFMCommandQueue.clear();
	    mAlreadySeeking = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
    // Remember the current UI mode so it can be restored the next time
    private void saveUiState() {
        // commit writes the preference synchronously before onPause goes on.
        SharedPreferences settings = getSharedPreferences("PelvaZoPrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(KEY_UI_MODE, mMode);
        editor.commit();
    }
	
    // Restore the preset or tuner mode -- never reset the station state here.
	private void restoreMode() {
	    SharedPreferences settings = getSharedPreferences("PelvaZoPrefsFile", MODE_PRIVATE);
        // MODE_PRESETS is the default when no mode has been saved yet.
        mMode = settings.getInt(KEY_UI_MODE, MODE_PRESETS);
        // If there are no presets, start in tune mode
        if (mMode == MODE_TUNING || !initPresets()) {
            mMode = MODE_TUNING;
            initTuneMode(false);
        }

        // Stores the chosen mode and sends it to the service when one is connected.
        setModeFlag(mMode);
	}
	
	// Restore the last known station from the preferences
	private void restoreStation() {
        SharedPreferences settings = getSharedPreferences("PelvaZoPrefsFile", MODE_PRIVATE);
	    // A default of -1 means no saved frequency, so nothing is restored; slot 0 means the
	    // station is not a preset.
	    int curFreq = settings.getInt("current_freq", -1);
	    int preset_slot = settings.getInt("current_slot", 0);
	    if (curFreq > 0) {
	        mStation = new FMStation(curFreq);
	        mStation.preset_slot = preset_slot;
	        // Shows the saved station at once, before the service reports its real state.
	        updateStationUI(mStation, false);
	    }
	    
	}
	/******************************************************************************************
	 * Private stuff starts here
	 */

    private void dismissWarningAndStartService() {
        // The warning is dismissed only while it is showing; a failure to dismiss is logged and
        // binding goes ahead.
        if (mWarningDialog != null) {
            if (mWarningDialog.isShowing()) {
                try {
                    mWarningDialog.dismiss();
                } catch (Exception e) {
                    Log.e(getString(R.string.app_name), "an error occured: ", e);
                }
            }
        }
        // Skips binding when already connected, so repeated headset or airplane broadcasts do not
        // bind a second time.
        if (!mFmServiceBound) {
            Intent i = new Intent(this, FMControllerService.class);
            startService(i);
            this.bindService(i, mRadioConnection, Context.BIND_AUTO_CREATE);
        }
    }
	
    private void showWarningDiag(int titleId, int msgId) {
        // The only button finishes the activity and the dialog is not cancelable, so it stays
        // until the receiver dismisses it or the user leaves. Each call replaces the
        // mWarningDialog reference.
        mWarningDialog = new AlertDialog.Builder(FMPlayerActivity.this)
                .setTitle(titleId)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(msgId)
                .setCancelable(false)
                .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // The search key is consumed
                        return keyCode == KeyEvent.KEYCODE_SEARCH;
                    }
                })
                .create();
        mWarningDialog.show();
        
    }
	
	private boolean isWiredHeadsetOn() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Reports whether a wired headset is connected; the headset and airplane checks use this.
        return audioManager.isWiredHeadsetOn();
	}
	
	/**
	 * init the UI, and service
	 */
	private void initUiAndService()
	{
		// Commands queued before the connection are dropped, then one command reads the full radio
		// state on the command thread; its result makes mUiHandler redraw the station and dismiss
		// mPd.
		cancelAllFMCommands();
	    FMCommand cmd = new FMCommand(FMCommand.UPDATE_STATION_FROM_SERVICE) {

            @Override
            public FMStation runCommands() throws RemoteException {
                FMStation station = null;
                // A powered-off radio is switched on, its frequency is read and RDS is enabled,
                // all on the command thread.
                if (!mRadioControllerService.isPoweredOn()) {
                    // we were not playing, so set it to the last state
                    mRadioControllerService.setPoweredOn(true);
                    station = new FMStation(mRadioControllerService.getCurrentFreq());
                    mRadioControllerService.setRdsEnable(true);
                }
                // When the radio was already playing, the station comes from the current frequency
                // here instead.
                if (station == null) {
                	station = new FMStation(mRadioControllerService.getCurrentFreq()); 
                }
                mStation = station;
                // Mute, stereo and each RDS field are read fresh from the service, so the returned
                // station matches the radio's present state.
                mIsMuted = mRadioControllerService.isMute();
                mStation.isStereo = mRadioControllerService.isStereo();
                mStation.rds.pi = mRadioControllerService.getRdsPI();
                mStation.rds.ps = mRadioControllerService.getRdsPS();
                mStation.rds.pty = mRadioControllerService.getRdsPTY();
                mStation.rds.rt = mRadioControllerService.getRdsRT();
                mStation.rds.rtplus = mRadioControllerService.getRdsRTPLUS();
                return mStation;
            }
	    };
	    postFMCommand(cmd);
    }
    
	/**
	 * slot is 1-based: slot 3 sets mStation to mPresets.get(2) at once on the UI thread, while the
	 * actual tune runs on the command thread. Nothing happens unless the service is connected and
	 * powered on.
	 */
	private void tuneToPresetSlot(final int slot) {
		try {
			if (mRadioControllerService != null && mRadioControllerService.isPoweredOn()) {
				mStation = mPresets.get(slot-1);
				FMCommand cmd = new FMCommand(FMCommand.TUNE_TO_STATION) {
                    @Override
                    public Object runCommands() throws RemoteException {
                        mRadioControllerService.tuneToSlot(slot);
                        return null;
                    }
                };
                postFMCommand(cmd);
			}
		} catch (RemoteException e) {
			Log.e(getString(R.string.app_name), "Error tuning to preset", e);
		}
	}
	
	private void tuneToStation(final FMStation station) {
		// Selecting the same frequency again does nothing; a new frequency updates mStation and
		// the UI even when the radio is off.
		if (mStation == null || station.freq != mStation.freq)
		{
			mStation = station;
			try {
				if (mRadioControllerService != null && mRadioControllerService.isPoweredOn()) {
					FMCommand cmd = new FMCommand(FMCommand.TUNE_TO_STATION) {
                        @Override
                        public Object runCommands() throws RemoteException {
                            // Reads mStation when the command runs, which can differ from the
                            // station passed in if another tune happened in between.
                            mRadioControllerService.tune(mStation.freq);
                            return null;
                        }
                    };
		            postFMCommand(cmd);
				}
			} catch (RemoteException e) {
				Log.e(getString(R.string.app_name), "error tuning station", e);
			}
			// Animated update; the dial moves with the seek animation duration.
			updateStationUI(mStation, true);
		}
	}
	
	/**
	 * Posts to the UI thread, so it may be called from the command thread or from listener
	 * callbacks. In presets mode it rebuilds the cards through initPresets, which can itself post
	 * a tune when mStation has no preset slot.
	 */
	private void updateStationUI(final FMStation station, final boolean animate) {
		runOnUiThread(new Runnable() { 
			public void run()
			{
			    mSmallDial.setCurrentFreq(station.freq);
			    if (mMode == MODE_TUNING && mTuneDial != null) {
			        int duration = animate ? ScrollableDialView.ANIMATION_DURATION_SEEK
			                : ScrollableDialView.ANIMATION_DURATION_NONE;
			        mTuneDial.setFrequency(station.freq, duration);
			        mTunedCard.setStation(station);
			    }
			    if (mMode == MODE_PRESETS) {
			        // make sure the presets are up to date
			        initPresets();
			    }
			}
		});
	}

	private void seek(final boolean up) {
	    // Seeking always switches to the tuner view and hides the tuned card; true keeps the card
	    // hidden after the dial's animation.
	    initTuneMode(true);
	    setTunedCardVisibility(false);
		try {
			// mAlreadySeeking allows only one seek at a time. It is cleared when the SEEK result
			// reaches mUiHandler, or when pending commands are cancelled.
			if (mRadioControllerService != null && mRadioControllerService.isPoweredOn() && !mAlreadySeeking) {
                Log.d(getString(R.string.app_name), "Seek command accepted");
			    mAlreadySeeking = true;
                FMCommand cmd = new FMCommand(FMCommand.SEEK) {

                    @Override
                    public Integer runCommands() throws RemoteException {
                        Log.d(getString(R.string.app_name), "Calling seek on the service");
                        // The service returns the frequency it landed on as an Integer, and
                        // mUiHandler's SEEK case turns it into the new station.
                        return mRadioControllerService.seek(up ? FMRadioManagerOPT.FM_SEEK_DIR_UP
                                : FMRadioManagerOPT.FM_SEEK_DIR_DOWN);
                    }
                };
                Log.d(getString(R.string.app_name), "seek command posting");
                postFMCommand(cmd);
			}
		} catch (RemoteException e) {
		    Log.e(getString(R.string.app_name), "error performing seek", e);
		}
	}
	
	private void updateMuteState() {
        try {
            // Runs from mServiceWatcher on the UI thread when the service reports an enable or
            // mute event; a failed remote call leaves the icon as it is.
            mIsMuted = mRadioControllerService.isMute();
            if (!mIsMuted) {
                mMuteButton.setImageResource(R.drawable.fm_muted);
            } else {
                mMuteButton.setImageResource(R.drawable.fm_unmuted);
            }
        } catch (RemoteException e) {
        }
	}
	
	/**
	 * The flip uses the cached mIsMuted on the command thread; the icon is refreshed only when the
	 * service's event history reports that the mute finished.
	 */
	private void toggleMute() {
		try {
			if (mRadioControllerService != null && mRadioControllerService.isPoweredOn()) {
                FMCommand cmd = new FMCommand(FMCommand.TOGGLE_MUTE) {
                    @Override
                    public Boolean runCommands() throws RemoteException {
                        mRadioControllerService.setMute(!mIsMuted);
                        mIsMuted = !mIsMuted;
                        return mIsMuted;
                    }
                };
                postFMCommand(cmd);
			}
		} catch (RemoteException e) {
			Log.e(getString(R.string.app_name), "error toggling mute", e);
		}
	}
	
    /**
     * A failed setUiMode call is ignored; mMode is set either way.
     */
    private void setModeFlag(int mode) {
        // mode is either presets or tune dial
        mMode = mode;
        if (mRadioControllerService != null) {
            try {
                mRadioControllerService.setUiMode(mode);
            } catch (Exception e) { 
            }
        }
    }
	
	private void initTuneMode(boolean isSeeking) {
		// Tell the service which UI mode is active
        if (mRadioControllerService != null) {
            try {
                mRadioControllerService.setUiMode(MODE_TUNING);
            } catch (RemoteException re) {
                Log.d(getString(R.string.app_name), "Unalbe to ui mode", re);
            }
        }
        
		// A ViewStub can be inflated only once, so the tuner views are inflated and wired on the
		// first call and reused afterwards.
		if (mTuneDial == null) {
		    // Setup the tuning state 
			mTuneContainer = ((ViewStub) findViewById(R.id.stub_fm_tuner)).inflate();
			mTuneDial = (ScrollableDialView) mTuneContainer.findViewById(R.id.dial_tuner);
            mTunedCard = (TunedStationView) mTuneContainer.findViewById(R.id.card_tuned);
			
			mTuneContainer.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Tapping the tuner area goes back to the preset cards.
					initPresets();
				}
			});		
				
			mTuneDial.setOnTuneChangedListener(new ScrollableDialView.OnTuneChangedListener() {
			    public void onTuneChanged(boolean isFreezed, int frequency) {
			        // The tuned card shows only while the dial is at rest, and a station is tuned
			        // only then with a positive frequency, so scrolling does not send a tune for
			        // each step.
			        setTunedCardVisibility(isFreezed);
			        if (isFreezed && frequency > 0) {
			            // Only tune the station once the dial has stopped
			            FMStation newStation = new FMStation(frequency);
			            tuneToStation(newStation);
			        }
			    }
			});
			
            mTunedCard.setContentOnLongClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Long press on the tuned card opens the preset assignment dialog for the
                    // current station.
                    addToPresets(mStation);
                }
            });
			
			// handle seeks
			mAnim_large_in.setAnimationListener(new Animation.AnimationListener() {				
				public void onAnimationStart(Animation animation) {}				
				public void onAnimationRepeat(Animation animation) {}			
				// This listener is attached once, when the tuner is first inflated, so it uses the
				// isSeeking value of that first call.
				public void onAnimationEnd(Animation animation) {
					if (!isSeeking)
					{
						setTunedCardVisibility(true);
					}
				}
			});
		}
		
		// The switch animation and reset run only when coming from presets mode; calling again
		// while tuning changes no views.
		if (mMode != MODE_TUNING) {
			setModeFlag(MODE_TUNING);
			
			mTunedCard.setVisibility(View.GONE);
			mTuneContainer.setVisibility(View.VISIBLE);
			
			mTuneDial.startAnimation(mAnim_large_in);
			mTuneDial.setVisibility(View.VISIBLE);
			mSmallDial.startAnimation(mAnim_small_out);
			if (mStation == null) {
				// With no station yet, the dial starts at the valid frequency nearest to the
				// configured minimum.
				int freq = FMUtils.nearestValidFreq(this, mSettings.getMinFreq());
				mStation = new FMStation(freq);					
			}
			mTuneDial.setFrequency(mStation.freq, ScrollableDialView.ANIMATION_DURATION_NONE);
			mTunedCard.setStation(mStation);
		}
		
	}
	
	/**
	 * Shows the preset cards and returns true, or sets an empty adapter and returns false when
	 * there are no presets. The service is told the presets mode even in the false case.
	 */
	private boolean initPresets() {
	    boolean hasPresets;
        if (mRadioControllerService != null) {
            try {
                mRadioControllerService.setUiMode(MODE_PRESETS);
            } catch (RemoteException re) {
                Log.d(getString(R.string.app_name), "Unalbe to ui mode", re);
            }
        }
		FMStation[] stations = mPresets.getAll();
		if (stations != null && stations.length > 0) {
            // The stored preset matching the current slot is replaced by mStation, so its card
            // shows the live RDS and stereo data.
            if(mStation != null && mStation.preset_slot > 0) {
                for (int i = 0; i < stations.length; i++) {
                    if(stations[i].preset_slot == mStation.preset_slot) {
                        stations[i] = mStation;
                        break;
                    }
                }
            } 


		    // The tuner views exist only after the first initTuneMode, so they are hidden only
		    // then.
		    if (mTuneDial != null) {
		        mTuneContainer.setVisibility(View.GONE);
                mTunedCard.setVisibility(View.GONE);
		    }
			// An existing card adapter is reused and given the new array; otherwise a new one is
			// set.
			Adapter adapter = mGallery.getAdapter();
			if (adapter != null && adapter instanceof FMPresetsCardAdapter) {
			    ((FMPresetsCardAdapter) adapter).setStations(stations);
			} else {
			    FMPresetsCardAdapter newAdapter = new FMPresetsCardAdapter(this, stations);
			    mGallery.setAdapter(newAdapter);
			    newAdapter.setStations(stations);
			}
			setModeFlag(MODE_PRESETS);
			if(mStation != null && mStation.preset_slot > 0) {
			    // Searches for the card whose slot matches the current station; if none matches
			    // the index stays -1.
			    int currentStationIndex = -1;
			    for (int i = 0; i < stations.length; i++)
			    {
			        if(stations[i].preset_slot == mStation.preset_slot) {
			            currentStationIndex = i;
			        }
			    }
			    if (mGallery.getSelectedItemPosition() != currentStationIndex)
			    {
	                // The selection is changed without animation and only when it differs, which
	                // limits repeated selection events.
	                mGallery.setSelection(currentStationIndex, false);
			    }
			} else {
			    // Without a preset station, the card already selected is tuned; if the selected
			    // position is past the end, e.g. position 7 with 5 presets, the last preset
			    // stations[4] is tuned instead.
			    if (mGallery.getSelectedItemPosition() < stations.length)
			    {
			        tuneToPresetSlot(((FMStation) mGallery.getSelectedItem()).preset_slot);
			    } else
			    {
			        tuneToPresetSlot(stations[stations.length-1].preset_slot);
			    }
			}
			hasPresets = true;
		} else {
		    // An empty adapter clears the old cards when no presets remain.
		    mGallery.setAdapter(new EmptyAdapter());
		    hasPresets = false;
		}
		return hasPresets;
	}
	
	/**
	 * Outside tuning mode the card is always GONE. In tuning mode it changes, with a fade, only
	 * when the requested visibility differs; hiding uses INVISIBLE so the layout keeps its space.
	 */
	private void setTunedCardVisibility(boolean vis) {
        if (mTunedCard != null) {
            if (mMode != MODE_TUNING) {
                mTunedCard.setVisibility(View.GONE);
            } else {
                boolean current = (mTunedCard.getVisibility() == View.VISIBLE);
                if (vis != current) {
                    mTunedCard.setVisibility(vis ? View.VISIBLE : View.INVISIBLE);
                    mTunedCard.startAnimation(vis ? mAnim_fade_in : mAnim_fade_out);
                }
            }
         }
     }		

	
    private void addToPresets(final FMStation station) {

        FMPresetsDialogAdapter adapter = new FMPresetsDialogAdapter(this, mPresets);
        new AlertDialog.Builder(FMPlayerActivity.this)
                .setTitle(R.string.assign_a_preset)
                .setAdapter(adapter, new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	// which is the 0-based dialog row; the station returned by put becomes
                    	// mStation, and storing which + 1 makes the gallery selection that follows
                    	// initPresets tune to the new slot.
                    	mStation  = mPresets.put(which, station);
                    	mLastPresetSlotAdded = which+1;
                        initPresets();
                    }
                }).show();
    }	
	
	private void setPreset()
	{
		// The list adapter maps a dialog row to a preset index through getPresetId before the
		// preset's slot is tuned.
		final FMPresetsDialogListAdapter listAdapter = new FMPresetsDialogListAdapter(this, mPresets, mPresets.getCount());
		new AlertDialog.Builder(FMPlayerActivity.this)
		.setTitle(R.string.select_a_preset)
		.setAdapter(listAdapter, new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				final int pos = listAdapter.getPresetId(which);
		      	tuneToPresetSlot(mPresets.get(pos).preset_slot);
			}
		})
		.show();
	}
	
	private void updateStationInfo()
	{
	    // Refreshes only the stereo flag of mStation on the command thread; the
	    // UPDATE_STATION_INFO result then redraws the station.
	    FMCommand cmd = new FMCommand(FMCommand.UPDATE_STATION_INFO) {

            @Override
            public FMStation runCommands() throws RemoteException {
                mStation.isStereo = mRadioControllerService.isStereo();
                return mStation;
            }
        };
        postFMCommand(cmd);
	}
	
	/*******************************************************************************
	 * Menu handlers
	 */

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        // The menu inflated from musicplayer_menu_fm_radio supplies the settings item handled
        // below.
        inflater.inflate(R.menu.musicplayer_menu_fm_radio, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);

        Intent i;
        // Only the settings item is handled; true is returned for every item.
        switch (item.getItemId())
        {
           case R.id.menu_settings:
               i = new Intent(this, MainPreferencesActivity.class);
               startActivityForResult(i, REQUEST_SETTINGS);
               break;
        }

        return true;
    }
    
    public void setVolume(final int vol) { 	
    	
    	SharedPreferences settings = getSharedPreferences("PelvaZoPrefsFile", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		// The volume is saved before it is sent, so the stored value changes even when the radio
		// call later fails.
		editor.putInt("fm_audio_volume", vol);
		editor.commit();
		
		Log.d("PelvaZo", "Setting FM volume:"+vol);  	 
     	FMCommand cmd = new FMCommand(FMCommand.SET_VOLUME) {
     	    @Override
     	    public Object runCommands() throws RemoteException {
     	        // The remote failure is caught inside the command, so its result is always
     	        // FINISHED with null data; mUiHandler has no SET_VOLUME case and ignores it.
     	        try {
					mRadioControllerService.setVolume(vol);
				} catch (RemoteException e) {
				    Log.d("PelvaZo", "RemoteException", e);
				}
                return null;
     	    }
     	};
     	postFMCommand(cmd);
    }
   
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Returning false lets every key fall through unhandled while the service is not
	    // connected.
	    if (!mFmServiceBound) {
	        return false;
	    }
		if(keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)  {					
		    // digit keys select presets; the 0 key selects the tenth preset
		    int position = keyCode - KeyEvent.KEYCODE_0 -1;
		    if (position == -1) {
		        position = 9;
		    }
			// The key is consumed only when a preset exists at that index; otherwise default key
			// handling runs.
			if (mPresets.get(position) != null) {
				tuneToPresetSlot(mPresets.get(position).preset_slot);			
			    return true;
			}
		} 
	    return super.onKeyDown(keyCode, event);
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Redraws the preset cards for the new configuration; other adapters are left alone.
        Adapter adapter = mGallery.getAdapter();
        if (adapter instanceof FMPresetsCardAdapter) {
            ((FMPresetsCardAdapter) adapter).notifyDataSetChanged();
        }
        super.onConfigurationChanged(newConfig);
    }
    
    @Override 
    public Object onRetainNonConfigurationInstance() {
        // Hands the pending results to the next instance, which picks them up in onCreate.
        return mResultQueue;
    }

    /**
     * Runs every 100 ms on the UI thread. It reads the service's event history, then hands at most
     * one FINISHED or ERROR result per tick to mUiHandler, taking the oldest first, and removes it
     * from mResultQueue. An ERROR result carries no data.
     */
    private final Runnable mServiceWatcher = new Runnable() {

        @Override
        public void run() {
            try {
                if (mFmServiceBound) {
                    // Enable-complete and mute-done events both refresh the mute icon; other
                    // events are ignored.
                    int[] eventHistory = mRadioControllerService.getUiEventHistory();
                    for (int event : eventHistory) {
                        switch (event) {
                            case FMRadioManagerOPT.FM_CMD_ENABLE_COMPLETE:
                            case FMRadioManagerOPT.FM_CMD_SET_AUDIOMUTE_DONE:
                                updateMuteState();
                                break;
                            default:
                        }
                    }
                }
            } catch (RemoteException e) {
            }
            CommandResult toRemove = null;
            // Iteration over a synchronized list must hold its lock, because the command thread
            // adds to it at the same time.
            synchronized (mResultQueue) {
                for (CommandResult result : mResultQueue) {
                    // The first result that is not WAITING is delivered, which keeps results in
                    // the order commands started; e.g. three finished results need three ticks,
                    // about 300 ms.
                    if (result.state != CommandResult.WAITING) {
                        toRemove = result;
                        // commandCode becomes the message's what and data its obj, so mUiHandler
                        // switches on the FMCommand code.
                        Message.obtain(mUiHandler, result.commandCode, result.data).sendToTarget();
                        break;
                    }
                }
            }
            if (toRemove != null) {
                // Removal happens outside the loop because removing during iteration would break
                // the iterator.
                mResultQueue.remove(toRemove);
            }
            // Reposts itself; the chain ends only through removeCallbacks in onPause.
            mUiHandler.postDelayed(this, 100);
        }
        
    };
    private void startPollingForResults() {
        // The first run happens right away, then every 100 ms.
        mUiHandler.post(mServiceWatcher);
    }

    /**
     * The handler is created while the activity is being built on the main thread, so its messages
     * are handled there.
     */
    private final Handler mUiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case FMCommand.SEEK: {
                    // obj is the Integer frequency from the service, or null when the seek ended
                    // in ERROR; in both cases the seek lock is released.
                    if (msg.obj != null) {
                        FMStation station = new FMStation(((Integer) msg.obj).intValue());
                        mStation = station;
                        updateStationUI(station, true);
                        // A follow-up command reads the stereo flag of the new station.
                        updateStationInfo();
                    }
                    mAlreadySeeking = false;
                    break;
                }
                case FMCommand.TUNE_TO_STATION: {
                    // mStation was set before the tune was posted, so this redraws that station
                    // without animation.
                    updateStationUI(mStation, false);
                    updateStationInfo();
                    break;
                }
                case FMCommand.UPDATE_STATION_FROM_SERVICE: {
                    if (msg.obj != null) {
                        updateStationUI((FMStation) msg.obj, false);
                    }
                    // The startup dialog is closed here even when the command ended in ERROR with
                    // no station.
                    if (mPd.isShowing()) {
                        mPd.dismiss();
                    }
                    break;
                }
                case FMCommand.UPDATE_STATION_INFO: {
                    updateStationUI(mStation, false);
                    break;
                }
                // Sent by the command thread once its handler exists; commands queued before then
                // are handed over in order and the queue is emptied.
                case FMCommand.PUSH_QUEUED_COMMANDS: {
                    // Run all the commands that were queued before the command thread was ready
                    for (FMCommand c : mFMCommandQueue) {
                        mCmdHandler.postCommand(c);
                    }
                    mFMCommandQueue.clear();
                    break;
                }
            }
        }
    };
    
    /**
     * commandCode doubles as the message code mUiHandler switches on, so all these values must
     * stay distinct; PUSH_QUEUED_COMMANDS is used only as a UI message and never as a command.
     */
    private abstract class FMCommand {
        public static final int UPDATE_STATION_FROM_SERVICE = 0;
        public static final int TUNE_TO_STATION = 1;
        public static final int TOGGLE_MUTE = 2;
        public static final int SEEK = 3;
        public static final int UPDATE_STATION_INFO = 4;
        public static final int SET_VOLUME = 5;
        public static final int PUSH_QUEUED_COMMANDS = 6;
        
        public final int commandCode;
        public FMCommand(int commandCode) {
            this.commandCode = commandCode;
        }
        
        /**
         * Runs on the command thread; the returned object becomes the result's data. A
         * RemoteException marks the result ERROR.
         */
        public abstract Object runCommands() throws RemoteException;
    }
    
    /**
     * Tracks one command run: WAITING while it runs, then FINISHED or ERROR. The command thread
     * sets state and data, and the UI thread's watcher reads them.
     */
    private static class CommandResult { 
        public static final int WAITING = 0;
        public static final int ERROR = -1;
        public static final int FINISHED = 1;
        
        public CommandResult (int commandCode, int state, Object data) {
            this.state = state;
            this.commandCode = commandCode;
            this.data = data;
        }
        public int state;
        public int commandCode;
        public Object data;
    }
    
    private class FMCommandHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof FMCommand) {
                FMCommand cmd = (FMCommand) msg.obj;
                // The result is queued as WAITING before the command runs, so the watcher holds
                // back later results until this one finishes.
                CommandResult result = new CommandResult(cmd.commandCode, CommandResult.WAITING, null);
                mResultQueue.add(result);
                Log.d("PelvaZo", "FMCommandHandler - starting command execution");
                try {
                    result.data = cmd.runCommands();
                    result.state = CommandResult.FINISHED;
                } catch (RemoteException e) {
                    // Only RemoteException is turned into ERROR; data stays null.
                    result.state = CommandResult.ERROR; 
                }
            }
        }
        
        public void postCommand(FMCommand cmd) {
            Log.d(getString(R.string.app_name), "received command, sending out");
            // Every command uses message code 1, which is what cancelCommands removes.
            Message m = Message.obtain(this, 1, cmd);
            m.sendToTarget();
        }
        
        public void cancelCommands() {
            // Removes every command message not yet delivered to this handler; one that is already
            // running is unaffected.
            removeMessages(1);
        }
        
    }
}
