/*
 * Model for one home-screen panel: its type and its sort position, ordered by sort through
 * Comparable.
 */
package com.brameza.xuepay.sdu.model;

import org.json.JSONObject;

/**
 * One panel of the home screen: its type ("20001" to "20006") and its place, ascending.
 * JSON keys: paneltype, sort.
 */
public class AppType extends BaseModel implements Comparable<AppType> {
    private static final long serialVersionUID = 1L;

    private String panelType;
    private int sort;

    public AppType(JSONObject item) {
        panelType = item.optString("paneltype");
        // A missing "sort" gives 0, so such panels sort before positive places.
        sort = item.optInt("sort");
    }

    public String getPanelType() {
        return panelType;
    }

    @Override
    public int compareTo(AppType other) {
        // Compares instead of subtracting, so far-apart values cannot overflow. Equal sort values
        // compare as 0, so a stable sort keeps their incoming order.
        return sort < other.sort ? -1 : (sort == other.sort ? 0 : 1);
    }
}
