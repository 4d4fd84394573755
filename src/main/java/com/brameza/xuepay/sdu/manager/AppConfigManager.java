package com.brameza.xuepay.sdu.manager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brameza.xuepay.sdu.api.ApiConfig;
import com.brameza.xuepay.sdu.application.XuePayApplication;
import com.brameza.xuepay.sdu.model.SchoolProfileModel;
import com.brameza.xuepay.sdu.network.VolleyHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The chosen school's profile (config): the saved one at once, then the server's.
 */
public class AppConfigManager {

    private static final AppConfigManager instance = new AppConfigManager();

    public SchoolProfileModel config = new SchoolProfileModel((JSONObject) null);
    private final List<ResultCallback> listeners = new ArrayList<ResultCallback>();

    public static AppConfigManager getInstance() {
        return instance;
    }

    /** Takes the saved profile, then loads its school's (or the given default school's) again. */
    public void init(String defaultSchoolId) {
        config = SchoolProfileModel.load();
        String schoolId = config.getSchoolId();
        loadConfig(schoolId.equals("") ? defaultSchoolId : schoolId);
    }

    /**
     * Loads and saves the school's profile; listeners hear type 6 with code 0 when loaded, 1 for
     * bad data, 2 when the server did not answer.
     */
    public void loadConfig(String schoolId) {
        String url = ApiConfig.getConfigServerUrl() + "/school/profile?schoolId=" + schoolId;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONObject data = response.optJSONObject("data");
                        if (response.optInt("code", -1) != 0 || data == null) {
                            notifyListeners(6, 1, response.optString("msg"));
                            return;
                        }
                        config = new SchoolProfileModel(data);
                        config.save();
                        notifyListeners(6, 0, config);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        notifyListeners(6, 2, error.toString());
                    }
                });
        VolleyHelper.getRequestQueue(XuePayApplication.getInstance()).add(request);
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
}
