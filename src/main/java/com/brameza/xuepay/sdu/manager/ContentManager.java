/*
 * Sends three reads to the school server, each through UserManager.get with an Answer subclass.
 * The shared code and failure handling is left to UserManager.Answer; each read override decides
 * only what the answer's data becomes, a string or a list of models, before it reaches the
 * callback. A missing data field always yields an empty result rather than an error.
 */
package com.brameza.xuepay.sdu.manager;

import android.net.Uri;

import com.brameza.xuepay.sdu.model.HomeContentInfo;
import com.brameza.xuepay.sdu.model.NewsItemModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The school's content: users found by their code, the home news, the message tabs. Callbacks get
 * type 0 and code 0 with the result, any other code with a message string.
 */
public class ContentManager {

    private static final ContentManager instance = new ContentManager();

    public static ContentManager getInstance() {
        return instance;
    }

    /** The user behind a scanned "user:" code, as "sno|name|nickname". */
    public void resolveUserCode(String code, ResultCallback callback) {
        // The code is URI-encoded so that characters in the scanned text cannot break the query.
        UserManager.get("/user/resolve?code=" + Uri.encode(code), new UserManager.Answer(callback) {
            @Override
            Object read(JSONObject answer) {
                // optString yields "" when data is missing, so an unknown code comes back as an
                // empty string.
                return answer.optString("data");
            }
        });
    }

    /** One page (from 1) of the home news, a list of {@link HomeContentInfo}, empty past the end. */
    public void loadNews(int page, ResultCallback callback) {
        UserManager.get("/news?page=" + page, new UserManager.Answer(callback) {
            @Override
            Object read(JSONObject answer) {
                JSONArray array = answer.optJSONArray("data");
                List<HomeContentInfo> items = new ArrayList<HomeContentInfo>();
                // A missing data array yields an empty list, the same result as a page past the
                // end.
                for (int i = 0; array != null && i < array.length(); i++) {
                    items.add(new HomeContentInfo(array.optJSONObject(i)));
                }
                return items;
            }
        });
    }

    /** The message screen's tabs, a list of {@link NewsItemModel}. */
    public void fetchContent(ResultCallback callback) {
        UserManager.get("/news/tabs", new UserManager.Answer(callback) {
            @Override
            Object read(JSONObject answer) {
                JSONArray array = answer.optJSONArray("data");
                List<NewsItemModel> items = new ArrayList<NewsItemModel>();
                // Non-object entries reach NewsItemModel as null.
                for (int i = 0; array != null && i < array.length(); i++) {
                    items.add(new NewsItemModel(array.optJSONObject(i)));
                }
                return items;
            }
        });
    }
}
