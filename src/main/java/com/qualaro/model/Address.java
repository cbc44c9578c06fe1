package com.qualaro.model;

/**
 * A customer's postal address as the app keeps it.
 */
public class Address {
    public String addressID;
    public String firstName;
    public String lastName;
    public String address1;
    public String address2;
    public String city;
    public String company;
    public String state;
    public String country;
    public String countryCode;
    public String zipcode;
    public String phone;

    public void setPhone(String phone) { this.phone = phone; }

    // The customer the address belongs to (app.checkout.AddressMapper).
    public String email;
}
