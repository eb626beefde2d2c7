package com.yy.platform.loginlite.proto;

/**
 * Result of a login request: success, a redirect to another server, or a failure whose
 * description tells why (a wrong SMS code has a number of its own, which the app shows as such).
 */
public enum Errcode {
    SUCCESS(0), NEXT_VER(1), FAILED(2), WRONG_SMS_CODE(11), UNRECOGNIZED(-1);

    private final int number;

    Errcode(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public static Errcode forNumber(int number) {
        for (Errcode e : values()) {
            if (e.number == number) {
                return e;
            }
        }
        return UNRECOGNIZED;
    }
}
