/*
 * Adds to UserReply's fields an extra-info string, a redirect host, a redirect port and a redirect
 * flag, as fields 6 to 9. newBuilder returns the plain LiteMessage.Builder, so a reply can be
 * decoded with mergeFrom and build but cannot be filled in field by field.
 */
package com.yy.platform.loginlite.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/**
 * Reply to a password login: the user, or a redirect.
 */
public final class PasswordLoginResponse extends UserReply {
    private String extInfo = "";
    private String redirectHost = "";
    private int redirectPort;
    private int redirectFlag;

    public Errcode getErrcode() {
        return Errcode.forNumber(errcode);
    }

    public String getExtInfo() {
        return extInfo;
    }

    public String getRedirectHost() {
        return redirectHost;
    }

    public int getRedirectPort() {
        return redirectPort;
    }

    public int getRedirectFlag() {
        return redirectFlag;
    }

    @Override
    void writeTo(CodedOutputStream out) throws IOException {
        // These field numbers differ from CreditLoginResponse, where extra info is field 5; each
        // message keeps its own numbering.
        super.writeTo(out);
        if (!extInfo.isEmpty()) out.writeString(6, extInfo);
        if (!redirectHost.isEmpty()) out.writeString(7, redirectHost);
        if (redirectPort != 0) out.writeInt32(8, redirectPort);
        if (redirectFlag != 0) out.writeInt32(9, redirectFlag);
    }

    @Override
    boolean readField(CodedInputStream in, int tag) throws IOException {
        switch (tag) {
            case 50:
                extInfo = in.readString();
                return true;
            case 58:
                redirectHost = in.readString();
                return true;
            // Tags 64 and 72 are fields 8 and 9 as varints, while 50 and 58 are length-delimited
            // strings.
            case 64:
                redirectPort = in.readInt32();
                return true;
            case 72:
                redirectFlag = in.readInt32();
                return true;
            default:
                // Other tags go to the parent reader; if it returns false, mergeFrom skips the
                // field.
                return super.readField(in, tag);
        }
    }

    public static LiteMessage.Builder<PasswordLoginResponse> newBuilder() {
        return new LiteMessage.Builder<PasswordLoginResponse>(new PasswordLoginResponse());
    }
}
