/*
 * Holds integer constants used as codes across the radio API for mute state, audio mode, RDS text
 * and value identifiers, seek direction, RDS mode, status and volume bounds.
 */
package com.motorola.android.fmradio;

public class FMRadioUtil {
    /**
     * The Mute status
     */
    public static final int FMRADIO_MUTE_NOT   = 0;
    public static final int FMRADIO_MUTE_AUDIO = 1;

    /**
     * The audio mode status
     */
    public static final int FMRADIO_AUDIO_MODE_MONO   = 0;
    public static final int FMRADIO_AUDIO_MODE_STEREO = 1;

    /**
     * Select which RDS text field is meant, numbered 0 to 5.
     */
    public static final int FMRADIO_RDS_TEXT_ID        = 0;
    public static final int FMRADIO_RDS_TEXT_PS        = 1;
    public static final int FMRADIO_RDS_TEXT_RT        = 2;
    public static final int FMRADIO_RDS_TEXT_RTPLUS    = 3;
    public static final int FMRADIO_RDS_TEXT_DISPLAY   = 4;
    public static final int FMRADIO_RDS_TEXT_PTY       = 5;

    /**
     * The RDS value ID / Value pairs
     */
    public static final int FMRADIO_RDS_VALUE_PI  = 0;
    public static final int FMRADIO_RDS_VALUE_PTY = 1;

    /**
     * The seek constants
     */
    public static final int FMRADIO_SEEK_DIRECTION_UP   = 0;
    public static final int FMRADIO_SEEK_DIRECTION_DOWN = 1;

    /**
     * RDS mode that is set
     */
    public static final int RMRADIO_RDS_MODE_RDS  = 0;
    public static final int RMRADIO_RDS_MODE_RBDS = 1;

    /**
     * Status response
     */
    public static final int FMRADIO_STATUS_FAIL = 0;
    public static final int FMRADIO_STATUS_OK   = 1;

    /**
     * The volume range is inclusive, so 0 to 15 gives sixteen levels.
     */
    public static final int FMRADIO_VOLUME_MIN  = 0;
    public static final int FMRADIO_VOLUME_MAX  = 15;
}
