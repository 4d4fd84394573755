/*
 * Model for the update offer, read once from the server JSON; missing keys give 0, "" or false.
 */
package com.brameza.xuepay.sdu.model;

import org.json.JSONObject;

/**
 * The latest version the server offers. description holds the changes separated by ";";
 * total_size is the APK's size in bytes; force means the update cannot be declined.
 * JSON keys: versionCode, description, apkUrl, total_size, force (0 or 1).
 */
public class VersionBean extends BaseModel {
    private static final long serialVersionUID = 1L;

    private int versionCode;
    private String description;
    private String apkUrl;
    private long totalSize;
    private boolean force;

    public VersionBean(JSONObject json) {
        versionCode = json.optInt("versionCode");
        description = json.optString("description");
        apkUrl = json.optString("apkUrl");
        // A missing "total_size" gives 0.
        totalSize = json.optLong("total_size");
        // Only exactly 1 forces the update; a missing key, 0 or 2 gives false.
        force = json.optInt("force") == 1;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getDescription() {
        return description;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public long getTotal_size() {
        return totalSize;
    }

    public boolean isForce() {
        return force;
    }
}
