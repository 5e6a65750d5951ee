/*
 * Lets an audio-focus handler read the play state and volume, and pause or toggle playback,
 * without knowing the player class.
 */
package com.pelvazo.common.audio;

/**
 * What AudioFocusManager drives when audio focus changes.
 */
public interface PlaybackController {

    boolean isPlaying();

    void togglePause();

    void pauseIfPlaying();

    int getVolume();

    void setVolume(int volume);
}
