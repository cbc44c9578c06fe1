/*
 * Carries an order in one of two roles: the order the customer is placing, with its items,
 * shipping address, note, attributes and checkout ids, or a past order with its number, date,
 * total and status. Most fields are public and also have getters and setters, so direct access and
 * accessors read and write the same state. A live-video reservation keeps its own checkout id and
 * cart url in the blynk fields, apart from checkoutID and shopifyCheckoutURL. Its order id comes
 * from generateBlynkRandomOrderID, which prefixes a random UUID, for example "blynk-" followed by
 * 36 characters.
 */
package com.qualaro.model;

import org.json.JSONObject;

import requests.CustomDeliveryCheckoutData;
import requests.PrivateDeliveryCheckoutRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An order: the one the customer is placing (items, address, checkout), or one of their past
 * orders (number, date, total, status).
 */
public class Order {
    public String orderID;
    public String orderNumber;
    public String orderDate;
    public String orderStatus;
    public String orderStatusTranslateKey;
    public String orderStatusUrl;
    public String checkoutID;
    public String orderDiscountCode;
    /**
     * Starts as an empty string rather than null.
     */
    public String note = "";
    /**
     * A boxed Float that starts at 0; setTotalPrice can still store null, so code that unboxes it
     * must allow for that.
     */
    public Float totalPrice = 0f;
    public boolean storePickup;
    public Address shippingAddress;
    public boolean skipShippingAddress;
    public JSONObject customAttributes;
    /**
     * Order note attributes as text pairs; it starts empty, and a second put with the same key
     * replaces the first value.
     */
    public HashMap<String, String> orderNoteAtrr = new HashMap<>();
    public List<Product> orderedItems = new ArrayList<>();
    /**
     * Reserved lines are kept apart from orderedItems. Product.equals compares productID and
     * reservedId, so contains, indexOf and remove on either list match a line only when both ids
     * match.
     */
    public List<Product> reservedOrderedItems = new ArrayList<>();

    public String getOrderID() { return orderID; }
    public void setOrderID(String orderID) { this.orderID = orderID; }
    public String getOrderNumber() { return orderNumber; }
    public void setOrderNumber(String orderNumber) { this.orderNumber = orderNumber; }
    public String getOrderDate() { return orderDate; }
    public void setOrderDate(String orderDate) { this.orderDate = orderDate; }
    public String getOrderStatus() { return orderStatus; }
    public void setOrderStatus(String orderStatus) { this.orderStatus = orderStatus; }
    public String getOrderStatusTranslateKey() { return orderStatusTranslateKey; }
    public void setOrderStatusTranslateKey(String key) { this.orderStatusTranslateKey = key; }
    public String getOrderStatusUrl() { return orderStatusUrl; }
    public void setOrderStatusUrl(String orderStatusUrl) { this.orderStatusUrl = orderStatusUrl; }
    public Float getTotalPrice() { return totalPrice; }
    public void setTotalPrice(Float totalPrice) { this.totalPrice = totalPrice; }
    public Address getShippingAddress() { return shippingAddress; }
    public void setShippingAddress(Address shippingAddress) { this.shippingAddress = shippingAddress; }
    public List<Product> getOrderedItems() { return orderedItems; }
    public void setOrderedItems(List<Product> orderedItems) { this.orderedItems = orderedItems; }

    // The storefront cart of the order being placed, the delivery chosen for it, and the cart of
    // a live-video reservation (app.checkout).
    public String shopifyCheckoutURL;
    /**
     * Unlike shopifyCheckoutURL, this starts empty rather than null.
     */
    public String shopifyWebCheckoutURL = "";
    public CustomDeliveryCheckoutData customDeliveryCheckoutData;
    public PrivateDeliveryCheckoutRequest privateDeliveryCheckoutRequest;
    /**
     * The reservation's checkout id and cart url are separate from checkoutID and
     * shopifyCheckoutURL, so setting one pair leaves the other unchanged.
     */
    public String blynkCheckoutID;
    public String blynkShopifyCheckoutURL;

    public void setBlynkCheckoutID(String blynkCheckoutID) { this.blynkCheckoutID = blynkCheckoutID; }

    /** Gives a reservation's order its own id before its cart exists. */
    public void generateBlynkRandomOrderID() { orderID = "blynk-" + java.util.UUID.randomUUID(); }
}
