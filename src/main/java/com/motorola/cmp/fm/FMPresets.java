/*
 * Keeps up to ten station presets in fixed slots as one process-wide instance, saved to a file in
 * the app cache directory. getInstance loads the saved object through FMFreezer or starts empty,
 * then clears RDS text. Each put and delete rewrites the whole object to disk. mSize counts filled
 * slots and is serialized with them. The freezer field is serialized too, so a loaded instance
 * saves through the freezer restored from disk, with its stored cache path.
 */
package com.motorola.cmp.fm;

import android.content.Context;

import com.motorola.cmp.common.FileUtil;
import com.motorola.cmp.common.model.FMStation;
import com.pelvazo.common.Freezer;
import com.pelvazo.common.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class FMPresets implements Serializable {
    
    public static final int PRESET_CAPACITY = 10;
    private static final long serialVersionUID = 647320480614932533L;
    
    private static FMPresets mPresets = null;
    
    private final FMStation[] mStations = new FMStation[PRESET_CAPACITY];
    private FMFreezer mFreezer;
    private int mSize = 0;
    
    private FMPresets(final FMFreezer freezer) {
        mFreezer = freezer;
    }
    
    public static synchronized FMPresets getInstance(Context ctx) {
        if (mPresets != null) {
            return mPresets;
        }
        File cache = ctx.getCacheDir();
        FMFreezer freezer = new FMFreezer(cache);
        mPresets = freezer.initPresets();
        if (mPresets == null) {
            mPresets = new FMPresets(freezer);
        }
        // RDS text is wiped in memory on each first load, so only frequency, stereo flag and slot
        // carry over. The file changes at the next save.
        mPresets.clearRDS();
        return mPresets;
    }
    
    public void clearRDS() {
        for (FMStation st : mStations) {
            if (st != null && st.rds != null) {
                st.rds.clearRDS();
            }
        }
    }

    public void delete(int index) {
        // A negative index throws. mSize drops only when the slot was filled, so it keeps matching
        // the count of non-null slots.
        if (index < mStations.length && mStations[index] != null) {
            mSize--;
            mStations[index] = null;
            mFreezer.savePresets(this);
        }
    }
    
    public FMStation put(int index, FMStation station) {
        if (station == null) {
            return null;
        }
        // check that it is an unique station
        for (FMStation st : mStations) {
            if (st != null && st.equals(station)) {
                station = st.clone();
            }
        }
        // The index is not range-checked, so an index outside 0..9 throws here.
        if (mStations[index] == null) {
            mSize++;
        }
        // Slot numbers are one-based, so index 0 gives preset_slot 1.
        station.preset_slot = index + 1;
        mStations[index] = station;
        mFreezer.savePresets(this);
        // Returns the stored object, which may be the clone rather than the argument.
        return station;
    }

    public FMStation get(int index) {
        return index < mStations.length && index >= 0 ? mStations[index] : null;
    }

    public FMStation[] getAll() {
        // With no presets this returns null, not an empty array.
        if (mSize <= 0) {
            return null;
        }
        ArrayList<FMStation> sts = new ArrayList<FMStation>();
        // Keeps slot order and drops gaps. With slots 0 and 3 filled, the result has length 2.
        for (int i = 0; i < mStations.length; i++) {
            FMStation st = mStations[i];
            if (st != null) {
                sts.add(st);
            }
        }
        return sts.toArray(new FMStation[sts.size()]);
    }

    public int getCount() {
        return mSize;
    }

    public void clearPresets() {
        for (int i = 0; i < FMPresets.PRESET_CAPACITY;i++) {
            // Each delete on a filled slot saves, so the file is rewritten once per filled slot.
            delete(i);
        }
    }
    
    private static class FMFreezer extends Freezer<FMPresets> implements Serializable {
        
        private static final long serialVersionUID = -1096975539633427307L;
        private File mCache;

        public FMFreezer(File cache) {
            mCache = cache;
        }

        /**
         * Retrieves the presets from disk.
         */
        public FMPresets initPresets() {
            // Any failure to read or thaw is logged and falls back to an empty set bound to this
            // freezer.
            File f = getFile();
            if (f.exists()) {
                byte[] buf = FileUtil.slurp(f);
                if (buf != null) {
                    try {
                        FMPresets f1 = thaw(buf);
                        if (f1.mStations != null) {
                            return f1;
                        }
                    } catch (Exception e) {
                        Log.e("PelvaZo", "Could not thaw", e);
                    }
                }
            }
            return new FMPresets(this);
        }

        /**
         * Writes the presets to disk.
         * 
         * @return success/failure
         */
        public boolean savePresets(FMPresets shares) {
            // Overwrites the file with the whole serialized object. Errors on close are ignored.
            FileOutputStream out = null;
            boolean success = false;
            try {
                out = new FileOutputStream(getFile());                
                byte[] buf = freeze(shares);
                out.write(buf);
                success = true;
            } catch (Exception e) {
                Log.e("PelvaZo", "Could not freeze presets", e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
            }
            return success;
        }

        private File getFile() {
            // One fixed name, used for both loading and saving.
            return new File(mCache, "fm_presets");
        }

        
    }
}
