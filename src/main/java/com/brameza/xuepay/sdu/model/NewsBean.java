/*
 * Parses one news list entry from a JSON object with upper-case keys into string fields that are
 * read back through getters. RO, ID, MENUID and PID are read as integers and turned into decimal
 * text, so 42 is stored as "42"; the rest are read as strings. Absent keys leave their field null.
 */
package com.brameza.xuepay.sdu.model;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsBean {
	private String RO;
	private String TITLE;
	private String ETITLE;
	private String ID;
	private String NEWSDETAILSNAME;
	private String PAGENAME;
	private String MENUID;
	private String FBTIME;
	private String NAME;
	private String ENAME;
	private String CONNAME;
	private String PID;
	private String CONNAME2;
	
	public NewsBean() {
	
	}
	
	public NewsBean(JSONObject json) {
		if (json != null) {
			try {
				if(json.has("RO")){
				// getInt also accepts a numeric string such as "42". A non-numeric value throws
				// JSONException, which stops the parse, so this field and every later one stay
				// null.
				RO=""+json.getInt("RO");
				}
				if(json.has("TITLE")){
				TITLE = json.getString("TITLE");
				}
				if(json.has("ETITLE")){
				ETITLE = json.getString("ETITLE");
				}
				if(json.has("ID")){
				ID=""+json.getInt("ID");
				}
				if(json.has("NEWSDETAILSNAME")){
				NEWSDETAILSNAME= json.getString("NEWSDETAILSNAME");
				}
				if(json.has("PAGENAME")){
				PAGENAME = json.getString("PAGENAME");
				}
				if(json.has("MENUID")){
				MENUID =""+ json.getInt("MENUID");
				}
				if(json.has("FBTIME")){
				FBTIME = json.getString("FBTIME");
				}
				if(json.has("NAME")){
				NAME = json.getString("NAME");
				}
				if(json.has("ENAME")){
				ENAME = json.getString("ENAME");
				}
				if(json.has("CONNAME")){
				CONNAME = json.getString("CONNAME");
				}
				if(json.has("PID")){
				PID=""+json.getInt("PID");
				}
				if(json.has("CONNAME2")){
				CONNAME2 = json.getString("CONNAME2");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	

	public String getRO() {
		return RO;
	}

	public String getTITLE() {
		return TITLE;
	}
	
	public String getETITLE() {
		return ETITLE;
	}

	public String getID() {
		return ID;
	}
	

	public String getNEWSDETAILSNAME() {
		return NEWSDETAILSNAME;
	}


	public String getPAGENAME() {
		return PAGENAME;
	}


	public String getMENUID() {
		return MENUID;
	}


	public String getFBTIME() {
		return FBTIME;
	}


	public String getNAME() {
		return NAME;
	}


	public String getENAME() {
		return ENAME;
	}


	public String getCONNAME() {
		return CONNAME;
	}


	public String getPID() {
		return PID;
	}

	public String getCONNAME2() {
		return CONNAME2;
	}

}
