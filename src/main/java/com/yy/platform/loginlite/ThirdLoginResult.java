package com.yy.platform.loginlite;

public class ThirdLoginResult {
    public long uid;
    public boolean newUser;
    public String loginToken;
    /**
     * JSON of the third-party user (nickname, avatar).
     */
    public String thirdUser;
    public String channel;
    public int serverTime;
}
