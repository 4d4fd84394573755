/*
 * Holds one school record as plain strings. The record is filled either through the setters or all
 * at once from a JSON object whose key names match the field names. Every value stays a string,
 * including the coordinates and times, so any parsing into numbers or dates is left to callers.
 * The class is Serializable, so instances can go through Java serialization with the public fields
 * as their state. sortLetters is the only field that no JSON key fills and that toString leaves
 * out.
 */
package com.brameza.xuepay.sdu.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectSchoolListInfo implements Serializable{

	/**
	 * Fixed at 1, so Java serialization treats streams written before a field was added or removed
	 * as compatible; fields absent from the stream come back as null.
	 */
	private static final long serialVersionUID = 1L;

	public String schoolId;//  学校ID
	public String schoolName;// 学校名称
	public String storeId;// 商户Id
	public String createTime;//创建时间
	public String updateTime;//修改时间
	public String coordinate;//学校坐标经纬度
	public String schoolPinyin;//学校拼音
	public String createId;//创建人
	public String leftUpLongitude;//  电子围栏 左上经度
	public String leftUpLatitude;//  电子围栏 左上纬度
	public String rightDownLongitude;//电子围栏 右下经度
	public String rightDownLatitude;//电子围栏 右下纬度
	/**
	 * Read from the "upperLimit" key like the others and kept as text, with no range check.
	 */
	public String upperLimit;
	public String uid;//用户编号
	public String state;//状态
	public String schoolSysCode;// 学校编号 
	public String systemBuilt;// 是否集成系统
	public String schoolType;// 学校类型

	public String schoolDescription;// 备注

	/**
	 * No JSON key fills this field; it stays null until setSortLetters assigns it.
	 */
	public String sortLetters;//显示数据拼音的首字母

	/**
	 * Leaves every field null, for building a record through the setters.
	 */
	public SelectSchoolListInfo() {
		super();
	}

	/**
	 * Copies each known key into the field of the same name. A key that is absent leaves its field
	 * null, and a null json leaves the whole object empty.
	 */
	public SelectSchoolListInfo(JSONObject json) {
		super();
		if (json != null) {
			// All reads share one try block, so a JSONException on any key stops the copy there.
			// The fields read before it keep their values and all later ones stay null; for
			// example, a failure on "storeId" leaves createTime through schoolDescription unset.
			try {
				if (json.has("schoolId")) {
					schoolId = json.getString("schoolId");
				}
				if (json.has("schoolName")) {
					schoolName = json.getString("schoolName");
				}
				if (json.has("storeId")) {
					storeId = json.getString("storeId");
				}
				if (json.has("createTime")) {
					createTime = json.getString("createTime");
				}
				if (json.has("updateTime")) {
					updateTime = json.getString("updateTime");
				}
				if (json.has("coordinate")) {
					coordinate = json.getString("coordinate");
				}
				if (json.has("schoolPinyin")) {
					schoolPinyin = json.getString("schoolPinyin");
				}
				if (json.has("createId")) {
					createId = json.getString("createId");
				}
				if (json.has("leftUpLongitude")) {
					leftUpLongitude = json.getString("leftUpLongitude");
				}
				if (json.has("leftUpLatitude")) {
					leftUpLatitude = json.getString("leftUpLatitude");
				}
				if (json.has("rightDownLongitude")) {
					rightDownLongitude = json.getString("rightDownLongitude");
				}
				if (json.has("rightDownLatitude")) {
					rightDownLatitude = json.getString("rightDownLatitude");
				}
				if (json.has("upperLimit")) {
					upperLimit = json.getString("upperLimit");
				}
				if (json.has("uid")) {
					uid = json.getString("uid");
				}
				if (json.has("state")) {
					state = json.getString("state");
				}
				if (json.has("schoolSysCode")) {
					schoolSysCode = json.getString("schoolSysCode");
				}
				if (json.has("systemBuilt")) {
					systemBuilt = json.getString("systemBuilt");
				}
				if (json.has("schoolType")) {
					schoolType = json.getString("schoolType");
				}
				if (json.has("schoolDescription")) {
					schoolDescription = json.getString("schoolDescription");
				}
			} catch (JSONException e) {
				// The error is only printed and the constructor still returns a partly filled
				// object, so callers cannot tell a failed parse from a record with missing keys.
				e.printStackTrace();
			}
		}
	}

	/**
	 * The getters and setters below read and write the same public fields directly, so both ways
	 * of access see the same values.
	 */
	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getCoordinate() {
		return coordinate;
	}

	public void setCoordinate(String coordinate) {
		this.coordinate = coordinate;
	}

	public String getSchoolPinyin() {
		return schoolPinyin;
	}

	public void setSchoolPinyin(String schoolPinyin) {
		this.schoolPinyin = schoolPinyin;
	}

	public String getCreateId() {
		return createId;
	}

	public void setCreateId(String createId) {
		this.createId = createId;
	}

	public String getLeftUpLongitude() {
		return leftUpLongitude;
	}

	public void setLeftUpLongitude(String leftUpLongitude) {
		this.leftUpLongitude = leftUpLongitude;
	}

	public String getLeftUpLatitude() {
		return leftUpLatitude;
	}

	public void setLeftUpLatitude(String leftUpLatitude) {
		this.leftUpLatitude = leftUpLatitude;
	}

	public String getRightDownLongitude() {
		return rightDownLongitude;
	}

	public void setRightDownLongitude(String rightDownLongitude) {
		this.rightDownLongitude = rightDownLongitude;
	}

	public String getRightDownLatitude() {
		return rightDownLatitude;
	}

	public void setRightDownLatitude(String rightDownLatitude) {
		this.rightDownLatitude = rightDownLatitude;
	}

	public String getUpperLimit() {
		return upperLimit;
	}

	public void setUpperLimit(String upperLimit) {
		this.upperLimit = upperLimit;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getSchoolSysCode() {
		return schoolSysCode;
	}

	public void setSchoolSysCode(String schoolSysCode) {
		this.schoolSysCode = schoolSysCode;
	}

	public String getSystemBuilt() {
		return systemBuilt;
	}

	public void setSystemBuilt(String systemBuilt) {
		this.systemBuilt = systemBuilt;
	}

	public String getSchoolType() {
		return schoolType;
	}

	public void setSchoolType(String schoolType) {
		this.schoolType = schoolType;
	}

	public String getSchoolDescription() {
		return schoolDescription;
	}

	public void setSchoolDescription(String schoolDescription) {
		this.schoolDescription = schoolDescription;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	@Override
	public String toString() {
		// Lists the JSON-backed fields in declaration order and leaves out sortLetters; null
		// fields print as the text null.
		return "SelectSchoolListInfo [schoolId=" + schoolId + ", schoolName="
				+ schoolName + ", storeId=" + storeId + ", createTime="
				+ createTime + ", updateTime=" + updateTime + ", coordinate="
				+ coordinate + ", schoolPinyin=" + schoolPinyin + ", createId="
				+ createId + ", leftUpLongitude=" + leftUpLongitude
				+ ", leftUpLatitude=" + leftUpLatitude + ", rightDownLongitude="
				+ rightDownLongitude + ", rightDownLatitude="
				+ rightDownLatitude + ", upperLimit=" + upperLimit + ", uid="
				+ uid + ", state=" + state + ", schoolSysCode=" + schoolSysCode
				+ ", systemBuilt=" + systemBuilt + ", schoolType=" + schoolType
				+ ", schoolDescription=" + schoolDescription + "]";
	}


}
