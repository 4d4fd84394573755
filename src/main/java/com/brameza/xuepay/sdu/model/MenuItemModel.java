/*
 * Parses one menu entry from JSON into display names, a menu id, active and inactive URLs, a
 * target URL and an enable flag. Every key is required: a missing or mistyped one throws
 * JSONException, which is printed and leaves that field and all later ones at their defaults, the
 * empty string or 0.
 */
package com.brameza.xuepay.sdu.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuItemModel {


    private String strName="";
    private String menuId="";
    private String strEName="";
    private String strActiveUrl="";
    private String strInactiveUrl="";
    private String strUrl="";
    private int isEnabled=0;


    public MenuItemModel() {

    }

    public MenuItemModel(JSONObject item) {
        if (item != null) {
            try {
                // modularId holds "name;ename"
                String modularId=item.getString("modularId");
                // Text before the first ';' is the name and text after it is the ename, so
                // "Mail;Post" gives Mail and Post.
                strName = modularId.substring(0, modularId.indexOf(";"));
                strEName= modularId.substring(modularId.indexOf(";")+1);
                menuId = item.getString("menuId");
                strActiveUrl = item.getString("reserve2");
                strInactiveUrl = item.getString("reserve1");
                strUrl = item.getString("url");
                isEnabled = item.getInt("isEnable");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getName() {
            return strName;
    }

    public String getMenuId() {
        return  menuId;
    }

    public String getEName() {
        return  strEName;
    }

    public String getActiveUrl() {
        return  strActiveUrl;
    }

    public String getInActiveUrl() {
        return strInactiveUrl;
    }


    public String getUrl() {
        return strUrl;
    }
    public boolean isEnabled() {
        // Returns true only when isEnable was 0; a value of 1 gives false. The field defaults to
        // 0, so an entry whose isEnable was never read also reports true.
        if(isEnabled==0)
            return true;
        else
            return  false;

    }

}
