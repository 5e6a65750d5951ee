/*
 * Holds one FM station's frequency, stereo flag, preset slot and RDS text fields, all serializable
 * so a station can be stored with the presets. The clone keeps frequency and stereo flag but
 * leaves preset_slot at 0.
 */
package com.motorola.cmp.common.model;

import java.io.Serializable;

public class FMStation implements Serializable {

    private static final long serialVersionUID = 1L;

    public int freq = 0;

    public RDS rds;

    /**
     * station is stereo ?
     */
    public boolean isStereo = false;

    public int preset_slot = 0;

    /**
     * A non-static inner class, so each RDS keeps a reference to its FMStation, and serializing it
     * brings that station along.
     */
    public class RDS implements Serializable {
        private static final long serialVersionUID = 1L;
        public String rt;
        public String ps;
        public String rtplus;
        public int pty = 0;
        public int pi = 0;

        public void clearRDS() {
            ps = null;
            rtplus = null;
            rt = null;
            pty = 0;
            pi = 0;
        }
    }

    public FMStation(int frequency) {
        freq = frequency;
        rds = new RDS();
    }

    @Override
    public FMStation clone() {
        FMStation st = new FMStation(freq);
        st.isStereo = isStereo;
        // Only the reference is copied, so the clone and the original share one RDS object, and
        // clearing one clears the other.
        st.rds = rds;
        return st;

    }

}
