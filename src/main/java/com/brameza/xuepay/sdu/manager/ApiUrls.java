/*
 * Holds, in static fields, the feature switches that the config server's /app/license answer sets,
 * and builds the URLs of the school's pages from ApiConfig's base addresses. init sends the one
 * request; until it answers every switch reads false, and a failed request leaves them as they
 * were. Listeners added through addListener hear the outcome. The URL getters need no init and
 * read the base address on each call.
 */
package com.brameza.xuepay.sdu.manager;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.brameza.xuepay.sdu.api.ApiConfig;
import com.brameza.xuepay.sdu.network.RequestSender;
import com.brameza.xuepay.sdu.network.ResponseListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The school's soft licence ("软授权") and its feature switches, asked of the config server.
 * Listeners hear type 10 when the answer (code 0) or the failure (code 2) arrives.
 */
public class ApiUrls {

    /**
     * Static and shared by the whole process; a listener stays until removeListener, so a screen
     * must remove itself to stop hearing results.
     */
    private static final List<ResultCallback> listeners = new ArrayList<ResultCallback>();
    /**
     * All switches start false, so features stay off before the licence answer arrives.
     */
    private static boolean authorized;
    private static boolean authCodeEnabled;
    private static boolean paymentEnabled;
    private static boolean messageAuthorized;
    private static boolean languageSwitchEnabled;
    private static boolean twoColumnLayout;
    private static boolean threeColumnLayout;

    public static void init() {
        String url = ApiConfig.getConfigServerUrl() + "/app/license";
        RequestSender.sendRequest(Request.Method.GET, url, null, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // optBoolean yields false for a missing or non-boolean key, so an answer lacking a
                // switch turns that feature off.
                authorized = response.optBoolean("authorized");
                authCodeEnabled = response.optBoolean("authCode");
                paymentEnabled = response.optBoolean("payment");
                messageAuthorized = response.optBoolean("message");
                languageSwitchEnabled = response.optBoolean("languageSwitch");
                twoColumnLayout = response.optBoolean("twoColumns");
                threeColumnLayout = response.optBoolean("threeColumns");
                // Listeners hear success only after every switch is set, so they may read the
                // getters at once.
                notifyListeners(0);
            }

            @Override
            public void onError(VolleyError error) {
                // On failure the switches keep their previous values, false if no answer ever
                // came.
                notifyListeners(2);
            }
        });
    }

    private static void notifyListeners(int code) {
        // Iterates a copy so that a listener may remove itself or add another during the callback
        // without a ConcurrentModificationException.
        for (ResultCallback listener : new ArrayList<ResultCallback>(listeners)) {
            listener.onResult(10, code, null);
        }
    }

    public static void addListener(ResultCallback listener) {
        // Adding the same listener twice has no effect, so it hears each result once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(ResultCallback listener) {
        listeners.remove(listener);
    }

    public static boolean isAuthorized() {
        return authorized;
    }

    public static boolean isAuthCodeEnabled() {
        return authCodeEnabled;
    }

    public static boolean isPaymentEnabled() {
        return paymentEnabled;
    }

    public static boolean isMessageAuthorized() {
        return messageAuthorized;
    }

    public static boolean isLanguageSwitchEnabled() {
        return languageSwitchEnabled;
    }

    public static boolean isTwoColumnLayout() {
        return twoColumnLayout;
    }

    public static boolean isThreeColumnLayout() {
        return threeColumnLayout;
    }

    // The school's pages, opened in the app's web screens, which add the user's parameters.

    public static String getCardPackageUrl() {
        return ApiConfig.getBaseUrl() + "/PPage/CardPackage";
    }

    public static String getMessageUrl() {
        return ApiConfig.getBaseUrl() + "/PPage/Message";
    }

    public static String getLoginUrl() {
        return ApiConfig.getBaseUrl() + "/Phone/Login";
    }

    /** Carries the session it ends: the settings log the user out before the page opens. */
    public static String getLogoutUrl() {
        // The session value is URI-encoded so that characters such as & or = in it cannot split
        // the query.
        return ApiConfig.getBaseUrl() + "/Phone/Logout?sourcetype=" + Uri.encode(UserManager.getInstance().getSourceType());
    }

    public static String getForgetGestureUrl() {
        return ApiConfig.getBaseUrl() + "/Phone/ForgetGesture";
    }

    public static String getFeedbackUrl() {
        return ApiConfig.getBaseUrl() + "/PPage/Feedback";
    }

    public static String getChangeAccountUrl() {
        return ApiConfig.getBaseUrl() + "/Phone/ChangeAccount";
    }

    public static String getAccountUrl() {
        return ApiConfig.getBaseUrl() + "/PPage/Account";
    }

    /** Where the app itself can be downloaded, shared by SMS. */
    public static String getAppUrl() {
        return ApiConfig.getConfigServerUrl() + "/app/download";
    }
}
