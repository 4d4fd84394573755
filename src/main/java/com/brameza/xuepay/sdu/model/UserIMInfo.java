/*
 * Holds an IM id, a password and a membership flag, read from JSON or from a Parcel. Values are
 * stored through PrefUtils under the single fixed key "UserIMInfo", so only one copy is kept at a
 * time.
 */
package com.brameza.xuepay.sdu.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brameza.xuepay.sdu.utils.PrefUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserIMInfo implements Parcelable {

	public String strIMId = "";
	public String strIMPwd = "";
	public boolean isIMUser = false;

	public UserIMInfo(Parcel source) {
		if (source != null) {
			strIMId = source.readString();
			strIMPwd = source.readString();
			// The flag travels as one byte, 1 for true and 0 for false, matching writeToParcel;
			// any non-zero byte reads as true.
			isIMUser = source.readByte() != 0;
		}
	}

	/**
	 * The JSON keys differ from the field names ("imid", "im_pwd"); absent keys keep the
	 * empty-string and false defaults.
	 */
	public UserIMInfo(JSONObject json) {
		if (json != null) {
			try {
				if (json.has("imid")) {
					strIMId = json.getString("imid");
				}
				if (json.has("im_pwd")) {
					strIMPwd = json.getString("im_pwd");
				}
				if (json.has("isIMUser")) {
					isIMUser = json.getBoolean("isIMUser");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public UserIMInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(strIMId);
		dest.writeString(strIMPwd);
		dest.writeByte((byte) (isIMUser ? 1 : 0));
	}

	public static UserIMInfo load() {
		return new UserIMInfo(PrefUtils.getParcel("UserIMInfo"));
	}

	public void save() {
		Parcel parcel = Parcel.obtain();
		this.writeToParcel(parcel, 0);
		PrefUtils.putParcel("UserIMInfo", parcel);
	}

	public static void remove() {
		PrefUtils.remove("UserIMInfo");
	}

	@Override
	public String toString() {
		return "UserIMInfo [strIMId=" + strIMId + ", strIMPwd=" + strIMPwd
				+ ", isIMUser=" + isIMUser + "]";
	}
}
