/*
 * Builds server URLs. The config server address comes from a system property or a string resource.
 * School service URLs are built by adding fixed paths, chosen by service number, to getBaseUrl,
 * which comes from AppConfigManager's loaded config. Every call reads its source again, so a newly
 * loaded profile or a changed property takes effect at once.
 */
package com.brameza.xuepay.sdu.api;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.application.XuePayApplication;
import com.brameza.xuepay.sdu.manager.AppConfigManager;
import com.brameza.xuepay.sdu.manager.RequestParams;

/**
 * Server addresses: the config server from a setting (the system property "xuepay.server", else
 * the string resource config_server_url), the school's own server from its profile.
 */
public class ApiConfig {

    public static String getConfigServerUrl() {
        String url = System.getProperty("xuepay.server");
        // The resource is read from XuePayApplication, so that application must already be
        // created.
        return url != null ? url : XuePayApplication.getInstance().getString(R.string.config_server_url);
    }

    /** The chosen school's server, "" before a profile is loaded. */
    public static String getBaseUrl() {
        String url = AppConfigManager.getInstance().config.getH5Url();
        // Before a profile loads, every path from getUrl is relative, e.g. "/Phone/ScanPay".
        return url == null ? "" : url;
    }

    /**
     * The school server's numbered services: 64 the payment page for a scanned code, 71 the face
     * check result (and the upload of a photo with the user's details), 72 the encrypted identity
     * submission, 73 the face photo and 74 the ID card photo uploads, 75 the liveness check, 80 the
     * sports bracelet's server. "" for any other number. 72 and 74 carry the user's parameters, so
     * that the service knows whose identity and card they are.
     */
    public static String getUrl(int service) {
        switch (service) {
            case 64:
                return getBaseUrl() + "/Phone/ScanPay";
            case 71:
                return getBaseUrl() + "/Identity/FaceResult";
            case 72:
                // RequestParams.getUrlParams is added after the ? at call time, so it reflects the
                // user's current parameters.
                return getBaseUrl() + "/Identity/Submit?" + RequestParams.getUrlParams();
            case 73:
                return getBaseUrl() + "/Identity/UploadFace";
            case 74:
                return getBaseUrl() + "/Identity/UploadCard?" + RequestParams.getUrlParams();
            case 75:
                return getBaseUrl() + "/Identity/Liveness";
            case 80:
                return getBaseUrl() + "/Bracelet";
            default:
                return "";
        }
    }

    /** The payment code socket from the school's profile, "" before a profile is loaded. */
    public static String getWebSocketUrl() {
        // Read fresh on each call, like getBaseUrl.
        String url = AppConfigManager.getInstance().config.getWebsocketUrl();
        return url == null ? "" : url;
    }
}
