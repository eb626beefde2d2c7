/*
 * Decodes an upload reply by popping fields in declared order after the base Unmarshaller receives
 * the buffer; strings are read as UTF-8.
 */
package com.yy.platform.baseservice.protocol;

import com.yy.platform.baseservice.marshal.Uint32;
import com.yy.platform.baseservice.marshal.Unmarshaller;

public class UploadReply extends Unmarshaller {

    public long sid;
    public long ssid;
    public String nodeName;
    public String region;
    public String zone;
    public byte[] data;
    public String checksum;

    @Override
    public void unmarshal(byte[] buffer){
        super.unmarshal(buffer);
        this.sid = this.popLong();
        // ssid is popped as a 32-bit int and converted through Uint32.toLong, while sid is popped
        // directly as a long.
        this.ssid = Uint32.toLong(this.popInt());
        this.nodeName = this.popString("UTF-8");
        this.region = this.popString("UTF-8");
        this.zone = this.popString("UTF-8");
        this.data = this.popBytes();
        this.checksum = this.popString("UTF-8");
    }
}
