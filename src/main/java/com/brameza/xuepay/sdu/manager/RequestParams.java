/*
 * Builds the query string that identifies the logged-in user, the school and the app language to
 * the school's server and pages; it reads the saved user and the app config on every call.
 */
package com.brameza.xuepay.sdu.manager;

import android.net.Uri;

import com.brameza.xuepay.sdu.model.UserMe;
import com.brameza.xuepay.sdu.utils.LanguageHelper;

/**
 * The parameters that tell the school's server and pages who asks: the logged-in user's number,
 * card account and session (sourcetype), the school and the app's language.
 */
public class RequestParams {

    /** "sno=...&account=...&sourcetype=...&schoolId=...&language=zh", values URL-encoded. */
    public static String getUrlParams() {
        UserMe user = UserManager.getInstance().getUserInfo();
        // Each value goes through Uri.encode, so characters such as & or = in the user's number,
        // account or token cannot break the query; the language is appended as stored.
        return "sno=" + Uri.encode(user.getUserSno())
                + "&account=" + Uri.encode(user.getAccount())
                + "&sourcetype=" + Uri.encode(user.getToken())
                + "&schoolId=" + Uri.encode(AppConfigManager.getInstance().config.getSchoolId())
                + "&language=" + LanguageHelper.getInstance().getLanguage();
    }
}
