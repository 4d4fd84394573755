/*
 * Holds one icon entry: an id, a Drawable image, a title and an etitle. Fields are public and also
 * exposed through getters and setters, so both paths read and write the same values, with no
 * checks.
 */
package com.brameza.xuepay.sdu.model;

import android.graphics.drawable.Drawable;

public class IconInfo extends BaseModel {
    private static final long serialVersionUID = 1L;
    public String id;
    public Drawable Icon;
    public String Icon_title;
    public String etitle;
    public IconInfo() {
        super();
    }

    public String getEtitle() {
        return etitle;
    }

    public void setEtitle(String etitle) {
        this.etitle = etitle;
    }

    public Drawable getIcon() {
        return Icon;
    }

    public void setIcon(Drawable icon) {
        Icon = icon;
    }

    public String getIcon_title() {
        return Icon_title;
    }

    public void setIcon_title(String icon_title) {
        Icon_title = icon_title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
