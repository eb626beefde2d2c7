/*
 * A protobuf nano message of four int64 values, which the constructor clears to zero. writeTo and
 * computeSerializedSize must apply the same non-zero tests, because MessageNano sizes its output
 * from the second before the first writes. mergeFrom reads tags until the input ends, setting the
 * four fields from tags 8, 16, 24 and 32 and skipping the rest.
 */
package com.yy.proto.service.lorvenor.ktv.room.timestamp.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * The singer's play positions in a KTV room, sent to the room server.
 */
public final class TimestampReq extends MessageNano {
    // int64 field 1
    public long sid;
    // int64 field 2
    public long songId;
    // int64 field 3
    public long audioTime;
    // int64 field 4
    public long musicTime;

    public TimestampReq() {
        clear();
    }

    public TimestampReq clear() {
        sid = 0L;
        songId = 0L;
        audioTime = 0L;
        musicTime = 0L;
        // -1 marks the serialized size as not yet computed, so the next size query after a clear
        // recomputes it.
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (sid != 0L) output.writeInt64(1, sid);
        if (songId != 0L) output.writeInt64(2, songId);
        if (audioTime != 0L) output.writeInt64(3, audioTime);
        if (musicTime != 0L) output.writeInt64(4, musicTime);
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // Each set field costs one tag byte plus its varint. For example, sid = 1 takes 2 bytes,
        // sid = 300 takes 3, and any negative value takes 11.
        if (sid != 0L) size += CodedOutputByteBufferNano.computeInt64Size(1, sid);
        if (songId != 0L) size += CodedOutputByteBufferNano.computeInt64Size(2, songId);
        if (audioTime != 0L) size += CodedOutputByteBufferNano.computeInt64Size(3, audioTime);
        if (musicTime != 0L) size += CodedOutputByteBufferNano.computeInt64Size(4, musicTime);
        return size;
    }

    @Override
    public TimestampReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                // A tag of 0 means the input has ended.
                case 0:
                    return this;
                case 8:
                    sid = input.readInt64();
                    break;
                case 16:
                    songId = input.readInt64();
                    break;
                case 24:
                    audioTime = input.readInt64();
                    break;
                case 32:
                    musicTime = input.readInt64();
                    break;
                default:
                    // Unknown fields are skipped. A false result, which is given for an end-group
                    // tag, ends this message.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }
}
