// Stand-in for Intercom's Registration (support service, none here): the user id and attributes of a user to register.
package io.intercom.android.sdk.identity;

import io.intercom.android.sdk.UserAttributes;

public class Registration {
    private String userId;
    private UserAttributes attributes;

    public static Registration create() {
        return new Registration();
    }

    public Registration withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Registration withUserAttributes(UserAttributes attributes) {
        this.attributes = attributes;
        return this;
    }

    @Override
    public String toString() {
        return "Registration{userId=" + userId + ", attributes=" + attributes + "}";
    }
}
