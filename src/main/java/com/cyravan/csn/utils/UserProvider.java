package com.cyravan.csn.utils;

public class UserProvider {
    private static final String[] USER_NAMES = new String[] { "shared.user1", "shared.user2",
            "shared.user3" };

    public static String[] getUserLogin() {
        // Math.random() is below 1, so the index is 0, 1 or 2. The literal 3 must match the array
        // length.
        int index = (int) (Math.random() * 3);
        return new String[] { USER_NAMES[index], "<ACCOUNT_PASSWORD>" };
    }
}
