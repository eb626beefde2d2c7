/*
 * Decodes client configuration from bytes by popping fields in a fixed sequence after handing the
 * buffer to the Unmarshaller base; reordering any pop call shifts every later field. Strings are
 * read as UTF-8.
 */
package com.yy.platform.baseservice.protocol;

import com.yy.platform.baseservice.marshal.Unmarshaller;

public class ClientConfig extends Unmarshaller {

    public String name;
    public int level;
    public int mode;
    public int count;
    public int status;
    public int channelType;
    public int group;
    public String url;
    public String ip;
    public boolean debug;
    public int port;
    public long timestamp;

    /**
     * Java already defaults the boolean to false; unmarshal overwrites it, so this only matters
     * for an instance that is never decoded.
     */
    public ClientConfig() {
        this.debug = false;
    }

    @Override
    public void unmarshal(byte[] buffer){
        super.unmarshal(buffer);
        this.name = this.popString("UTF-8");
        this.level = this.popInt();
        this.mode = this.popInt();
        this.count = this.popInt();
        this.status = this.popInt();
        this.channelType = this.popInt();
        this.group = this.popInt();
        this.url = this.popString("UTF-8");
        this.ip = this.popString("UTF-8");
        this.debug = this.popBool();
        this.port = this.popInt();
        this.timestamp = this.popLong();
    }

}
