package com.motorola.cmp.common;

import android.content.Context;
import android.content.Intent;

import com.pelvazo.fmplayer.android.R;

/**
 * Feature switches for this build. Every answer is fixed in code, so changing one means editing
 * this class.
 */
public class AppConfigSettings {
	
	public static final int FM_BAND = 0;
	
	public static final FMType FM_TYPE = FMType.INTERNAL_FM;
	
	/**
	 * FM_BAND and ADS_ENABLED are compile-time constants and are inlined into callers. Classes
	 * that read them must be recompiled after a change.
	 */
	public static final boolean ADS_ENABLED = false;

	public static Intent getExternalFMIntent(Context ctx) {
		// Always null in this configuration, so callers must handle a missing intent.
		return null;
	}
	
	/**
	 * A device does not necessarily have to support Google Maps.
	 * @return True if Google Maps SHOULD be supported
	 */
	public static boolean supportsMaps() {
		return true;
	}
	
	/**
	 * @return True if Shoutcast SHOULD be supported
	 */
	public static boolean supportsShoutcast() {
		return true;
	}
	
	/**
	 * A device does not necessarily have to support YouTube
	 * @return True if YouTube SHOULD be supported
	 */
	public static boolean supportsYouTube() {
		return true;
	}
	
	/**
	 * @return True if the video tab should be hidden
	 */
	public static boolean hideVideoTab() {
		return false;
	}
	
	/**
	 * @return True if the app should show the "listen on Pelvazo" blip
	 */
	public static boolean socialBlippingEnabled() {
		return true;
	}
	
	/**
	 * @return The string resource id for replacing "Shoutcast" in the
	 * radio tab, or 0 if Shoutcast should not be displayed.
	 */
	public static int shoutcastId() {
		return R.string.sc_radio;
	}
	
	/**
	 * The Radio tab is hidden only when neither Shoutcast nor FM is supported.
	 */
	public static boolean hideRadioTab() {
		// This evaluates to false here, because shoutcastId() returns a real resource id.
		return shoutcastId() == 0 && FM_TYPE == FMType.NO_FM;
	}
	
	/**
	 * @return True if the device handles background audio streaming by itself
	 */
	public static boolean supportsBackgroundStreamingAudio() {
		return true;
	}
	
	/**
	 * When true, the app will not attempt to play audio when it detects an in-progress call
	 */
	public static boolean disablePlaybackStartDuringCall() {
		return false;
	}

	/**
	 * @return if the show_data_warnings flag should be implicitly turned on when showing the first play warning.
	 */
	public static boolean showInitialDataWarning() {
		return false;
	}

	/**
	 * Only used when Shoutcast is used.
	 * @return An array of names if replacing Shoutcast with an external radio
	 * is desired, null otherwise.
	 */
	public static String[] replaceShoutcastWithExternalRadio() {
		// Null keeps the Shoutcast entry as it is.
		return null;
	}
	
	public static boolean hardcodeFMRadioFont() {
		return false;
	}
	
	public static boolean showExtraNowPlayingButtons() {
		return false;
	}
}
