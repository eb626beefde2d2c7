/*
 * Turns a registration reply's numeric code into a constant. Only 0 has a name, so forNumber(5)
 * returns UNRECOGNIZED and getNumber() then gives -1, not 5.
 */
package com.yy.platform.loginlite.proto;

/**
 * Result of a registration or phone binding request.
 */
public enum ClientRegisterErr {
    CSUCCESS(0), UNRECOGNIZED(-1);

    private final int number;

    ClientRegisterErr(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public static ClientRegisterErr forNumber(int number) {
        for (ClientRegisterErr e : values()) {
            if (e.number == number) {
                return e;
            }
        }
        return UNRECOGNIZED;
    }
}
