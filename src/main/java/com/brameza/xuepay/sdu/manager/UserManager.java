/*
 * Gives access to the saved user and requests user data from the school server. Requests go
 * through get(), which appends the user's parameters to the URL and hands the result to an Answer.
 * Answer turns the JSON answer, or the network failure, into a single ResultCallback call. The
 * singleton holds no state of its own: every user getter calls UserMe.load() afresh, so logging in
 * or out is picked up on the next call.
 */
package com.brameza.xuepay.sdu.manager;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.api.ApiConfig;
import com.brameza.xuepay.sdu.application.XuePayApplication;
import com.brameza.xuepay.sdu.model.UserIMInfo;
import com.brameza.xuepay.sdu.model.UserMe;
import com.brameza.xuepay.sdu.model.UserVerifyCode;
import com.brameza.xuepay.sdu.network.RequestSender;
import com.brameza.xuepay.sdu.network.ResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user as saved by {@link AccountManager}, and what the school's server knows about
 * users. Callbacks get type 0 and code 0 with the result, 1 with the server's message, 2 with a
 * message when the server did not answer.
 */
public class UserManager {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final UserManager instance = new UserManager();

    public static UserManager getInstance() {
        return instance;
    }

    /** The saved user; its token is "0" when nobody is logged in. */
    public UserMe getUserInfo() {
        return UserMe.load();
    }

    /** "0" when nobody is logged in, else "1". */
    public String getUserType() {
        // Any token other than "0" counts as logged in; an empty token gives "1".
        return getUserInfo().getToken().equals("0") ? "0" : "1";
    }

    /** The user's number, "0" when nobody is logged in. */
    public String getUserId() {
        UserMe user = getUserInfo();
        // When nobody is logged in this returns "0" whatever number is saved.
        return user.getToken().equals("0") ? "0" : user.getUserSno();
    }

    /** The session the login page issued, sent to the school's pages as sourcetype. */
    public String getSourceType() {
        return getUserInfo().getToken();
    }

    /** The chat account of the user with the number sno. */
    public void loadUserIMInfo(String sno, final ResultCallback callback) {
        get("/user/im?of=" + Uri.encode(sno), new Answer(callback) {
            @Override
            Object read(JSONObject answer) {
                // If the answer has no "data" object, optJSONObject passes null to UserIMInfo.
                return new UserIMInfo(answer.optJSONObject("data"));
            }
        });
    }

    /**
     * The user's authentication codes (a list of {@link UserVerifyCode}); the first is kept and
     * shown offline by {@link #getLocalVerifyCode()}.
     */
    public void requestVerifyCode(final ResultCallback callback) {
        get("/verifycode", new Answer(callback) {
            @Override
            Object read(JSONObject answer) {
                // A missing or non-array "data" gives null here, and the loop then yields an empty
                // list.
                JSONArray array = answer.optJSONArray("data");
                List<UserVerifyCode> codes = new ArrayList<UserVerifyCode>();
                // The null check is in the loop condition, so a null array skips the loop without
                // a separate branch.
                for (int i = 0; array != null && i < array.length(); i++) {
                    codes.add(new UserVerifyCode(array.optJSONObject(i)));
                }
                // Only the first code is saved, and nothing is saved for an empty list, so an
                // earlier saved code stays in place.
                if (!codes.isEmpty()) {
                    codes.get(0).save();
                }
                return codes;
            }
        });
    }

    /** The kept authentication code, "" when none. */
    public String getLocalVerifyCode() {
        return UserVerifyCode.load().getVerifyCode();
    }

    /** GETs the school server's path with the user's parameters added. */
    static void get(String path, ResponseListener listener) {
        // Chooses the separator by whether the path already has a query, e.g. "/user/im?of=42"
        // becomes base + "/user/im?of=42&sno=...", while "/verifycode" becomes base +
        // "/verifycode?sno=...".
        String url = ApiConfig.getBaseUrl() + path + (path.contains("?") ? "&" : "?") + RequestParams.getUrlParams();
        // params is null, so RequestSender adds nothing more to the URL.
        RequestSender.sendRequest(Request.Method.GET, url, null, listener);
    }

    /**
     * Reads a school server answer, {"code":0,"data":...} or {"code":n,"errmsg":"..."}, and
     * tells the callback type 0 with code 0 and the result read from it, 1 with errmsg, or 2 with a message
     * when there was no answer.
     */
    abstract static class Answer implements ResponseListener {
        private final ResultCallback callback;

        Answer(ResultCallback callback) {
            this.callback = callback;
        }

        /** The result from an answer with code 0. */
        abstract Object read(JSONObject answer);

        @Override
        public void onResponse(JSONObject response) {
            // An answer with no "code" key counts as -1 and is treated as a failure.
            if (response.optInt("code", -1) == 0) {
                // read runs only on this success path, so subclasses may assume code 0.
                callback.onResult(0, 0, read(response));
            } else {
                // When the answer has no "errmsg", optString gives "".
                callback.onResult(0, 1, response.optString("errmsg"));
            }
        }

        @Override
        public void onError(VolleyError error) {
            // The VolleyError is dropped; callers only see the string resource err_no_answer.
            callback.onResult(0, 2, XuePayApplication.getInstance().getString(R.string.err_no_answer));
        }
    }
}
