/*
 * Models a user profile that is filled from a JSON object and kept on the device as a Parcel under
 * the fixed key "UserMeInfo". A stored profile can be compared with a fresh copy to decide whether
 * anything changed. The Parcel layout starts with a version tag, and the Parcel constructor reads
 * the remaining fields only when that tag matches, so writeToParcel and the Parcel constructor
 * must keep the same field order. The profile fields start as empty strings except token, which
 * starts as "0" and is reset to "0" whenever it is found empty.
 */
package com.brameza.xuepay.sdu.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brameza.xuepay.sdu.utils.PrefUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户对象
 * 
 */
public class UserMe implements Parcelable {

	/**
	 * Written first by writeToParcel and compared on read; a stored parcel whose tag differs from
	 * this value is skipped, leaving all fields at their defaults.
	 */
	private String strVersion = "1.0";

	private String user_sno = "";
	private String user_name = "";
	private String user_phoneNumber = "";
	private String user_nickname = "";// 用户昵称
	private String univName = "";
	private String department_name = "";
	private String department_code = "";
	private String classname = "";
	private String classcode = "";
	private String userHostelName = "";
	private String gender = "";
	private String idno = "";
	private String user_account = "";
	/**
	 * No JSON key fills this field; it only gets a value from a stored Parcel.
	 */
	private String user_school_id = "";
	private String token = "0";

	/**
	 * Neither read from JSON nor written to the Parcel, so its value is lost across save and load.
	 */
	public String qrcertstatus = "";// 二维码认证状态

	public UserMe(JSONObject json) {
		if (json != null) {
			try {
				if (json.has("user_sno")) {
					user_sno = json.getString("user_sno");
				}
				if (json.has("user_name")) {
					user_name = json.getString("user_name");
				}
				if (json.has("user_phoneNumber")) {
					user_phoneNumber = json.getString("user_phoneNumber");
				}
				if (json.has("user_nickname")) {
					user_nickname = json.getString("user_nickname");
				}
				if (json.has("univName")) {
					univName = json.getString("univName");
				}
				if (json.has("department_name")) {
					department_name = json.getString("department_name");
				}
				if (json.has("department_code")) {
					department_code = json.getString("department_code");
				}
				if (json.has("classname")) {
					classname = json.getString("classname");
				}
				if (json.has("classcode")) {
					classcode = json.getString("classcode");
				}
				if (json.has("userHostelName")) {
					userHostelName = json.getString("userHostelName");
				}
				if (json.has("gender")) {
					gender = json.getString("gender");
				}
				if (json.has("idno")) {
					idno = json.getString("idno");
				}
				// The token is taken from the "sourcetype" key, not from a key named token.
				if (json.has("sourcetype")) {
					token = json.getString("sourcetype");
				}
				if (json.has("user_account")) {
					user_account = json.getString("user_account");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public UserMe(Parcel source) {
		if (source != null) {
			String storedVersion = source.readString();
			// A null or different tag skips all reads, so load returns an object with default
			// fields instead of reading a layout it does not match.
			if (storedVersion != null && storedVersion.equals(strVersion)) {
				user_sno = source.readString();
				user_name = source.readString();
				user_phoneNumber = source.readString();
				user_nickname = source.readString();
				univName = source.readString();
				department_name = source.readString();
				department_code = source.readString();
				classname = source.readString();
				classcode = source.readString();
				userHostelName = source.readString();
				gender = source.readString();
				idno = source.readString();
				user_school_id = source.readString();
				token = source.readString();
				user_account = source.readString();
			}
		}
	}

	/**
	 * This is an overload, not Object.equals, so collections never call it. Besides comparing, it
	 * copies the token of other into this object. Phone number, nickname, class and hostel are not
	 * compared.
	 */
	public boolean equals(UserMe other) {
		// The token is copied before the fields are compared, so it changes even when the result
		// is false.
		if (other != null) {
			updateToken(other.token);
		}
		return other != null && user_sno.equals(other.user_sno)
				&& user_name.equals(other.user_name)
				&& univName.equals(other.univName)
				&& department_name.equals(other.department_name)
				&& department_code.equals(other.department_code)
				&& gender.equals(other.gender) && idno.equals(other.idno)
				&& user_account.equals(other.user_account);
	}

	/**
	 * Returns true when other is null or when any of phone number, nickname, class name, class
	 * code, hostel name or account differ. Apart from account, these are the fields equals does
	 * not compare.
	 */
	public boolean needsUpdate(UserMe other) {
		return other == null || !user_phoneNumber.equals(other.user_phoneNumber)
				|| !user_nickname.equals(other.user_nickname)
				|| !classname.equals(other.classname)
				|| !classcode.equals(other.classcode)
				|| !userHostelName.equals(other.userHostelName)
				|| !user_account.equals(other.user_account);

	}

	public String getUserSno() {
		return user_sno;
	}

	public String getUserName() {
		return user_name;
	}

	public String getUserNickName() {
		return user_nickname;
	}

	public String getUnivName() {
		return univName;
	}

	public String getDepartmentName() {
		return department_name;
	}

	public String getDepartmentCode() {
		return department_code;
	}

	public String getHostelName() {
		return userHostelName;
	}

	public String getGrade() {
		return "";
	}

	public String getGender() {
		return gender;
	}

	public String getPhoneNumber() {
		return user_phoneNumber;
	}

	public String getIdno() {
		return idno;
	}

	public String getUserPassword() {
		return "";
	}

	private void updateToken(String token) {
		this.token = token;
	}

	/**
	 * Persists at once, writing the whole object under "UserMeInfo", not just the account.
	 */
	public void updateAccount(String account) {
		this.user_account = account;
		save();
	}

	/**
	 * Turns an empty token into "0" in the field itself before returning it, so an empty token is
	 * handed out as "0".
	 */
	public String getToken() {
		if (token.equals("")) {
			token = "0";
		}
		return token;
	}

	public String getAccount() {
		return user_account;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(strVersion);
		dest.writeString(user_sno);
		dest.writeString(user_name);
		dest.writeString(user_phoneNumber);
		dest.writeString(user_nickname);
		dest.writeString(univName);
		dest.writeString(department_name);
		dest.writeString(department_code);
		dest.writeString(classname);
		dest.writeString(classcode);
		dest.writeString(userHostelName);
		dest.writeString(gender);
		dest.writeString(idno);
		dest.writeString(user_school_id);
		// Same normalisation as getToken, so an empty token is written as "0".
		if (token.equals("")) {
			token = "0";
		}
		dest.writeString(token);
		dest.writeString(user_account);
	}

	public void save() {
		Parcel parcel = Parcel.obtain();
		this.writeToParcel(parcel, 0);
		PrefUtils.putParcel("UserMeInfo", parcel);
	}

	public static UserMe load() {
		return new UserMe(PrefUtils.getParcel("UserMeInfo"));
	}

	public static void remove() {
		PrefUtils.remove("UserMeInfo");
	}

	@Override
	public String toString() {
		return "UserMe [strVersion=" + strVersion + ", user_sno=" + user_sno
				+ ", user_name=" + user_name + ", user_phoneNumber="
				+ user_phoneNumber + ", user_nickname=" + user_nickname
				+ ", univName=" + univName + ", department_name="
				+ department_name + ", department_code=" + department_code
				+ ", classname=" + classname + ", classcode=" + classcode
				+ ", userHostelName=" + userHostelName + ", gender=" + gender
				+ ", idno=" + idno + ", user_school_id=" + user_school_id
				+ ", token=" + token + ", user_account=" + user_account + "]";
	}

}
