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

    // The account screens read the fields through getters.
    public String getName() { return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim(); }
    public String getAddress1() { return address1 == null ? "" : address1; }
    public String getAddress2() { return address2 == null ? "" : address2; }
    public String getCity() { return city; }
    public String getState() { return state; }
    public String getCountry() { return country; }
    public String getPhone() { return phone; }
    public String getZipcode() { return zipcode == null ? "" : zipcode; }
    public String getCompany() { return company == null ? "" : company; }
}
