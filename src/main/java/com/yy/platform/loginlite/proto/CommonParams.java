/*
 * Holds the app and device strings that CreditLoginRequest embeds as its field 3, and encodes them
 * as four optional string fields in the protobuf wire format. A value is filled through Builder
 * and written by writeTo. LiteMessage.mergeFrom reads it back by calling readField for each tag.
 * Empty strings are the default and are never written, so after decoding an empty field cannot be
 * told apart from an unset one.
 */
package com.yy.platform.loginlite.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public final class CommonParams extends LiteMessage {
    private String appId = "";
    private String deviceId = "";
    private String appVersion = "";
    private String terminalInfo = "";

    public String getAppId() {
        return appId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getTerminalInfo() {
        return terminalInfo;
    }

    @Override
    void writeTo(CodedOutputStream out) throws IOException {
        // Fields 1 to 4 follow declaration order; for example, appId "a" encodes as bytes 0x0A
        // 0x01 0x61, where tag 10 is field 1 with wire type 2.
        if (!appId.isEmpty()) out.writeString(1, appId);
        if (!deviceId.isEmpty()) out.writeString(2, deviceId);
        if (!appVersion.isEmpty()) out.writeString(3, appVersion);
        if (!terminalInfo.isEmpty()) out.writeString(4, terminalInfo);
    }

    @Override
    boolean readField(CodedInputStream in, int tag) throws IOException {
        // A tag is (field << 3) | wire type, so 10, 18, 26 and 34 are fields 1 to 4 as
        // length-delimited strings; any other tag returns false and mergeFrom skips it.
        switch (tag) {
            case 10:
                appId = in.readString();
                return true;
            case 18:
                deviceId = in.readString();
                return true;
            case 26:
                appVersion = in.readString();
                return true;
            case 34:
                terminalInfo = in.readString();
                return true;
            default:
                return false;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Builder edits the one CommonParams it was created with, and build() returns that same
     * object, so setters called after build() still change it.
     */
    public static final class Builder extends LiteMessage.Builder<CommonParams> {
        Builder() {
            super(new CommonParams());
        }


        public Builder setAppId(String value) {
            // Null becomes an empty string, here and in the other setters, so writeTo's isEmpty
            // checks never meet null and the field is left out.
            message.appId = value != null ? value : "";
            return this;
        }

        public Builder setDeviceId(String value) {
            message.deviceId = value != null ? value : "";
            return this;
        }

        public Builder setAppVersion(String value) {
            message.appVersion = value != null ? value : "";
            return this;
        }

        public Builder setTerminalInfo(String value) {
            message.terminalInfo = value != null ? value : "";
            return this;
        }
    }
}
