/*
 * Reads friend data from the school server. The two list requests go through UserManager.get and
 * share the friends() parser, while the phone lookup posts to the base URL itself with
 * RequestParams' query appended. All three hand the callback whatever their Answer's read builds
 * from the answer's data array, an empty list when the array is missing.
 */
package com.brameza.xuepay.sdu.manager;

import android.text.TextUtils;

import com.android.volley.Request;
import com.brameza.xuepay.sdu.api.ApiConfig;
import com.brameza.xuepay.sdu.model.FriendModel;
import com.brameza.xuepay.sdu.model.IMUserItem;
import com.brameza.xuepay.sdu.network.RequestSender;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's friends as the school's server keeps them. Callbacks get type 0 and code 0 with the
 * list, any other code with a message string.
 */
public class FriendListService {

    private static final FriendListService instance = new FriendListService();

    public static FriendListService getInstance() {
        return instance;
    }

    /** One page (from 1) of the user's friends, a list of {@link FriendModel}. */
    public void fetchFriends(int page, ResultCallback callback) {
        UserManager.get("/friends?page=" + page, friends(callback));
    }

    /** The people who asked to become the user's friends, a list of {@link FriendModel}. */
    public void getFriendRequests(ResultCallback callback) {
        UserManager.get("/friends/requests", friends(callback));
    }

    /** The school's users with these phone numbers, a list of {@link IMUserItem}. */
    public void queryUsersByPhone(List<String> numbers, ResultCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        // The numbers travel as one comma-joined form field, e.g. "123" and "456" become
        // "123,456"; an empty list sends an empty string.
        params.put("phones", TextUtils.join(",", numbers));
        // The user's parameters go in the query while the phone numbers go in the POST body.
        String url = ApiConfig.getBaseUrl() + "/users/byphone?" + RequestParams.getUrlParams();
        RequestSender.sendRequest(Request.Method.POST, url, params, new UserManager.Answer(callback) {
            @Override
            Object read(JSONObject answer) {
                JSONArray array = answer.optJSONArray("data");
                ArrayList<IMUserItem> users = new ArrayList<IMUserItem>();
                for (int i = 0; array != null && i < array.length(); i++) {
                    IMUserItem user = new IMUserItem(array.optJSONObject(i));
                    // Set from the entry's telnum field after construction, so each result carries
                    // the number it matched.
                    user.setPhoneNumber(array.optJSONObject(i).optString("telnum"));
                    users.add(user);
                }
                return users;
            }
        });
    }

    /**
     * One parser for both list requests, so friends and friend requests come back in the same
     * FriendModel form.
     */
    private static UserManager.Answer friends(ResultCallback callback) {
        return new UserManager.Answer(callback) {
            @Override
            Object read(JSONObject answer) {
                JSONArray array = answer.optJSONArray("data");
                List<FriendModel> friends = new ArrayList<FriendModel>();
                for (int i = 0; array != null && i < array.length(); i++) {
                    friends.add(new FriendModel(array.optJSONObject(i)));
                }
                return friends;
            }
        };
    }
}
