package com.yy.platform.loginlite;

/**
 * The server the login has to be repeated on.
 */
public class RedirectInfo {
    public String redirectHost;
    public int redirectPort;
    public int redirectFlag;
}
