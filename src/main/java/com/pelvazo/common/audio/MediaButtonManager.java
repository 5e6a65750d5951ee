/*
 * Registers or unregisters a media button receiver component with the AudioManager, choosing the
 * implementation by platform version. getInstance compares the SDK level with ECLAIR_MR1, and at
 * or below that level returns an implementation whose methods do nothing. Newer levels forward to
 * the AudioManager's media button receiver calls. Each implementation is a single instance held in
 * a nested Holder class, created when its Holder is first accessed.
 */
package com.pelvazo.common.audio;

import android.content.ComponentName;
import android.media.AudioManager;
import android.os.Build;

public abstract class MediaButtonManager {
    
    public abstract void register(AudioManager audioManager, ComponentName componentName);
    public abstract void unregister(AudioManager audioManager, ComponentName componentName);
    
    //Static getter
    public static MediaButtonManager getInstance() {
        // Build.VERSION.SDK is a string, so it is parsed to an int before it is compared with the
        // version code.
        return (Integer.parseInt(Build.VERSION.SDK) <= Build.VERSION_CODES.ECLAIR_MR1) 
            ? PreFroyo.Holder.sInstance : FroyoAndBeyond.Holder.sInstance;
    }    
    
    
    private static class PreFroyo extends MediaButtonManager {
        
        public void register(AudioManager audioManager, ComponentName componentName) {
            
        }
        
        public void unregister(AudioManager audioManager, ComponentName componentName) {   
        
        }
        
        
        //Singleton Pattern
        private PreFroyo() {}
        private static class Holder {
            private static final PreFroyo sInstance = new PreFroyo();
        }
    }
    
    private static class FroyoAndBeyond extends MediaButtonManager {
    
        public void register(AudioManager audioManager, ComponentName componentName) {
            
            audioManager.registerMediaButtonEventReceiver(componentName);
        }
        
        public void unregister(AudioManager audioManager, ComponentName componentName) {
            
            audioManager.unregisterMediaButtonEventReceiver(componentName);
        }
        
        //Singleton Pattern
        private FroyoAndBeyond() {}
        private static class Holder {
            private static final FroyoAndBeyond sInstance = new FroyoAndBeyond();
        }
    }
}
