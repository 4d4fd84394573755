/*
 * Talks to the payment server whose base address the school profile in AppConfigManager holds.
 * loadPayList fetches the pay accounts and holds them in memory, and loadBarcodes indexes that
 * list to pick an account; both replace the kept batch of codes under CACHE_KEY with the answer's
 * BARCODE array. Screens read the kept codes with getCachedBarcodes and drop the shown one with
 * prepareNextBarcode, so the list shrinks by one per shown code until a new batch arrives.
 * AccountManager removes both prefs when the user is forgotten.
 */
package com.brameza.xuepay.sdu.manager;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.application.XuePayApplication;
import com.brameza.xuepay.sdu.model.PayListModel;
import com.brameza.xuepay.sdu.network.RequestSender;
import com.brameza.xuepay.sdu.network.ResponseListener;
import com.brameza.xuepay.sdu.utils.PrefUtils;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Payment codes from the school's payment server: the user's pay accounts with a first batch of
 * codes, fresh batches for one account, and the last batch kept (under "payBarcodes") so that
 * codes can be shown offline, each at most once.
 */
public class PayCodeManager {

    /**
     * Package-visible so that AccountManager clears the kept codes under the same key.
     */
    static final String CACHE_KEY = "payBarcodes";

    private static final PayCodeManager instance = new PayCodeManager();

    /**
     * Empty until the first successful loadPayList; loadBarcodes reads account indexes against it.
     */
    private List<PayListModel> payList = new ArrayList<PayListModel>();

    public static PayCodeManager getInstance() {
        return instance;
    }

    /**
     * The user's pay accounts (type 0, code 0 with a list of {@link PayListModel}); the answer's
     * JSON, with its codes under "BARCODE", is stored under pref "loadBarCodeFKM". A refusal is
     * code 2 with the answer as a Gson JsonObject (its "errmsg"), no answer code 1 with a message.
     */
    public void loadPayList(String payType, final ResultCallback callback) {
        send("/list?payType=" + Uri.encode(payType), new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                if (response.optInt("code", -1) != 0 || data == null) {
                    // A refusal passes the whole answer, re-parsed into Gson form, and leaves the
                    // pay list and kept codes as they were.
                    callback.onResult(0, 2, JsonParser.parseString(response.toString()).getAsJsonObject());
                    return;
                }
                JSONArray array = data.optJSONArray("list");
                List<PayListModel> list = new ArrayList<PayListModel>();
                for (int i = 0; array != null && i < array.length(); i++) {
                    list.add(new PayListModel(array.optJSONObject(i)));
                }
                // Replaced only on success, so a refused reload keeps the previous accounts for
                // loadBarcodes.
                payList = list;
                PrefUtils.putString("loadBarCodeFKM", data.toString());
                // An answer without BARCODE empties the kept codes rather than leaving the earlier
                // batch.
                keep(data.optJSONArray("BARCODE"));
                callback.onResult(0, 0, list);
            }

            @Override
            public void onError(VolleyError error) {
                callback.onResult(0, 1, XuePayApplication.getInstance().getString(R.string.err_no_answer));
            }
        });
    }

    /**
     * A fresh batch of codes for the coupon (or none) and the pay account at accountIndex of the
     * last pay list: request 0, code 0 with the code strings, 2 with the server's error text, 1
     * when the server did not answer.
     */
    public void loadBarcodes(String couponId, String payType, int accountIndex, final ResultCallback callback) {
        // An index past the list, or any index before a pay list has loaded, sends an empty
        // payAccount; e.g. with two accounts index 1 picks the second and index 2 sends "".
        String account = accountIndex < payList.size() ? payList.get(accountIndex).getAccount() : "";
        // Every value is URI-encoded, and a null coupon is sent as an empty couponId.
        send("/codes?payType=" + Uri.encode(payType) + "&couponId=" + Uri.encode(couponId == null ? "" : couponId)
                + "&payAccount=" + Uri.encode(account), new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                if (response.optInt("code", -1) != 0 || data == null) {
                    // Only the errmsg text, "" when absent, is passed, and the kept codes are
                    // untouched.
                    callback.onResult(0, 2, response.optString("errmsg"));
                    return;
                }
                keep(data.optJSONArray("BARCODE"));
                // The callback gets the kept list read back from prefs, which is the batch just
                // stored.
                callback.onResult(0, 0, getCachedBarcodes());
            }

            @Override
            public void onError(VolleyError error) {
                callback.onResult(0, 1, XuePayApplication.getInstance().getString(R.string.err_no_answer));
            }
        });
    }

    /** The kept codes not shown yet, oldest first. */
    public List<String> getCachedBarcodes() {
        List<String> codes = new ArrayList<String>();
        String json = PrefUtils.getString(CACHE_KEY);
        try {
            // Codes never saved read as an empty array.
            JSONArray array = new JSONArray(json == null ? "[]" : json);
            for (int i = 0; i < array.length(); i++) {
                codes.add(array.getString(i));
            }
        } catch (JSONException e) {
            // The failure is logged and the codes read so far are returned, none when the saved
            // text itself is not valid JSON.
            e.printStackTrace();
        }
        return codes;
    }

    /** The first kept code is being shown: drops it, so that the next one comes up next time. */
    public void prepareNextBarcode() {
        List<String> codes = getCachedBarcodes();
        if (!codes.isEmpty()) {
            // Drops the oldest code and writes the rest back; e.g. [a, b, c] becomes [b, c], so a
            // is not offered again. With no codes left nothing is written.
            codes.remove(0);
            PrefUtils.putString(CACHE_KEY, new JSONArray(codes).toString());
        }
    }

    private void keep(JSONArray codes) {
        // Replaces the whole kept batch; a missing array stores "[]".
        PrefUtils.putString(CACHE_KEY, (codes == null ? new JSONArray() : codes).toString());
    }

    private void send(String path, ResponseListener listener) {
        // The path already holds a query, so the user's parameters are joined with &; e.g.
        // "/list?payType=x" gets "&" and then the parameters after the base address.
        String url = AppConfigManager.getInstance().config.getPayBaseUrl() + path + "&" + RequestParams.getUrlParams();
        RequestSender.sendRequest(Request.Method.GET, url, null, listener);
    }
}
