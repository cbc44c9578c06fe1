package com.qualaro.model;

/**
 * A banner picture on the product page: what it shows and where a tap leads (type and value).
 */
public class ProductImage {
    private String name;
    private String imageUrl;
    private String type;
    private String value;
    private Double aspectRatio;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public Double getAspectRatio() { return aspectRatio; }
    public void setAspectRatio(Double aspectRatio) { this.aspectRatio = aspectRatio; }
}
