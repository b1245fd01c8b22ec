package com.mm.android.common.utils;

/** Checks a new password and its confirmation, and rates password strength. */
public final class PasswordHelper {
    private static final int PASSWORD_OK = 60000;
    private static final int PASSWORD_DIFFERENT = 60001;
    private static final int PASSWORD_TOO_SHORT = 60002;
    private static final int PASSWORD_TOO_LONG = 60003;
    private static final int MIN_LENGTH = 8;
    private static final int MAX_LENGTH = 32;

    private PasswordHelper() {
    }

    /** {@link #PASSWORD_OK}, or why the pair is refused (different, too short, too long). */
    public static int checkPassword(String password, String confirm) {
        if (!password.equals(confirm)) {
            return PASSWORD_DIFFERENT;
        }
        if (password.length() < MIN_LENGTH) {
            return PASSWORD_TOO_SHORT;
        }
        return password.length() > MAX_LENGTH ? PASSWORD_TOO_LONG : PASSWORD_OK;
    }

    /**
     * 0 for an empty password; otherwise 1 (weak), 2 (medium) or 3 (strong), from how many kinds
     * of character (digits, letters, others) it mixes; shorter than 8 characters is always weak.
     */
    public static int getStrength(String password) {
        if (password.isEmpty()) {
            return 0;
        }
        boolean digit = false;
        boolean letter = false;
        boolean other = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (Character.isDigit(c)) {
                digit = true;
            } else if (Character.isLetter(c)) {
                letter = true;
            } else {
                other = true;
            }
        }
        int kinds = (digit ? 1 : 0) + (letter ? 1 : 0) + (other ? 1 : 0);
        return password.length() < MIN_LENGTH ? 1 : kinds;
    }
}
