// Stand-in for the Watchdata sharkey bracelet SDK's alarm bean: one alarm as the bracelet keeps it.
package com.watchdata.sharkey.sdk.api.comm.bean;

public class AlarmBean {
    private int hours;
    private int minutes;
    /** Bit 0 is Monday .. bit 6 Sunday; 0 rings once. */
    private byte repeatMode;
    private int enabled;

    public void setHours(int hours) {
        this.hours = hours;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public void setRepeatMode(byte repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }
}
