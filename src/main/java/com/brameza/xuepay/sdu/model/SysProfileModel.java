/*
 * Carries a versionCode and versionUrl plus school and service details, built from a JSON object
 * or restored from a Parcel. save writes the ten strings with writeToParcel and hands the parcel
 * to PrefUtils under a key made from the class name and an app id. load reads the parcel back
 * through the Parcel constructor, so both sides must keep the same field order.
 */
package com.brameza.xuepay.sdu.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brameza.xuepay.sdu.utils.PrefUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SysProfileModel implements Parcelable {

	private String strId;
	private String schoolId;
	private String serviceType;
	private String description;
	private String versionCode;
	private String versionUrl;
	private String createTime;
	private String createUser;
	private String isEnable;
	private String versionInfo;
	

	/**
	 * Reads the ten strings in exactly the order writeToParcel writes them; a null source leaves
	 * every field null.
	 */
	public SysProfileModel(Parcel source) {
		if (source != null) {
			strId = source.readString();
			schoolId = source.readString();
			serviceType = source.readString();
			description = source.readString();
			versionCode = source.readString();
			versionUrl = source.readString();
			createTime = source.readString();
			createUser = source.readString();
			isEnable = source.readString();
			versionInfo = source.readString();
		}
	}

	public SysProfileModel(JSONObject json) {
		if (json != null) {
			try {
				// The id arrives as a JSON int and is stored as its decimal text, e.g. 42 becomes
				// "42". Because this is the first read, a non-integer id ends the try block before
				// any other field is set.
				if (json.has("id")) {
					strId = "" + json.getInt("id");
				}
				if (json.has("schoolId")) {
					schoolId = json.getString("schoolId");
				}
				if (json.has("serviceType")) {
					serviceType = json.getString("serviceType");
				}
				if (json.has("description")) {
					description = json.getString("description");
				}
				if (json.has("versionCode")) {
					versionCode = json.getString("versionCode");
				}
				if (json.has("versionUrl")) {
					versionUrl = json.getString("versionUrl");
				}
				if (json.has("createTime")) {
					createTime = json.getString("createTime");
				}
				if (json.has("createUser")) {
					createUser = json.getString("createUser");
				}
				if (json.has("isEnable")) {
					isEnable = json.getString("isEnable");
				}
				if (json.has("versionInfo")) {
					versionInfo = json.getString("versionInfo");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Joins the two fields as a query string, e.g. versionUrl "u" and versionCode "7" give
	 * "u?versionCode=7"; an unset field appears as the text null.
	 */
	public String getVersionCheckUrl() {
		return versionUrl + "?versionCode=" + versionCode;
	}
	public String getVersion() {
		return versionCode == null ? "" : versionCode;
	}	public String getSchoolId() {
		return schoolId == null ? "" : schoolId;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(strId);
		dest.writeString(schoolId);
		dest.writeString(serviceType);
		dest.writeString(description);
		dest.writeString(versionCode);
		dest.writeString(versionUrl);
		dest.writeString(createTime);
		dest.writeString(createUser);
		dest.writeString(isEnable);
		dest.writeString(versionInfo);
	}

	public final static Parcelable.Creator<SysProfileModel> CREATOR = new Parcelable.Creator<SysProfileModel>() {
		public SysProfileModel createFromParcel(Parcel source) {
			return new SysProfileModel(source);
		}
		public SysProfileModel[] newArray(int size) {
			return new SysProfileModel[size];
		}
	};

	/**
	 * The key is "SysProfileModel" followed by appId, so each app id has its own stored copy and
	 * save must be given the same appId.
	 */
	public static SysProfileModel load(String appId) {
		return new SysProfileModel(PrefUtils.getParcel("SysProfileModel"+appId));
	}



	public void save(String appId) {
		Parcel parcel = Parcel.obtain();
		this.writeToParcel(parcel, 0);
		PrefUtils.putParcel("SysProfileModel"+appId, parcel);
	}

}
