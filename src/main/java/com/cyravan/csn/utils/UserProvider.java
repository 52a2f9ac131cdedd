package com.cyravan.csn.utils;

public class UserProvider {
    private static final String[] USER_NAMES = new String[] { "shared.user1", "shared.user2",
            "shared.user3" };

    public static String[] getUserLogin() {
        // Math.random() is below 1, so the index is always within the array.
        int index = (int) (Math.random() * USER_NAMES.length);
        return new String[] { USER_NAMES[index], "<ACCOUNT_PASSWORD>" };
    }
}
