package com.qualaro.model;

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
}
