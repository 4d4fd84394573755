/*
 * Static, process-wide state shared by the module's screens: the host session values, the key
 * prefix, the last alarm list sent and the clock chosen in the list.
 */
package com.brameza.synjonessportsbracelet.module.login;

import com.watchdata.sharkey.sdk.api.comm.bean.AlarmBean;

import java.util.ArrayList;
import java.util.List;

/**
 * What the module knows of its user, and the alarm the list hands to the edit screen.
 */
public class UserInfoData {
    /** Given by the host app (SportBraceletHandler). */
    public static String token;
    public static String host;
    public static String apiUrl;
    public static String schoolId;

    /** Prefix of the user's keys, e.g. userId + "TIME_CLOCK". */
    public static String userId = "";

    /** The alarms last sent to the bracelet. */
    public static List<AlarmBean> alarmList = new ArrayList<>();

    /** The clock chosen in the list: its index, repeat code, 12-hour time and 上午/下午. */
    public static String mSelectedClocked;
    /**
     * An eight-character repeat code; EditAlarmView reads characters 1 to 7.
     */
    public static String mSelecteddate;
    /**
     * A value from 1 to 12, or 0 for a one-time 12 上午.
     */
    public static int mSelectedHour;
    public static int mSelectedMin;
    public static String mSelectedsxw;
}
