/*
 * Keeps two pieces of configuration in one shared instance: the school profile from the config
 * server, saved through SchoolProfileModel, and the school server's app config, kept as JSON text
 * under pref "AppConfig". init loads the saved profile and requests a fresh one; refresh chains
 * the profile request into loadApps, so the app config follows the profile however that request
 * ends. Getters read the app config from memory or, failing that, from prefs, so they work
 * offline. Listeners hear results by type: 6 profile, 0 apps, 4 menu, 5 top apps, 7 view config.
 */
package com.brameza.xuepay.sdu.manager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.api.ApiConfig;
import com.brameza.xuepay.sdu.application.XuePayApplication;
import com.brameza.xuepay.sdu.model.AppBean;
import com.brameza.xuepay.sdu.model.AppType;
import com.brameza.xuepay.sdu.model.MenuItemModel;
import com.brameza.xuepay.sdu.model.SchoolProfileModel;
import com.brameza.xuepay.sdu.model.VersionBean;
import com.brameza.xuepay.sdu.network.RequestSender;
import com.brameza.xuepay.sdu.network.ResponseListener;
import com.brameza.xuepay.sdu.utils.LanguageHelper;
import com.brameza.xuepay.sdu.utils.PrefUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The chosen school's profile (config): the saved one at once, then the server's; and the
 * school server's app config (apps, menu, title), the saved one until {@link #refresh()}.
 */
public class AppConfigManager {

    private static final AppConfigManager instance = new AppConfigManager();

    /**
     * Public and replaced whole on each successful load; starting from a profile built from null
     * data keeps it non-null before init.
     */
    public SchoolProfileModel config = new SchoolProfileModel((JSONObject) null);
    private final List<ResultCallback> listeners = new ArrayList<ResultCallback>();
    /** The school server's app config, see {@link #refresh()}. */
    private JSONObject apps;

    public static AppConfigManager getInstance() {
        return instance;
    }

    /**
     * Takes the saved profile and app config, then loads its school's (or the given default
     * school's) profile again.
     */
    public void init(String defaultSchoolId) {
        config = SchoolProfileModel.load();
        // Clearing the in-memory app config makes the next getter read it back from prefs.
        apps = null;
        String schoolId = config.getSchoolId();
        // An empty school id means no profile was saved yet, so the default school's profile is
        // requested instead.
        loadConfig(schoolId.equals("") ? defaultSchoolId : schoolId);
    }

    /**
     * Loads and saves the school's profile; listeners hear type 6 with code 0 when loaded, 1 for
     * bad data, 2 when the server did not answer.
     */
    public void loadConfig(String schoolId) {
        loadConfig(schoolId, false);
    }

