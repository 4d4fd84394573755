/*
 * Parses a JSON string of display settings, such as image and colour values, into public string
 * fields that start as empty strings. The JSON keys use hyphens where the fields use underscores,
 * e.g. "button-color" fills button_color.
 */
package com.brameza.xuepay.sdu.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewConfig {

	public String titlelogo="";// 标题栏图片
	public String title_backgroundcolor="";// 标题栏背景颜色
	public String supermenu_img="";// 导航菜单图片
	public String supermenu_backgroundcolor="";// 导航菜单背景颜色
	public String authenticationcode_img="";// 二维码图片
	public String button_color="";// 按钮颜色
	public String allapp_icon="";// 全部应用图标
	public String allmenuicon="";// 全部应用图标

	public ViewConfig(String jsonviewconfig) {
		super();
		if (jsonviewconfig != null) {
			try {
				// Parsing happens inside the try, so malformed text is caught like any other
				// JSONException and every field keeps its empty default. A failure partway through
				// the key reads leaves only the later fields empty.
				JSONObject json = new JSONObject(jsonviewconfig);
				if (json.has("titlelogo")) {
					titlelogo = json.getString("titlelogo");
				}
				if (json.has("title-backgroundcolor")) {
					title_backgroundcolor = json.getString("title-backgroundcolor");
				}
				if (json.has("supermenu-img")) {
					supermenu_img = json.getString("supermenu-img");
				}
				if (json.has("supermenu-backgroundcolor")) {
					supermenu_backgroundcolor = json.getString("supermenu-backgroundcolor");
				}
				if (json.has("authenticationcode-img")) {
					authenticationcode_img = json.getString("authenticationcode-img");
				}
				if (json.has("button-color")) {
					button_color = json.getString("button-color");
				}
				if (json.has("allapp-icon")) {
					allapp_icon = json.getString("allapp-icon");
				}
				// allmenuicon is read like the others but has no getter, so callers use the public
				// field.
				if (json.has("allmenuicon")) {
					allmenuicon = json.getString("allmenuicon");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public String getTitlelogo() {
		return titlelogo;
	}

	public String getTitle_backgroundcolor() {
		return title_backgroundcolor;
	}

	public String getSupermenu_img() {
		return supermenu_img;
	}

	public String getSupermenu_backgroundcolor() {
		return supermenu_backgroundcolor;
	}

	public String getAuthenticationcode_img() {
		return authenticationcode_img;
	}

	public String getButton_color() {
		return button_color;
	}

	public String getAllappIcon() {
		return allapp_icon;
	}

	@Override
	public String toString() {
		// Shows six of the eight fields; allapp_icon and allmenuicon are left out.
		return "ViewConfig [titlelogo=" + titlelogo
				+ ", title_backgroundcolor=" + title_backgroundcolor
				+ ", supermenu_img=" + supermenu_img
				+ ", supermenu_backgroundcolor=" + supermenu_backgroundcolor
				+ ", authenticationcode_img=" + authenticationcode_img
				+ ", button_color=" + button_color + "]";
	}

}
