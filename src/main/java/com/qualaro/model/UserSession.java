package com.qualaro.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in customer.
 */
public class UserSession {
    private static UserSession currentUser;

    public String id;
    public String email;

    public static UserSession getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(UserSession user) {
        currentUser = user;
    }

    // The rest of the customer's account, and sign-out (app.helpers.AppUtils and the account screens).
    public String accessToken;
    public String name;
    public String firstName;
    public String lastName;
    public String phoneNumber;
    public Address defaultAddress;
    public List<Address> addressList = new ArrayList<>();

    public static void logoutUser() {
        currentUser = null;
    }
}
