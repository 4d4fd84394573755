/*
 * Builds a contact entry from a JSON object, copying user id, name, nickname, image URL and telnum
 * text into public fields. The constructor leaves sortLetters and strPhoneNumber null; the phone
 * is set through setPhoneNumber.
 */
package com.brameza.xuepay.sdu.model;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class IMUserItem {
    public String imId;
    public String imName;
    public String imNickname;
    public String imageUrl;
    public String sortLetters;
    public String contacttype;

    public String strPhoneNumber;   // 电话号码

    public IMUserItem(JSONObject item) {
        if (item != null) {
            try {
                if (item.has("user_id")) {
                    imId = item.getString("user_id");
                }
                if (item.has("username")) {
                    try {
                        String username=item.getString("username");
                        // username arrives URL-encoded and is decoded as UTF-8, so "Li%20Lei" or
                        // "Li+Lei" becomes "Li Lei". If decoding throws
                        // UnsupportedEncodingException, imName stays null.
                        imName= URLDecoder.decode(username,"utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                if (item.has("nickname")) {
                    imNickname = item.getString("nickname");
                }
                if (item.has("img")) {
                    imageUrl = item.getString("img");
                }
                if (item.has("telnum")) {
                    // The telnum value is stored in contacttype, not in strPhoneNumber.
                    contacttype = item.getString("telnum");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setPhoneNumber(String strPhoneNumber){
        this.strPhoneNumber=strPhoneNumber;
    }


    @Override
    public String toString() {
        return "IMUserItem [imId=" + imId + ", imageUrl=" + imageUrl + ", imName=" + imName
                + ", imNickname=" + imNickname + ", sortLetters=" + sortLetters+", contacttype=" 
                +contacttype+", strPhoneNumber="+strPhoneNumber+"]";
    }
}
