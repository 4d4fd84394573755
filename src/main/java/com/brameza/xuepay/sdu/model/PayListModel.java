package com.brameza.xuepay.sdu.model;

import org.json.JSONObject;

public class PayListModel {

    public String name;
    public String sname;
    private String id;

    private String account;
    private String value;
    private String param5;
    public PayListModel(JSONObject json_str) {
        // There is no null check. A null json_str throws NullPointerException inside this try, so
        // every field stays null.
        try {
            if (json_str.has("NAME")) {
                name = json_str.getString("NAME");
            }
            if (json_str.has("SNAME")) {
                sname = json_str.getString("SNAME");
            }
            if (json_str.has("ID")) {
                id = json_str.getString("ID");
            }
            if (json_str.has("ACCOUNT")) {
                account = json_str.getString("ACCOUNT");
            }
            if (json_str.has("VALUE")) {
                value = json_str.getString("VALUE");
            }
            if(json_str.has("PARAM5")){
                param5=json_str.getString("PARAM5");
            }

        } catch (Exception e) {
        }

    }
    /**
     * The barcode URL comes from PARAM5. These getters return "" rather than null, unlike the
     * public name and sname.
     */
    public String getBarcodeUrl(){
        if(param5==null) {
            return  "";
        }
        return param5;
    }
    public String getAccount() {
        if(account==null){
            return  "";
        }
        return account;
    }

    public String getValue() {
        if(value==null){
            return  "";
        }
        return value;
    }
}
