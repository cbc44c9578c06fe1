package com.qualaro.model;

import org.json.JSONObject;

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

    /** The customer from the platform's login answer ({"customer": {...}} or the customer itself). */
    public static void initCurrentUserForLogin(JSONObject json) {
        JSONObject customer = json.optJSONObject("customer") != null ? json.optJSONObject("customer") : json;
        UserSession user = new UserSession();
        user.id = customer.optString("id");
        user.email = customer.optString("email");
        currentUser = user;
    }

    /** The customer the platform registered ({"customer": {id, ...}}), with the fields the register screen filled in. */
    public static void initCurrentUserForRegister(JSONObject json, UserSession user) {
        JSONObject customer = json.optJSONObject("customer") != null ? json.optJSONObject("customer") : json;
        user.id = customer.optString("id");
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

    // The customer's initials and tags (app.account), and the password a registration signed in with.
    public String initial = "";
    public List<String> tags = new ArrayList<>();
    public String password;
}
