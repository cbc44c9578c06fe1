package com.qualaro.model;

/**
 * Where a notification or a widget leads: a screen name, a target type and value, and a sort.
 */
public class NavigationTarget {
    private String name;
    private String type;
    private String value;
    private String sortparam;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getSortparam() { return sortparam; }
    public void setSortparam(String sortparam) { this.sortparam = sortparam; }
}
