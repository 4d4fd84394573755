package com.brameza.xuepay.sdu.api;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.application.XuePayApplication;
import com.brameza.xuepay.sdu.manager.AppConfigManager;

/**
 * Server addresses: the config server from a setting (the system property "xuepay.server", else
 * the string resource config_server_url), the school's own server from its profile.
 */
public class ApiConfig {

    public static String getConfigServerUrl() {
        String url = System.getProperty("xuepay.server");
        return url != null ? url : XuePayApplication.getInstance().getString(R.string.config_server_url);
    }

    /** The chosen school's server, "" before a profile is loaded. */
    public static String getBaseUrl() {
        String url = AppConfigManager.getInstance().config.getH5Url();
        return url == null ? "" : url;
    }
}
