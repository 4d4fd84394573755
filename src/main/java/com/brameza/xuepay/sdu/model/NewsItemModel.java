/*
 * Reads one news category entry from a JSON object with mixed-case keys. Absent keys leave their
 * field null, and any exception is swallowed, leaving the failing field and all later ones null.
 */
package com.brameza.xuepay.sdu.model;

import org.json.JSONObject;

public class NewsItemModel {
	
	public String name;
	public String ename;
	public String url;
	private String id;
	
	public NewsItemModel(JSONObject item) {
		if (item != null) {
			try {
				if (item.has("ID")) {
					id = item.getString("ID");
				}
				if (item.has("Name")) {
					name = item.getString("Name");
				}
				if (item.has("EName")) {
					ename = item.getString("EName");
				}
				if (item.has("Url")) {
					url = item.getString("Url");
				}
			} catch (Exception e) {
			}
		}
	}

	
}
