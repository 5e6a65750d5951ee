/*
 * Reacts to system audio focus changes by pausing, resuming or lowering the volume of a
 * PlaybackController. The listener is built in the constructor, but it only receives changes after
 * requestAudioFocus registers it for the music stream. Two flags carry state between callbacks:
 * mRestart records a transient loss that interrupted playback, and mDucking together with
 * mSavedVolume records a lowered volume so that a later gain can undo each of them.
 */
package com.pelvazo.common.audio;

import android.media.AudioManager;

import com.pelvazo.common.Log;

public class AudioFocusManager {
    
    private PlaybackController mPlaybackController;
    private int mSavedVolume = 0;
    /**
     * Set only by a transient loss while playing; a permanent loss clears it, so a later gain
     * never restarts playback the user lost for good.
     */
    private boolean mRestart = false;
    private boolean mDucking = false;
    
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener listener;
    
    public boolean isDucking() {
        return mDucking;
    }
    
    public AudioFocusManager(AudioManager manager, PlaybackController controller) {
        
        audioManager = manager;
        mPlaybackController = controller;
        
        listener = new AudioManager.OnAudioFocusChangeListener() {
           
            public void onAudioFocusChange(int focusChange) {
                
                Log.d("PelvaZo", "Audio Focus Changed: " + focusChange);
                
                switch(focusChange) 
                {
                    case AudioManager.AUDIOFOCUS_GAIN:
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                        // A pending restart comes first, then a ducked volume is restored.
                        if(!mPlaybackController.isPlaying() && mRestart) 
                        {
                            mRestart = false;   
                            // Called only when nothing is playing, so togglePause is not called on
                            // a controller that is already playing.
                            mPlaybackController.togglePause();
                        }
                        if(mDucking)
                        {
                            mDucking = false;
                            // Puts back the volume saved when ducking began, for example 80 after
                            // it had been lowered to 10.
                            mPlaybackController.setVolume(mSavedVolume);
                        }
                        break;
                    
                    case AudioManager.AUDIOFOCUS_LOSS:
                        mRestart = false;
                        // A permanent loss only pauses; no state is saved for a return of focus.
                        if(mPlaybackController.isPlaying()) mPlaybackController.pauseIfPlaying();
                        break;
                        
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        if(mPlaybackController.isPlaying()) {
                            mRestart = true;
                            if(mPlaybackController.isPlaying()) {
                                mPlaybackController.pauseIfPlaying();
                            }
                        }
                        break;
                        
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        if(mPlaybackController.isPlaying()) 
                        {
                            mDucking = true;
                            mSavedVolume = mPlaybackController.getVolume();
                            // Integer division to one eighth: a saved volume of 80 plays at 10,
                            // and any value under 8 becomes 0.
                            mPlaybackController.setVolume(mSavedVolume/8);
                        }
                        break;
                    default:
                        Log.d("PelvaZo", "Unknown AudioFocus message received: " + focusChange);
                        break;
                }
            }
        };
    }
    
    public void requestAudioFocus() {
        audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }
}
