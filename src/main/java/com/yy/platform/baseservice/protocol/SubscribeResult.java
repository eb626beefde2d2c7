/*
 * Decodes a subscription result holding a code and a user profile; fields are popped in declared
 * order after the buffer is handed to the base Unmarshaller, strings as UTF-8.
 */
package com.yy.platform.baseservice.protocol;

import com.yy.platform.baseservice.marshal.Unmarshaller;

public class SubscribeResult extends Unmarshaller {

    public int code;
    public long userUid;
    public String nick;
    public String avatar;
    public String sign;
    public int gender;
    public int age;
    public boolean vip;

    /**
     * Explicitly sets the Java default; unmarshal overwrites vip.
     */
    public SubscribeResult() {
        this.vip = false;
    }

    @Override
    public void unmarshal(byte[] buffer){

        super.unmarshal(buffer);

        this.code = this.popInt();
        this.userUid = this.popLong();
        this.nick = this.popString("UTF-8");
        this.avatar = this.popString("UTF-8");
        this.sign = this.popString("UTF-8");
        this.gender = this.popInt();
        this.age = this.popInt();
        this.vip = this.popBool();

    }

}
