// Stand-in for the Watchdata sharkey bracelet SDK: a bracelet that stays connected and takes the alarms it is sent.
package com.watchdata.sharkey.sdk.api;

import com.watchdata.sharkey.sdk.api.comm.bean.AlarmBean;

import java.util.List;

public class SharkeyApi {
    /** Connection status: 1 connected. */
    public static final int CONN_STATUS_CONNECTED = 1;

    private static final SharkeyApi INSTANCE = new SharkeyApi();

    public static SharkeyApi getInstance() {
        return INSTANCE;
    }

    public int getConnStatus() {
        return CONN_STATUS_CONNECTED;
    }

    /** Replaces the bracelet's alarms with the given ones; the connected bracelet always takes them. */
    public boolean setAlarm(List<AlarmBean> alarmList) {
        return true;
    }
}
