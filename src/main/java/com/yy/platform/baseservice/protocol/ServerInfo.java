/*
 * Decodes a server reply of request id, result code and UTF-8 message, popped in that order after
 * the base Unmarshaller takes the buffer.
 */
package com.yy.platform.baseservice.protocol;

import com.yy.platform.baseservice.marshal.Unmarshaller;

public class ServerInfo extends Unmarshaller {

    public long requestId;
    public int resultCode;
    public String message;

    @Override
    public void unmarshal(byte[] buffer){
        super.unmarshal(buffer);
        this.requestId = this.popLong();
        this.resultCode = this.popInt();
        this.message = this.popString("UTF-8");
    }

}
