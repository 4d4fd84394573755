/*
 * Holds an id and a verify code read from JSON or a Parcel. save stores them through PrefUtils
 * under the fixed key "UserVerifyCode", load restores them and remove clears them.
 */
package com.brameza.xuepay.sdu.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brameza.xuepay.sdu.utils.PrefUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserVerifyCode implements Parcelable{

	private String id="";
	public String code="";

	public UserVerifyCode(Parcel source) {
		if (source != null) {
			// Reads id then code, the order in which writeToParcel writes them.
			id = source.readString();
			code = source.readString();
		}
	}

	public UserVerifyCode(JSONObject json) {
		if (json != null) {
			try {
				if (json.has("id")) {
					id = json.getString("id");
				}
				// The code comes from the single-letter key "C"; without that key, code stays an
				// empty string.
				if (json.has("C")) {
					code = json.getString("C");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public String getVerifyCode() {
		return code;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(code);
	}

	public void save() {
		Parcel parcel = Parcel.obtain();
		this.writeToParcel(parcel, 0);
		PrefUtils.putParcel("UserVerifyCode", parcel);
	}

	public static UserVerifyCode load() {
		return new UserVerifyCode(PrefUtils.getParcel("UserVerifyCode"));
	}

	public static void remove() {
		PrefUtils.remove("UserVerifyCode");
	}
}
