/*
 * A plain holder of one alarm's fields as strings. Gson writes and reads it by field, so the field
 * names are the JSON keys of every stored clock; renaming a field leaves older stored JSON without
 * that value.
 */
package com.brameza.synjonessportsbracelet.api.bean;

/**
 * One alarm clock as the module stores it (as JSON).
 */
public class TimeClock {
    /** Repeat code: the last character is Monday .. the second is Sunday; "00000000" rings once. */
    private String date;
    /** Hour in 12-hour form, e.g. "7" or "12". */
    private String time_h;
    /** Minute, e.g. "5" or "05". */
    private String time_m;
    /** 上午 or 下午. */
    private String sxw;
    /** "1" on, "0" off. */
    private String status;
    /** "yyyy-MM-dd HH:mm:ss", the clock's index. */
    private String clockindex;

    /**
     * AddAlarmView.store parses this 8-digit code with Utils.bit2byte into the bracelet's repeat
     * byte.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime_h() {
        return time_h;
    }

    public void setTime_h(String time_h) {
        this.time_h = time_h;
    }

    public String getTime_m() {
        return time_m;
    }

    public void setTime_m(String time_m) {
        this.time_m = time_m;
    }

    public String getSxw() {
        return sxw;
    }

    public void setSxw(String sxw) {
        this.sxw = sxw;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * EditAlarmView finds the chosen clock by comparing this value with
     * UserInfoData.mSelectedClocked.
     */
    public String getclockindex() {
        return clockindex;
    }

    public void setclockindex(String clockindex) {
        this.clockindex = clockindex;
    }
}
