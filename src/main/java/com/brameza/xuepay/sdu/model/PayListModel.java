/*
 * Parses one payment option from JSON into name, short name, id, account, value and a barcode URL.
 * Present keys are copied and any exception is swallowed, so a failing key leaves itself and all
 * later fields null.
 */
package com.brameza.xuepay.sdu.model;

import org.json.JSONObject;

public class PayListModel {

    public String name;
    public String sname;
    private String id;

    private String account;
    private String value;
    private String param5;
    public PayListModel(JSONObject json) {
        // There is no null check. A null json throws NullPointerException inside this try, so
        // every field stays null.
        try {
            if (json.has("NAME")) {
                name = json.getString("NAME");
            }
            if (json.has("SNAME")) {
                sname = json.getString("SNAME");
            }
            if (json.has("ID")) {
                id = json.getString("ID");
            }
            if (json.has("ACCOUNT")) {
                account = json.getString("ACCOUNT");
            }
            if (json.has("VALUE")) {
                value = json.getString("VALUE");
            }
            if(json.has("PARAM5")){
                param5=json.getString("PARAM5");
            }

        } catch (Exception e) {
        }

    }
    /**
     * Returns the PARAM5 value as the barcode URL. This getter and the two below turn null into
     * the empty string, so callers never get null from them.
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
