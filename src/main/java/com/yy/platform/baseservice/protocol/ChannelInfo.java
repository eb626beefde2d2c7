/*
 * Decodes a channel description from a byte buffer: after the base Unmarshaller takes the buffer,
 * each field is popped in turn, so the pop order below is the data layout and must match the
 * sender field for field. Strings are decoded as UTF-8.
 */
package com.yy.platform.baseservice.protocol;

import com.yy.platform.baseservice.marshal.Unmarshaller;

public class ChannelInfo extends Unmarshaller {

    public int appId;
    public int protocol;
    public String appKey;
    public int platform;
    public String osVersion;
    public String deviceId;
    public boolean compressed;
    public int retryCount;
    public int timeoutMs;

    public ChannelInfo() {
        this.compressed = false;
    }

    @Override
    public void unmarshal(byte[] buffer){
        super.unmarshal(buffer);
        this.appId = this.popInt();
        this.protocol = this.popInt();
        this.appKey = this.popString("UTF-8");
        this.platform = this.popInt();
        this.osVersion = this.popString("UTF-8");
        this.deviceId = this.popString("UTF-8");
        this.compressed = this.popBool();
        this.retryCount = this.popInt();
        this.timeoutMs = this.popInt();
    }
}