    private void loadConfig(String schoolId, final boolean thenApps) {
        String url = ApiConfig.getConfigServerUrl() + "/school/profile?schoolId=" + schoolId;
        RequestSender.sendRequest(Request.Method.GET, url, null, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                // A missing code reads as -1 and missing data counts as bad; either way the saved
                // profile stays and listeners get the msg text, "" when absent.
                if (response.optInt("code", -1) != 0 || data == null) {
                    notifyListeners(6, 1, response.optString("msg"));
                } else {
                    config = new SchoolProfileModel(data);
                    config.save();
                    notifyListeners(6, 0, config);
                }
                // The app config follows in every outcome, so a failed profile request still lets
                // refresh load the apps.
                if (thenApps) {
                    loadApps();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // The VolleyError's own text is passed as data, not a localized message.
                notifyListeners(6, 2, error.toString());
                if (thenApps) {
                    loadApps();
                }
            }
        });
    }

    private void notifyListeners(int type, int code, Object data) {
        for (ResultCallback listener : new ArrayList<ResultCallback>(listeners)) {
            listener.onResult(type, code, data);
        }
    }

    public void addListener(ResultCallback listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ResultCallback listener) {
        listeners.remove(listener);
    }

    /**
     * Loads the school's profile and then its apps again; listeners hear type 6 for the profile,
     * then type 0 apps, 4 menu, 5 top apps and 7 the view config (as data), each with code 0, or
     * type 0 alone with code 1 (and the server's message) or 2 (no answer).
     */
    public void refresh() {
        // Passing true chains loadApps after the profile request, whether it succeeds or fails.
        loadConfig(config.getSchoolId(), true);
    }

    /** The school server's app config: title, apps, top apps, panel types and menu; kept in prefs. */
    private void loadApps() {
        UserManager.get("/app/config", new UserManager.Answer(new ResultCallback() {
            @Override
            public void onResult(int type, int code, Object data) {
                // A failure reaches listeners as type 0 only; the held and saved app config stay
                // as they were, and types 4, 5 and 7 are not sent.
                if (code != 0) {
                    notifyListeners(0, code, data);
                    return;
                }
                // The read override below makes data a JSONObject, empty when the answer had no
                // data object.
                apps = (JSONObject) data;
                // Saving the text lets apps() rebuild the config after a restart or after init
                // clears it.
                PrefUtils.putString("AppConfig", apps.toString());
                notifyListeners(0, 0, getApps());
                notifyListeners(4, 0, getMenuItems());
                notifyListeners(5, 0, getTopApps());
                // Type 7 carries the view config of the profile in memory, which the chained
                // profile request has already replaced if it succeeded.
                notifyListeners(7, 0, config.getViewconfig());
            }
        }) {
            @Override
            Object read(JSONObject answer) {
                JSONObject data = answer.optJSONObject("data");
                return data == null ? new JSONObject() : data;
            }
        });
    }

    private JSONObject apps() {
        // Built once per null: from prefs when saved, from "{}" when never saved, and empty when
        // the saved text is not valid JSON, so callers always get an object.
        if (apps == null) {
            String json = PrefUtils.getString("AppConfig");
            try {
                apps = new JSONObject(json == null ? "{}" : json);
            } catch (JSONException e) {
                apps = new JSONObject();
            }
        }
        return apps;
    }

    private JSONArray array(String key) {
        JSONArray array = apps().optJSONArray(key);
        // A missing or non-array key yields an empty array, so each list getter returns an empty
        // list rather than failing.
        return array == null ? new JSONArray() : array;
    }

    /** The bottom menu's enabled items, in the server's order; empty before the first load. */
    public List<MenuItemModel> getMenuItems() {
        List<MenuItemModel> items = new ArrayList<MenuItemModel>();
        for (int i = 0; i < array("menus").length(); i++) {
            MenuItemModel item = new MenuItemModel(array("menus").optJSONObject(i));
            if (item.isEnabled()) {
                items.add(item);
            }
        }
        return items;
    }

    /** The home grid's apps. */
    public List<AppBean> getApps() {
        return appBeans("apps");
    }

    /** The home screen's top row (its entries say whether they are enabled). */
    public ArrayList<AppBean> getTopApps() {
        return appBeans("topApps");
    }

    private ArrayList<AppBean> appBeans(String key) {
        ArrayList<AppBean> beans = new ArrayList<AppBean>();
        for (int i = 0; i < array(key).length(); i++) {
            // Every entry is kept; a non-object entry reaches AppBean as the null that
            // optJSONObject returns for it.
            beans.add(new AppBean(array(key).optJSONObject(i)));
        }
        return beans;
    }

    /** The home screen's panels, in the server's order (sort them to place them). */
    public List<AppType> getAppTypes() {
        List<AppType> types = new ArrayList<AppType>();
        for (int i = 0; i < array("appTypes").length(); i++) {
            types.add(new AppType(array("appTypes").optJSONObject(i)));
        }
        return types;
    }

    /** The home title in the app's language, "" when the school has none. */
    public String getTitle() {
        // Chinese reads key "title" and every other language "etitle", so a school that sets only
        // one shows nothing in the other language.
        return apps().optString(LanguageHelper.getInstance().isChinese() ? "title" : "etitle");
    }

    /** The picture behind the payment code (the view config's code image), null when none. */
    public String getQrBackgroundUrl() {
        String url = config.getViewconfig().getAuthenticationcode_img();
        // An empty image address becomes null so that callers need check only for null.
        return url.isEmpty() ? null : url;
    }

    /**
     * The newest version of the app the config server offers: type 0, code 0 with a
     * {@link VersionBean}, else a message.
     */
    public void requestVersion(final ResultCallback callback) {
        String url = ApiConfig.getConfigServerUrl() + "/app/version";
        RequestSender.sendRequest(Request.Method.GET, url, null, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                // As with the profile, a missing code or data gives code 1 with the msg text.
                if (response.optInt("code", -1) != 0 || data == null) {
                    callback.onResult(0, 1, response.optString("msg"));
                } else {
                    callback.onResult(0, 0, new VersionBean(data));
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Any network failure becomes code 2 with the app's localized no-answer text,
                // unlike loadConfig, which passes the error's own text.
                callback.onResult(0, 2, XuePayApplication.getInstance().getString(R.string.err_no_answer));
            }
        });
    }
}
