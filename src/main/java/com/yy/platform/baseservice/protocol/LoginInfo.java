/*
 * Decodes a login result from bytes, popping its fields in declared order after the base
 * Unmarshaller receives the buffer; strings are read as UTF-8.
 */
package com.yy.platform.baseservice.protocol;

import com.yy.platform.baseservice.marshal.Uint32;
import com.yy.platform.baseservice.marshal.Unmarshaller;

public class LoginInfo extends Unmarshaller {
    public long userId;
    public long serverTime;
    public long sessionId;
    public long flags;
    public String token;
    public String secret;
    public String host;
    public byte[] payload;
    public String signature;

    @Override
    public void unmarshal(byte[] buffer) {
        super.unmarshal(buffer);
        this.userId = this.popLong();
        // serverTime is read as a 32-bit int and converted through Uint32.toLong, unlike the other
        // numeric fields, which are popped as longs.
        this.serverTime = Uint32.toLong(this.popInt());
        this.sessionId = this.popLong();
        this.flags = this.popLong();
        this.token = this.popString("UTF-8");
        this.secret = this.popString("UTF-8");
        this.host = this.popString("UTF-8");
        this.payload = this.popBytes();
        this.signature = this.popString("UTF-8");
    }
}
