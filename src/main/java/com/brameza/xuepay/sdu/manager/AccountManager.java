/*
 * Keeps the login session in one shared instance. loadAccount checks /account through UserManager
 * and saves the user and chat account the server answers with, handleLoginUrl takes a user from
 * the login page, and logout clears every saved piece through forgetUser. One result callback, set
 * by a screen and cleared by release, hears state codes through report, either directly or via
 * reporter, which relays loadAccount's code. The verifying flag makes every check answer 2 until
 * handleLoginUrl or completeLogin clears it, and refreshFlags lets pages learn that the user
 * changed.
 */
package com.brameza.xuepay.sdu.manager;

import com.android.volley.VolleyError;
import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.application.XuePayApplication;
import com.brameza.xuepay.sdu.data.FriendCache;
import com.brameza.xuepay.sdu.model.UserIMInfo;
import com.brameza.xuepay.sdu.model.UserMe;
import com.brameza.xuepay.sdu.model.UserVerifyCode;
import com.brameza.xuepay.sdu.network.ResponseListener;
import com.brameza.xuepay.sdu.utils.PrefUtils;
import com.google.gson.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The login session: the user the login page hands over, its check with the school's server,
 * logout, and which pages must load again because the user changed.
 */
public class AccountManager {

    private static final AccountManager instance = new AccountManager();

    /** Page key to whether it must load again; a key is known once asked about. */
    private final Map<String, Boolean> refreshFlags = new HashMap<String, Boolean>();
    /**
     * The single screen that hears login state; a later setResultCallback replaces it, and null
     * silences report.
     */
    private ResultCallback resultCallback;
    /**
     * True between beginVerification and the next handleLoginUrl or completeLogin.
     */
    private boolean verifying;

    public static AccountManager getInstance() {
        return instance;
    }

    /**
     * Checks the session with the school's server and saves the user it answers with: type 0, code
     * 0 valid, 2 token expired (or nobody logged in, or the identity check begun by
     * {@link #beginVerification()} still open), 1 refused with the answer as a Gson JsonObject
     * (its "errmsg"), 3 with a message when the server did not answer.
     */
    public void loadAccount(final ResultCallback callback) {
        // Answers as if the token expired without any request, so that reporter passes 2 on and
        // the screen treats the user as logged out.
        if (verifying) {
            callback.onResult(0, 2, null);
            return;
        }
        UserManager.get("/account", new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code", -1);
                if (code == 0) {
                    UserMe user = new UserMe(response.optJSONObject("data"));
                    UserMe saved = UserManager.getInstance().getUserInfo();
                    // equals also gives the answer the saved session token
                    if (!user.equals(saved) || user.needsUpdate(saved)) {
                        // Saving and flagging only when the user differs keeps pages from
                        // reloading on every check that finds the same user.
                        user.save();
                        flagAllPages();
                    }
                    // The chat account is saved on every valid answer, whether or not the user
                    // changed.
                    new UserIMInfo(response.optJSONObject("data")).save();
                    callback.onResult(0, 0, user);
                } else if (code == 2) {
                    callback.onResult(0, 2, response.optString("errmsg"));
                } else {
                    // A missing code reads as -1 and lands here too; the answer is re-parsed from
                    // its text into Gson form for the callback.
                    callback.onResult(0, 1, JsonParser.parseString(response.toString()).getAsJsonObject());
                }
            }

            @Override
            public void onError(VolleyError error) {
                callback.onResult(0, 3, XuePayApplication.getInstance().getString(R.string.err_no_answer));
            }
        });
    }

    /**
     * Takes the user from the login page's "brameza2m?json=" URL, the URL-encoded user JSON with
     * the session under "sourcetype": saves it and returns 0; any other URL, or one without a
     * session, changes nothing and returns 1.
     */
    public int handleLoginUrl(String url) {
        // Everything after the marker, wherever it appears, is taken as the encoded JSON.
        int start = url.indexOf("brameza2m?json=");
        if (start < 0) {
            return 1;
        }
        JSONObject json;
        try {
            // A bad escape throws IllegalArgumentException and bad JSON throws JSONException; both
            // leave the saved user untouched.
            json = new JSONObject(URLDecoder.decode(url.substring(start + "brameza2m?json=".length()), "UTF-8"));
        } catch (JSONException | UnsupportedEncodingException | IllegalArgumentException e) {
            return 1;
        }
        UserMe user = new UserMe(json);
        // A token of "0" counts as no session; the check comes before forgetUser so that such a
        // URL keeps the old user in place.
        if (user.getToken().equals("0")) {
            return 1;
        }
        // Clearing first drops the previous user's codes, friends and verify code and flags every
        // page before the new user is saved.
        forgetUser();
        user.save();
        new UserIMInfo(json).save();
        verifying = false;
        // Reports 0 directly rather than asking the server, since the page has just handed over
        // the session.
        report(0);
        return 0;
    }

    /** Forgets the user and everything kept for them; the result callback hears 2. */
    public void logout() {
        forgetUser();
        report(2);
    }

    /**
     * Removes the saved user, chat account, verify code, saved pay list answer, kept pay codes and
     * friend cache, then flags every page so none shows the old user's data.
     */
    private void forgetUser() {
        UserMe.remove();
        UserIMInfo.remove();
        UserVerifyCode.remove();
        PrefUtils.remove("loadBarCodeFKM");
        PrefUtils.remove(PayCodeManager.CACHE_KEY);
        FriendCache.getInstance().saveFriends(null);
        flagAllPages();
    }

    /** The page with this key must load again. */
    public void setRefreshFlag(String key) {
        refreshFlags.put(key, true);
    }

    /** Whether the page must load again; true once per flag. */
    public boolean needsRefresh(String key) {
        // put returns the previous value and leaves false behind, so one set flag answers true
        // once. A key never seen returns false but is registered, so flagAllPages covers it
        // afterwards; e.g. setRefreshFlag("home") gives true, then false.
        Boolean flag = refreshFlags.put(key, false);
        return flag != null && flag;
    }

    private void flagAllPages() {
        // Only keys already in the map are flagged; a page that has never asked gets false on its
        // first question.
        for (String key : refreshFlags.keySet()) {
            refreshFlags.put(key, true);
        }
    }

    /** The account may have changed: every page loads again and the session is checked anew. */
    public void refresh() {
        flagAllPages();
        loadAccount(reporter);
    }

    /** The screen that set a result callback goes away. */
    public void release() {
        resultCallback = null;
    }

    /** The gesture lock was passed (or reset after the identity check): the session is open. */
    public void completeLogin() {
        verifying = false;
        refresh();
    }

    /** The user forgot the gesture: the session stays closed until the login page answers. */
    public void beginVerification() {
        verifying = true;
    }

    /**
     * Reports the login state to the callback: now as the server sees it, and again on each login,
     * logout and refresh: 0 logged in, 2 not, other codes when the server could not tell.
     */
    public void setResultCallback(ResultCallback callback) {
        resultCallback = callback;
        // Asks the server at once, so the new callback hears the current state without waiting for
        // a login or logout.
        loadAccount(reporter);
    }

    /** Passes a session check's code on to the result callback. */
    private final ResultCallback reporter = new ResultCallback() {
        @Override
        public void onResult(int type, int code, Object data) {
            // Type and data are dropped; the screen hears only the code, with type 0 and null
            // data.
            report(code);
        }
    };

    private void report(int code) {
        // Without a callback the change goes unreported, and nothing is queued for a later one.
        if (resultCallback != null) {
            resultCallback.onResult(0, code, null);
        }
    }
}
