package tv.lorvenor.standin.server;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.yy.platform.baseservice.ServiceTransport;
import com.yy.proto.service.lorvenor.ktv.room.timestamp.nano.TimestampReq;
import com.yy.proto.service.lorvenor.ktv.room.timestamp.nano.TimestampRsp;

import normeria.yy.com.library.packet.MarshalContainer;
import normeria.yy.com.library.packet.Marshallable;
import normeria.yy.com.library.packet.Pack;
import normeria.yy.com.library.packet.PacketDecoder;
import normeria.yy.com.library.packet.PacketEncoder;
import normeria.yy.com.library.packet.Uint32;
import normeria.yy.com.library.packet.Uint64;
import normeria.yy.com.library.packet.Uint8;
import normeria.yy.com.library.packet.Unpack;
import normeria.yy.com.library.packet.UnmarshalContainer;
import normeria.yy.com.library.protocol.SessRequest;

/**
 * Stand-in for the service-channel servers of the room session (os_chan_auther: join and leave a
 * session; os_textchat: a text message to everyone in the session, sent as a broadcast to its
 * group) and for the KTV room's timestamp RPC (lorvenor-singing pubTimestamp: the singer's play
 * position, pushed to the room as krPubTimestamp).
 */
final class ChannelRpcs {
    /** The group type of a session's text broadcasts. */
    static final long TEXT_GROUP = 2147483648L;

    private final LorvenorServer server;

    ChannelRpcs(LorvenorServer server) {
        this.server = server;
    }

    /** Answers the call when it is one of these; false otherwise. */
    boolean answer(ServiceTransport.Link link, ServiceTransport.Call call) {
        if ("os_chan_auther".equals(call.serverName)) {
            PacketDecoder decoder = new PacketDecoder(call.body);
            long uri = decoder.readUri().longValue();
            final long session;
            final long room;
            final long uid;
            if (uri == new SessRequest.RoomLeaveNotify().messageId) {
                SessRequest.RoomLeaveNotify leave = new SessRequest.RoomLeaveNotify();
                decoder.decode(leave);
                session = leave.sessionId.longValue();
                room = leave.flags.longValue();
                uid = leave.userId.longValue();
            } else {
                SessRequest.RoomInfoSyncRequest sync = new SessRequest.RoomInfoSyncRequest();
                decoder.decode(sync);
                session = sync.sessionId.longValue();
                room = sync.roomId.longValue();
                uid = sync.userId.longValue();
            }
            if (uid != link.getUid()) {
                call.reply(403, new byte[0]);
                return true;
            }
            // The answer has the shape of RoomEnterRequest: result, session, room, uid.
            call.reply(200, packet(new SessRequest.RoomEnterRequest().messageId, new Body() {
                @Override
                public void write(Pack p) {
                    p.push(new Uint32(0)).push(new Uint32(session)).push(new Uint32(room)).push(new Uint64(uid))
                            .push(new Uint8(0)).push(new Uint32(0));
                }
            }));
            return true;
        }
        if ("os_textchat".equals(call.serverName)) {
            final SessRequest.UserNameRequest text = new SessRequest.UserNameRequest();
            // The request's own unmarshal stops at the text; its attributes (name, avatar, @user) follow.
            new PacketDecoder(call.body).decode(new Marshallable() {
                @Override
                public int getMessageId() {
                    return SessRequest.UserNameRequest.messageId;
                }

                @Override
                public void marshal(Pack os) {
                }

                @Override
                public void unmarshal(Unpack is) {
                    text.unmarshal(is);
                    UnmarshalContainer.unmarshalMapUint32String(is, text.attributes);
                }
            });
            if (text.userId.longValue() != link.getUid()) {
                call.reply(403, new byte[0]);
                return true;
            }
            ServiceTransport.broadcast(TEXT_GROUP, text.sessionId.longValue(), "os_textchat", "",
                    packet(SessRequest.UserDataResponse.messageId, new Body() {
                        @Override
                        public void write(Pack p) {
                            // The shape of UserDataResponse: sender, session, sub-session, text, attributes, time.
                            p.push(text.userId).push(text.sessionId).push(new Uint32(0)).push(text.name);
                            MarshalContainer.marshalMapUint32String(p, text.attributes);
                            p.push(new Uint64(System.currentTimeMillis()));
                        }
                    }));
            call.reply(200, packet(new SessRequest.RoomEnterRequest().messageId, new Body() {
                @Override
                public void write(Pack p) {
                    p.push(new Uint32(0)).push(text.sessionId).push(new Uint32(0)).push(text.userId)
                            .push(new Uint8(0)).push(new Uint32(0));
                }
            }));
            return true;
        }
        if ("lorvenor-singing".equals(call.serverName) && "pubTimestamp".equals(call.funcName)) {
            try {
                TimestampReq req = MessageNano.mergeFrom(new TimestampReq(), call.body);
                synchronized (server.lock) {
                    server.ktv.timestamp(link.getUid(), req.sid, req.songId, req.audioTime, req.musicTime);
                }
                call.reply(200, MessageNano.toByteArray(new TimestampRsp()));
            } catch (InvalidProtocolBufferNanoException | LorvenorServer.Fail e) {
                call.reply(400, new byte[0]);
            }
            return true;
        }
        return false;
    }

    private interface Body {
        void write(Pack p);
    }

    private static byte[] packet(final int uri, final Body body) {
        PacketEncoder encoder = new PacketEncoder(new Marshallable() {
            @Override
            public int getMessageId() {
                return uri;
            }

            @Override
            public void marshal(Pack os) {
                body.write(os);
            }

            @Override
            public void unmarshal(Unpack is) {
            }
        });
        encoder.encode();
        return encoder.getBytes();
    }
}
