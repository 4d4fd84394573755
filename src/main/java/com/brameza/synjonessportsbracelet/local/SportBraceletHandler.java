/*
 * The host app's entry point: a static call that copies the host's session values into
 * UserInfoData and then starts WeekSleepActivity.
 */
package com.brameza.synjonessportsbracelet.local;

import android.app.Activity;
import android.content.Intent;

import com.brameza.synjonessportsbracelet.module.health.WeekSleepActivity;
import com.brameza.synjonessportsbracelet.module.login.UserInfoData;

/**
 * The host app's way into the module.
 */
public class SportBraceletHandler {

    /** Keeps the host's token, server, API address and school for the module and opens its start screen. */
    public static void setOtherAppTokenAndData(String token, String host, String apiUrl, String schoolId,
                                               Activity activity) {
        UserInfoData.token = token;
        UserInfoData.host = host;
        UserInfoData.apiUrl = apiUrl;
        UserInfoData.schoolId = schoolId;
        // The values are written first, so they are already set when the module's screens run.
        activity.startActivity(new Intent(activity, WeekSleepActivity.class));
    }
}
