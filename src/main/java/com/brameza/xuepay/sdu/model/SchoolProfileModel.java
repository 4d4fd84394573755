/*
 * Holds one school's app configuration: identifiers, single sign-on and H5 settings, token
 * settings, payment URLs, a page view config and logos. It is built either from a server JSON
 * object or from an Android Parcel. save and load round-trip it through a Parcel stored under the
 * key SchoolProfile via PrefUtils. The Parcel constructor and writeToParcel must handle the same
 * thirty strings in the same order. The parsed ViewConfig is never written itself; each
 * constructor rebuilds it from view_config.
 */
package com.brameza.xuepay.sdu.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brameza.xuepay.sdu.utils.PrefUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolProfileModel implements Parcelable{

    private String id;
    private String school_id;
    private String app_type;
    private  String app_model;
    private String consumer_type;
    private  String school_sso_url;
    private String school_sso_key;
    private String school_sso_model;
    private  String school_h5_url;
    private String school_token_model;
    private String school_token;
    private String school_token_timeout;
    private String pay_model;
    private String payurl;
    private String paymobileurl;
    private String paybaseurl;
    private String qrcodeurl;
    private String callbackurl;
    private String websocketurl;
    private String pay_code_url;
    private String view_config;//学校页面配置
    /**
     * Parsed form of view_config. The constructors build it, and getViewconfig builds it if it is
     * still null.
     */
    public ViewConfig viewconfig;

    private String create_user;
    private String create_time;
    private String update_time;
    private String update_user;
    private String is_enable;
    private String version;
    private String logo;
    private String splash_logo;

    /**
     * Raw schoolAppList text, stored as read without parsing.
     */
    private String shcool_app_list;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Moving or adding a read
     * without the matching write shifts every later value into the wrong field. A null Parcel
     * leaves every field null, viewconfig included.
     */
    public SchoolProfileModel(Parcel in) {
        if (in != null) {
            school_id = in.readString();
            app_type = in.readString();
            id = in.readString();
            shcool_app_list = in.readString();
            app_model = in.readString();
            consumer_type = in.readString();
            school_sso_url = in.readString();
            school_sso_key = in.readString();
            school_sso_model = in.readString();
            school_h5_url = in.readString();
            school_token_model = in.readString();
            school_token = in.readString();
            school_token_timeout = in.readString();
            pay_model=in.readString();
            qrcodeurl=in.readString();
            paymobileurl=in.readString();
            payurl=in.readString();
            paybaseurl=in.readString();
            callbackurl=in.readString();
            websocketurl=in.readString();
            pay_code_url=in.readString();
            view_config=in.readString();
            // The ViewConfig is built right after view_config is read, because the object itself
            // is not in the Parcel.
            viewconfig =new ViewConfig(view_config);
            create_user=in.readString();
            create_time = in.readString();
            update_time = in.readString();
            update_user = in.readString();
            is_enable = in.readString();
            version=in.readString();
            logo=in.readString();
            splash_logo=in.readString();
        }
    }

    public SchoolProfileModel(JSONObject item) {
        if (item != null) {
            try {
                if(item.has("id")){
                    // id arrives as a number and is kept as decimal text, so 7 becomes "7". A
                    // non-numeric id throws JSONException first, so every field stays null.
                    id = ""+item.getInt("id");
                }
                if (item.has("schoolId")) {
                    school_id = item.getString("schoolId");
                }
                if (item.has("appType")) {
                    app_type = item.getString("appType");
                }
                if (item.has("schoolAppList")) {
                    shcool_app_list = item.getString("schoolAppList");
                }
                if (item.has("appModel")) {
                    app_model = item.getString("appModel");
                }
                if (item.has("consumerType")) {
                    consumer_type = item.getString("consumerType");
                }
                if (item.has("schoolSsoUrl")) {
                    school_sso_url = item.getString("schoolSsoUrl");
                }
                if (item.has("schoolSsoKey")) {
                    school_sso_key = item.getString("schoolSsoKey");
                }
                if (item.has("schoolSsoModel")) {
                    school_sso_model = item.getString("schoolSsoModel");
                }
                if (item.has("schoolH5Url")) {
                    school_h5_url = item.getString("schoolH5Url");
                }
                if (item.has("schoolTokenModel")) {
                    school_token_model = item.getString("schoolTokenModel");
                }
                if (item.has("schoolToken")) {
                    school_token = item.getString("schoolToken");
                }
                // The key is read exactly as spelled here; a reply that uses another spelling
                // leaves school_token_timeout null.
                if (item.has("schoolTokenTomeout")) {
                    school_token_timeout = item.getString("schoolTokenTomeout");
                }
                if (item.has("payModel")) {
                    pay_model = item.getString("payModel");
                }
                if (item.has("payCodeUrl")) {
                    pay_code_url = item.getString("payCodeUrl");
                }
                if (item.has("viewConfig")) {
                    view_config = item.getString("viewConfig");
                }
                 if (item.has("payCodeUrl")) {
                    pay_code_url = item.getString("payCodeUrl");
                }

                // This is built even when viewConfig was absent, in which case it receives null.
                // It is skipped only if an earlier read threw.
                viewconfig =new ViewConfig(view_config);
                if(item.has("createUser")){
                    create_user = item.getString("createUser");
                }
                if(item.has("createTime")){
                    create_time = item.getString("createTime");
                }
                if(item.has("updateTime")){
                    update_time = item.getString("updateTime");
                }
                if(item.has("updateUser")){
                    update_user = item.getString("updateUser");
                }
                if(item.has("isEnable")){
                    is_enable = item.getString("isEnable");
                }
                if(item.has("version")){
                    version = item.getString("version");
                }
                if(item.has("logo")){
                    logo = item.getString("logo");
                }
                // The splash logo value comes from the generic reserve4 key.
                if (item.has("reserve4")) {
                    splash_logo = item.getString("reserve4");
                }
                // payUrl holds a nested JSON object with the payment URLs
                if(item.has("payUrl")){
                    String payUrlText=item.getString("payUrl");
                    // payUrl is JSON text rather than an object, so it is trimmed and parsed
                    // again; each of its six keys is optional. Malformed text throws
                    // JSONException, which keeps the fields read before it and leaves the payment
                    // URLs null.
                    JSONObject payUrls = new JSONObject(payUrlText.trim());
                    if (payUrls.has("qrcodeurl")) {
                        qrcodeurl = payUrls.getString("qrcodeurl");
                    }
                    if (payUrls.has("paymobileurl")) {
                        paymobileurl = payUrls.getString("paymobileurl");
                    }
                    if (payUrls.has("payurl")) {
                        payurl = payUrls.getString("payurl");
                    }
                    if (payUrls.has("paybaseurl")) {
                        paybaseurl = payUrls.getString("paybaseurl");
                    }
                    if (payUrls.has("callbackurl")) {
                        callbackurl = payUrls.getString("callbackurl");
                    }
                    if (payUrls.has("websocketurl")) {
                        websocketurl = payUrls.getString("websocketurl");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getLogo(){
        return logo;
    }

    /**
     * getSchoolId and getSsoUrl turn null into the empty string; the other getters may return
     * null.
     */
    public String getSchoolId( ) {  if(school_id==null){  return "";} return school_id; }
    public String getSsoUrl() {
        if( school_sso_url==null){  return "";} return school_sso_url;
    }
    public String getH5Url() {
        return school_h5_url;
    }
    public String getPayBaseUrl() {
        return paybaseurl;
    }
    public String getPayUrl() {
        return payurl;
    }
    public String getPayCodeUrl() { return pay_code_url; }
    public String getPayMobileUrl() { return paymobileurl; }
    public String getWebsocketUrl() { return websocketurl; }
    public String getSplashLogo() { return splash_logo; }
    public ViewConfig getViewconfig() {
        // Covers a profile whose constructor stopped before building viewconfig or received a null
        // Parcel, so callers always get a ViewConfig.
        if(viewconfig==null)
            viewconfig=new ViewConfig(null);
        return viewconfig;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the Parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(school_id);
        dest.writeString(app_type);
        dest.writeString(id);
        dest.writeString(shcool_app_list);
        dest.writeString(app_model);
        dest.writeString(consumer_type);
        dest.writeString(school_sso_url);
        dest.writeString(school_sso_key);
        dest.writeString(school_sso_model);
        dest.writeString(school_h5_url);
        dest.writeString(school_token_model);
        dest.writeString(school_token);
        dest.writeString(school_token_timeout);
        dest.writeString(pay_model);
        dest.writeString(qrcodeurl);
        dest.writeString(paymobileurl);
        dest.writeString(payurl);
        dest.writeString(paybaseurl);
        dest.writeString(callbackurl);
        dest.writeString(websocketurl);
        dest.writeString(pay_code_url);
        dest.writeString(view_config);
        dest.writeString(create_user);
        dest.writeString(create_time);
        dest.writeString(update_time);
        dest.writeString(update_user);
        dest.writeString(is_enable);
        dest.writeString(version);
        dest.writeString(logo);
        dest.writeString(splash_logo);
    }

    /**
     * Lets Android rebuild a profile from a Parcel through the Parcel constructor.
     */
    public static final Creator<SchoolProfileModel> CREATOR = new Creator<SchoolProfileModel>() {
        @Override
        public SchoolProfileModel createFromParcel(Parcel source) {
            return new SchoolProfileModel(source);
        }

        @Override
        public SchoolProfileModel[] newArray(int size) {
            return new SchoolProfileModel[size];
        }
    };

    /**
     * Writes the profile into a fresh Parcel and hands it to PrefUtils under SchoolProfile; load
     * reads the same key back.
     */
    public void save() {
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        PrefUtils.putParcel("SchoolProfile",parcel);
    }

    /**
     * Builds a profile from whatever PrefUtils returns for SchoolProfile. A null result gives a
     * profile with every field null, and getViewconfig still returns a non-null ViewConfig.
     */
    public static SchoolProfileModel load() {
        return new SchoolProfileModel(PrefUtils.getParcel("SchoolProfile"));
    }
}
