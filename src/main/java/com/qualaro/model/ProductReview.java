package com.qualaro.model;

/**
 * A line shown under the product, such as the delivery promise, and whether it holds.
 */
public class ProductReview {
    private boolean available;
    private String message;

    public boolean isAvailable() { return available; }
    public void setAvailable(boolean available) { this.available = available; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
