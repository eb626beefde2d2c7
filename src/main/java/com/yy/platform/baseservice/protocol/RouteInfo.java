/*
 * Decodes a route record from bytes; offset is popped second, between topic and region, so the
 * data order differs from the field declaration order.
 */
package com.yy.platform.baseservice.protocol;

import com.yy.platform.baseservice.marshal.Unmarshaller;

public class RouteInfo extends Unmarshaller {

    public String topic;
    public String region;
    public String version;
    public long offset;

    @Override
    public void unmarshal(byte[] buffer){
        super.unmarshal(buffer);
        this.topic = this.popString("UTF-8");
        this.offset = this.popLong();
        this.region = this.popString("UTF-8");
        this.version = this.popString("UTF-8");
    }

}
