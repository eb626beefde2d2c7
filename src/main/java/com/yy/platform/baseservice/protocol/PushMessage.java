/*
 * Decodes a push notification from bytes by popping fields in sequence after the base Unmarshaller
 * takes the buffer; the pop order, not the declaration order, defines the layout.
 */
package com.yy.platform.baseservice.protocol;

import com.yy.platform.baseservice.marshal.Unmarshaller;

public class PushMessage extends Unmarshaller {
    public String title;
    public long startTime;
    public String body;
    public String icon;
    public int kind;
    public long expireAt;
    public String action;
    public String tag;
    public int priority;
    public int badge;
    public boolean silent;
    public String extra;

    public PushMessage() {
        this.silent = false;
    }

    @Override
    public void unmarshal(byte[] buffer){
        super.unmarshal(buffer);
        this.title = this.popString("UTF-8");
        this.startTime = this.popLong();
        this.body = this.popString("UTF-8");
        this.icon = this.popString("UTF-8");
        this.kind = this.popInt();
        this.expireAt = this.popLong();
        this.action = this.popString("UTF-8");
        // In the data extra comes before tag, although the fields are declared the other way
        // round; swapping these two pops would exchange the two strings.
        this.extra = this.popString("UTF-8");
        this.tag = this.popString("UTF-8");
        this.priority = this.popInt();
        this.badge = this.popInt();
        this.silent = this.popBool();
    }

}
