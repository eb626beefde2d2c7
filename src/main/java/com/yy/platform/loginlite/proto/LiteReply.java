/*
 * Subclasses that override writeTo and readField call these versions, so fields 1 and 2 are
 * handled alongside their own fields. getErrcode is defined in each subclass and maps errcode to
 * Errcode or ClientRegisterErr.
 */
package com.yy.platform.loginlite.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/**
 * Base of the login replies: field 1 is the error code, field 2 its description.
 */
public abstract class LiteReply extends LiteMessage {
    int errcode;
    String description = "";

    public String getDescription() {
        return description;
    }

    @Override
    void writeTo(CodedOutputStream out) throws IOException {
        // An errcode of 0 is the default and is not written, so a reply without field 1 decodes as
        // 0, which both enums map to their success constant.
        if (errcode != 0) out.writeEnum(1, errcode);
        if (!description.isEmpty()) out.writeString(2, description);
    }

    @Override
    boolean readField(CodedInputStream in, int tag) throws IOException {
        switch (tag) {
            case 8:
                errcode = in.readEnum();
                return true;
            case 18:
                description = in.readString();
                return true;
            default:
                return false;
        }
    }

    @SuppressWarnings("unchecked")
    public static class ReplyBuilder<T extends LiteReply, B extends ReplyBuilder<T, B>> extends LiteMessage.Builder<T> {
        ReplyBuilder(T message) {
            super(message);
        }

        /**
         * The unchecked cast to B holds only when B is the concrete builder's own class; a null
         * value throws on getNumber().
         */
        public B setErrcode(Errcode value) {
            message.errcode = value.getNumber();
            return (B) this;
        }

        public B setDescription(String value) {
            message.description = value != null ? value : "";
            return (B) this;
        }
    }
}
