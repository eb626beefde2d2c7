/*
 * Plain holder for a successful login's fields; serverTime is in seconds.
 */
package com.yy.platform.loginlite;

public class LoginResult {
    public long uid;
    public String credit;
    public boolean newUser;
    public String account;
    public long serverTime;
    public String extInfo;
}
