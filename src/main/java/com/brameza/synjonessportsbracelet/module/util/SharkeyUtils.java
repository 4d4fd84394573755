/*
 * A stateless wrapper over SharkeyApi's shared instance that covers connection status and alarm
 * upload. MyApplication keeps one instance, and AddAlarmView checks the status before each upload.
 */
package com.brameza.synjonessportsbracelet.module.util;

import com.watchdata.sharkey.sdk.api.SharkeyApi;
import com.watchdata.sharkey.sdk.api.comm.bean.AlarmBean;

import java.util.List;

/**
 * The module's way to the bracelet, over the sharkey SDK.
 */
public class SharkeyUtils {

    /** 1 while the bracelet is connected. */
    public int getConnStatus() {
        return SharkeyApi.getInstance().getConnStatus();
    }

    /** Sends the alarms, which take the place of those on the bracelet; true if it took them. */
    public boolean setAlarm(List<AlarmBean> alarmList) {
        return SharkeyApi.getInstance().setAlarm(alarmList);
    }
}
