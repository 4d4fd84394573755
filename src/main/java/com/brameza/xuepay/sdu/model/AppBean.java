/*
 * Model for one app entry on the home screen, built either from a server JSON item or locally with
 * a drawable id. The JSON constructor fills every field with optX defaults, so missing keys leave
 * empty strings, "0" or 0 and never throw. The local constructor sets only the image and the two
 * names and leaves the rest at their defaults.
 */
package com.brameza.xuepay.sdu.model;

import org.json.JSONObject;

/**
 * One app of the home screen (the grid and the top row). Built from the school's app list, or
 * locally for the "All" entry, which carries a drawable id instead of a server item.
 * JSON keys: appname, eappname, icon, url, systype, param1, param, istitle, titlecolor, group_id,
 * isEnable (0 is enabled, as for the menu items).
 */
public class AppBean extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String imageUrl = "";
    /**
     * Stays 0 for server items; only the local constructor sets a drawable id.
     */
    private int imageUrlId = 0;
    private String appname = "";
    private String eAppname = "";
    private String url = "";
    /**
     * Kept as "0" for local entries, and also the fallback when the JSON has no "systype".
     */
    private String systype = "0";
    private String param1 = "";
    /**
     * Has no initializer, so it stays null for entries built by the local constructor.
     */
    private String beanOpenParam;
    private String isTitle = "";
    private String titleColor = "";
    private String groupId = "";
    private int isEnable = 0;

    public AppBean(String imageUrl, int imageUrlId, String appname, String eAppname) {
        this.imageUrl = imageUrl;
        this.imageUrlId = imageUrlId;
        this.appname = appname;
        this.eAppname = eAppname;
    }

    public AppBean(JSONObject item) {
        imageUrl = item.optString("icon");
        appname = item.optString("appname");
        eAppname = item.optString("eappname");
        url = item.optString("url");
        systype = item.optString("systype", "0");
        param1 = item.optString("param1");
        // Null when the app has no post body: the bean app page then loads param1 directly.
        beanOpenParam = item.isNull("param") ? null : item.optString("param");
        isTitle = item.optString("istitle");
        titleColor = item.optString("titlecolor");
        groupId = item.optString("group_id");
        // A missing "isEnable" gives 0, so the app counts as enabled unless the server says
        // otherwise.
        isEnable = item.optInt("isEnable", 0);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getImageUrlId() {
        return imageUrlId;
    }

    public String getAppname() {
        return appname;
    }

    public String getEAppname() {
        return eAppname;
    }

    public String getUrl() {
        return url;
    }

    public String getSystype() {
        return systype;
    }

    public String getParam1() {
        return param1;
    }

    public String getBeanOpenParam() {
        return beanOpenParam;
    }

    public String getIsTitle() {
        return isTitle;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getGroup_id() {
        return groupId;
    }

    public boolean IsEnable() {
        // Only 0 means enabled; any other number, including 1 or -1, disables the app.
        return isEnable == 0;
    }
}
