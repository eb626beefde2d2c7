package com.yy.platform.loginlite.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base of the login protocol's messages, in the protobuf wire format through protobuf-lite's
 * coded streams. Fields left at their default are not written.
 */
public abstract class LiteMessage {

    abstract void writeTo(CodedOutputStream out) throws IOException;

    /**
     * Reads the field of the given tag; false when the tag is none of this message's.
     */
    abstract boolean readField(CodedInputStream in, int tag) throws IOException;

    public byte[] toByteArray() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            CodedOutputStream out = CodedOutputStream.newInstance(bytes);
            writeTo(out);
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    void mergeFrom(byte[] data) throws IOException {
        CodedInputStream in = CodedInputStream.newInstance(data);
        for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
            if (!readField(in, tag) && !in.skipField(tag)) {
                break;
            }
        }
    }

    public static class Builder<T extends LiteMessage> {
        protected final T message;

        protected Builder(T message) {
            this.message = message;
        }

        public Builder<T> mergeFrom(byte[] data) throws InvalidProtocolBufferException {
            try {
                message.mergeFrom(data != null ? data : new byte[0]);
            } catch (InvalidProtocolBufferException e) {
                throw e;
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e);
            }
            return this;
        }

        public T build() {
            return message;
        }
    }
}
