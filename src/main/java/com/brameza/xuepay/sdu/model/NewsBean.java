package com.brameza.xuepay.sdu.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike HomeContentInfo, this reads RO, ID, MENUID and PID as numbers and keeps them as their
 * decimal text.
 */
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
	
	public NewsBean(JSONObject json_str) {
		if (json_str != null) {
			try {
				if(json_str.has("RO")){
				// getInt accepts a number or a numeric string and truncates, so 12, "12" and 12.9
				// all give "12". A non-numeric value throws JSONException, which ends parsing and
				// leaves later fields null.
				RO=""+json_str.getInt("RO");
				}
				if(json_str.has("TITLE")){
				TITLE = json_str.getString("TITLE");
				}
				if(json_str.has("ETITLE")){
				ETITLE = json_str.getString("ETITLE");
				}
				if(json_str.has("ID")){
				ID=""+json_str.getInt("ID");
				}
				if(json_str.has("NEWSDETAILSNAME")){
				NEWSDETAILSNAME= json_str.getString("NEWSDETAILSNAME");
				}
				if(json_str.has("PAGENAME")){
				PAGENAME = json_str.getString("PAGENAME");
				}
				if(json_str.has("MENUID")){
				MENUID =""+ json_str.getInt("MENUID");
				}
				if(json_str.has("FBTIME")){
				FBTIME = json_str.getString("FBTIME");
				}
				if(json_str.has("NAME")){
				NAME = json_str.getString("NAME");
				}
				if(json_str.has("ENAME")){
				ENAME = json_str.getString("ENAME");
				}
				if(json_str.has("CONNAME")){
				CONNAME = json_str.getString("CONNAME");
				}
				if(json_str.has("PID")){
				PID=""+json_str.getInt("PID");
				}
				if(json_str.has("CONNAME2")){
				CONNAME2 = json_str.getString("CONNAME2");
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
