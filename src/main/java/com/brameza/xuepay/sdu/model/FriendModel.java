/*
 * Model for one friend, read from a JSON item; missing keys fall back to optX defaults.
 */
package com.brameza.xuepay.sdu.model;

import org.json.JSONObject;

/**
 * A friend of the logged-in user: id is the friend's student number, code the friend's chat code.
 * JSON keys: id, name, phone, code.
 */
public class FriendModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String phone;
    private String code;

    public FriendModel(JSONObject item) {
        // A missing or non-numeric "id" gives 0, which cannot be told apart from a real 0.
        id = item.optInt("id");
        name = item.optString("name");
        phone = item.optString("phone");
        // A missing "code" gives "".
        code = item.optString("code");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getCode() {
        return code;
    }
}
