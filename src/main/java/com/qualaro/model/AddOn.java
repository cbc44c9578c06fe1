/*
 * Plain holder of one product-page section's settings, keeping its JSON raw; only isShowTitle
 * derives a value.
 */
package com.qualaro.model;

import org.json.JSONArray;
import org.json.JSONObject;

/** A section of the product page set up in the page's widgets (banner, custom paragraphs). */
public class AddOn {
    private JSONObject addOnConfig;
    /**
     * Starts as an empty array, not null, until setDataJSONArray replaces it; addOnConfig has no
     * initializer and starts null.
     */
    private JSONArray dataJSONArray = new JSONArray();
    private int addOnId;
    private JSONObject title = new JSONObject();
    private int sort;
    private boolean show;

    public JSONObject getAddOnConfig() { return addOnConfig; }
    public void setAddOnConfig(JSONObject addOnConfig) { this.addOnConfig = addOnConfig; }
    public JSONArray getDataJSONArray() { return dataJSONArray; }
    public void setDataJSONArray(JSONArray dataJSONArray) { this.dataJSONArray = dataJSONArray; }
    public int getAddOnId() { return addOnId; }
    public void setAddOnId(int addOnId) { this.addOnId = addOnId; }
    public JSONObject getTitle() { return title; }
    public void setTitle(JSONObject title) { this.title = title; }
    public int getSort() { return sort; }
    public void setSort(int sort) { this.sort = sort; }
    public boolean isShow() { return show; }
    public void setShow(boolean show) { this.show = show; }

    /**
     * An explicit "show" in the title wins; without it the heading shows only for a non-empty
     * "name", e.g. {"name":"Offers"} gives true, {} gives false, and a null title gives false.
     */
    public boolean isShowTitle() {
        return title != null && title.optBoolean("show", title.optString("name").length() > 0);
    }
}
