/*
 * Reads a reply that has no fields by skipping every field until the input ends or an end-group
 * tag arrives. Setting cachedSize to -1 marks its size as not yet computed, just as clear does for
 * a message with fields.
 */
package com.yy.proto.service.lorvenor.ktv.room.timestamp.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * The room server's acknowledgement of a TimestampReq; it carries no fields.
 */
public final class TimestampRsp extends MessageNano {

    public TimestampRsp() {
        cachedSize = -1;
    }

    @Override
    public TimestampRsp mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0 || !WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }
}
