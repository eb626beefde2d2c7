/*
 * Routes pushed channel packets to a ChannelApi callback. dispatch peeks at each packet's uri and
 * looks up the handler registered for it in the constructor. That handler decodes the same byte
 * array again into its SessRequest payload, converts unsigned wrapper values and collections to
 * Long-based Java types, logs a summary through SignalLog and calls one ChannelApi method. Every
 * handler fetches the callback from getInstance() and returns without decoding when it is null, so
 * setCallback must be called on the shared instance before pushes produce events.
 */
package normeria.yy.com.library;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import normeria.yy.com.library.log.SignalLog;
import normeria.yy.com.library.packet.PacketDecoder;
import normeria.yy.com.library.packet.Uint16;
import normeria.yy.com.library.packet.Uint32;
import normeria.yy.com.library.packet.Uint64;
import normeria.yy.com.library.protocol.SessRequest;

public class PushDispatcher {

    /**
     * Shared instance, created on the first getInstance call. The public constructor can still
     * build separate dispatchers, but handlers read the callback only from this one.
     */
    private static PushDispatcher instance;
    /**
     * Maps a message id, widened to long, to the handler for that packet type. It is filled once
     * in the constructor and only read afterwards.
     */
    private HashMap<Long, PushHandler> handlers;
    /**
     * Receiver of decoded events; while it is null, handlers return before decoding. It is public,
     * so it can be assigned directly as well as through setCallback.
     */
    public ChannelApi callback = null;

    public PushDispatcher() {
        // Each message id is cast to long so the keys are Long and match the Long built in
        // dispatch. If two requests shared an id, only the later handler would stay registered.
        this.handlers = new HashMap<Long, PushHandler>();
        this.handlers.put((long)SessRequest.UserDataResponse.messageId, new MessageHandler());
        this.handlers.put((long)SessRequest.UserInfoRequest.messageId, new SessionInfoHandler());
        this.handlers.put((long)SessRequest.KickOffRequest.messageId, new KickOffHandler());
        this.handlers.put((long)SessRequest.RoomAttributeRequest.messageId, new ChannelUserCountHandler());
        // Heartbeat packets get a handler that decodes nothing and calls no callback, so they are
        // consumed without the invalid-uri log line.
        this.handlers.put((long)SessRequest.HeartbeatRequest.messageId, new NoopHandler());
        this.handlers.put((long)SessRequest.SessionUserListRequest.messageId, new DisableUserTextHandler());
        this.handlers.put((long)SessRequest.TextStatusSetRequest.messageId, new DisableChannelTextHandler());
    }

    /**
     * Builds the shared dispatcher, with its handler table, on the first call and returns that
     * same object on every later call.
     */
    public static PushDispatcher getInstance() {
        if (PushDispatcher.instance == null) {
            PushDispatcher.instance = new PushDispatcher();
        }
        return PushDispatcher.instance;
    }

    /**
     * This only affects pushes when called on the object from getInstance(), because handlers read
     * the callback from there. Passing null makes later pushes return before they are decoded.
     */
    public void setCallback(final ChannelApi callback) {
        this.callback = callback;
    }

    /**
     * grpType and grpId only reach the log line and the handler. data must be the complete packet,
     * because the chosen handler decodes the whole array again with its own decoder.
     */
    public void dispatch(final long grpType, final long grpId, final byte[] data) {
        // Every incoming push is logged here, including ones that are later dropped for an unknown
        // uri.
        SignalLog.getInstance().info(String.format("PushReceiver dispatchPushData, grpType:%d, grpId:%d", grpType, grpId));
        // the packet's uri selects the handler that decodes the full payload
        final PacketDecoder decoder = new PacketDecoder(data);
        decoder.readHeader();
        // The uri is boxed as Long because the map keys are Long; an Integer key would never equal
        // them, and every lookup would miss. For example, a uri of 42 becomes 42L and finds a
        // handler registered under (long)42.
        final Long uri = new Long(decoder.readUri().intValue());
        // A packet whose uri has no registered handler is only logged; no callback is invoked.
        if (this.handlers.containsKey(uri)) {
            this.handlers.get(uri).handle(grpType, grpId, data);
        }
        else {
            SignalLog.getInstance().info(String.format("PushReceiver, invalid push data uri:%d", uri));
        }
    }

    /**
     * There is one implementation per packet type. Each receives the raw bytes and decodes them
     * itself rather than reusing the decoder that dispatch used to read the uri.
     */
    interface PushHandler
    {
        void handle(long grpType, long grpId, byte[] data);
    }

    /**
     * Turns a user data push into onTextChat, converting the Uint32 attribute keys to Long.
     */
    public static class MessageHandler implements PushHandler
    {
        @Override
        public void handle(final long grpType, final long grpId, final byte[] data) {
            final PushDispatcher dispatcher = getInstance();
            // Without a callback the packet is neither decoded nor logged.
            if (dispatcher.callback == null) {
                return;
            }
            final SessRequest.UserDataResponse payload = new SessRequest.UserDataResponse();
            final PacketDecoder decoder = new PacketDecoder(data);
            // decode fills the payload object in place; every field read below comes from it.
            decoder.decode(payload);
            // A new map with Long keys is handed to the callback. For example, a Uint32 key of 7
            // is stored as 7L with the same string value. An empty attribute map still reaches
            // onTextChat as an empty map.
            final HashMap<Long, String> toAttrs = new HashMap<Long, String>();
            for (final Map.Entry<Uint32, String> entry : payload.attributes.entrySet()) {
                final Uint32 key = entry.getKey();
                toAttrs.put(new Long(key.longValue()), entry.getValue());
            }
            SignalLog.getInstance().info(String.format("PushReceiver, messagebroadcast fromUid:%d, topSid:%d, subSid:%d, message:%s", payload.userId.longValue(), payload.sessionId.longValue(), payload.flags.longValue(), payload.name));
            dispatcher.callback.onTextChat(payload.timestamp.longValue(), payload.userId.longValue(), payload.sessionId.longValue(), payload.flags.longValue(), payload.name, toAttrs);
        }
    }

    /**
     * Handles packets that need no callback. handle checks for a callback and then returns,
     * decoding, logging and forwarding nothing.
     */
    public static class NoopHandler implements PushHandler {
        public NoopHandler() {
        }

        @Override
        public void handle(final long grpType, final long grpId, final byte[] data) {
            final PushDispatcher dispatcher = getInstance();
            if (dispatcher.callback == null) {
                return;
            }
        }
    }

    /**
     * Decodes a session user list push and passes payload.enabled and the user ids to onDisableUserText.
     */
    public static class DisableUserTextHandler implements PushDispatcher.PushHandler {
        @Override
        public void handle(final long grpType, final long grpId, final byte[] data) {
            final PushDispatcher dispatcher = getInstance();
            if (dispatcher.callback == null) {
                return;
            }
            final SessRequest.SessionUserListRequest payload = new SessRequest.SessionUserListRequest();
            final PacketDecoder decoder = new PacketDecoder(data);
            // The payload is decoded only after the callback check, so a push that arrives with no
            // callback costs no parsing.
            decoder.decode(payload);
            SignalLog.getInstance().info(String.format("PushReceiver, PushDisableUserTextBroadcast topSid:%d, subSid:%d, admin:%d, uid size:%d", payload.sessionId.longValue(), payload.sequence.longValue(), payload.userId.longValue(), payload.userIds.size()));
            // Uint64 ids become Long. An empty list still reaches onDisableUserText.
            final ArrayList<Long> userIds = new ArrayList<Long>();
            for (final Uint64 userId : payload.userIds) {
                userIds.add(new Long(userId.longValue()));
            }
            dispatcher.callback.onDisableUserText(payload.sessionId.longValue(), payload.userId.longValue(), payload.enabled, userIds);
        }
    }

    /**
     * Decodes a text status push and passes status.getValue() to onDisableChannelText as its third
     * argument.
     */
    public static class DisableChannelTextHandler implements PushDispatcher.PushHandler {
        @Override
        public void handle(final long grpType, final long grpId, final byte[] data) {
            // As in every handler, the callback comes from the shared instance, not from the
            // dispatcher that routed the packet.
            final PushDispatcher dispatcher = getInstance();
            if (dispatcher.callback == null) {
                return;
            }
            final SessRequest.TextStatusSetRequest payload = new SessRequest.TextStatusSetRequest();
            final PacketDecoder decoder = new PacketDecoder(data);
            decoder.decode(payload);
            SignalLog.getInstance().info(String.format("PushReceiver, PushDisableChannelTexttBroadcast topSid:%d, subSid:%d, admin:%d, textStatus:%d", payload.sessionId.longValue(), payload.sequence.longValue(), payload.userId.longValue(), payload.status.getValue()));
            dispatcher.callback.onDisableChannelText(payload.sessionId.longValue(), payload.userId.longValue(), payload.status.getValue());
        }
    }

    /**
     * Decodes a user info push and rebuilds its info values map with Long keys before calling
     * updateInfo.
     */
    public static class SessionInfoHandler implements PushHandler
    {
        @Override
        public void handle(final long grpType, final long grpId, final byte[] data) {
            final PushDispatcher dispatcher = getInstance();
            if (dispatcher.callback == null) {
                return;
            }
            final SessRequest.UserInfoRequest payload = new SessRequest.UserInfoRequest();
            final PacketDecoder decoder = new PacketDecoder(data);
            decoder.decode(payload);
            SignalLog.getInstance().info(String.format("PushReceiver, SessionInfoBroadcast topSid:%d, subSid:%d, updator:%d", payload.sessionId.longValue(), payload.userId.longValue(), payload.timestamp.longValue()));
            // Uint16 keys widen to Long without loss; for example, key 3 becomes 3L. An empty info
            // map yields an empty map, and updateInfo is still called.
            final HashMap<Long, String> infoData = new HashMap<Long, String>();
            for (final Map.Entry<Uint16, String> entry : payload.info.values.entrySet()) {
                final Uint16 key = entry.getKey();
                infoData.put(new Long(key.longValue()), entry.getValue());
            }
            dispatcher.callback.updateInfo(payload.sessionId.longValue(), payload.userId.longValue(), payload.timestamp.longValue(), infoData);
        }
    }

    /**
     * The first onChannelUserCount argument is grpId from dispatch, not a decoded field.
     */
    public static class ChannelUserCountHandler implements PushHandler
    {
        @Override
        public void handle(final long grpType, final long grpId, final byte[] data) {
            final PushDispatcher dispatcher = getInstance();
            if (dispatcher.callback == null) {
                return;
            }
            final SessRequest.RoomAttributeRequest payload = new SessRequest.RoomAttributeRequest();
            final PacketDecoder decoder = new PacketDecoder(data);
            decoder.decode(payload);
            // The log line shows the same two values that are passed to onChannelUserCount.
            SignalLog.getInstance().info(String.format("PushReceiver, ChannelUserCountBroadcast topSid:%d, totalCount:%d", grpId, payload.sessionId.longValue()));
            dispatcher.callback.onChannelUserCount(grpId, payload.sessionId.longValue());
        }
    }

    /**
     * Converts the kicked user ids to Long, and forwards the reason text and kickOffType value to
     * onKickOff.
     */
    public static class KickOffHandler implements PushHandler {
        @Override
        public void handle(final long grpType, final long grpId, final byte[] data) {
            final PushDispatcher dispatcher = getInstance();
            if (dispatcher.callback == null) {
                return;
            }
            final SessRequest.KickOffRequest payload = new SessRequest.KickOffRequest();
            final PacketDecoder decoder = new PacketDecoder(data);
            decoder.decode(payload);
            // The logged type is kickOffType.getValue(), the same int passed as the last onKickOff
            // argument.
            SignalLog.getInstance().info(String.format("PushReceiver, KickOffUserBroadcast topSid:%d, admin:%d, uid size:%d, secs:%d, reason:%s, type:%d", payload.sessionId.longValue(), payload.userId.longValue(), payload.userIds.size(), payload.roomId.longValue(), payload.reason, payload.kickOffType.getValue()));
            // Kicked ids keep the order of payload.userIds. An empty list is still forwarded, so
            // onKickOff may receive no ids.
            final ArrayList<Long> userIds = new ArrayList<Long>();
            for (final Uint64 userId : payload.userIds) {
                userIds.add(new Long(userId.longValue()));
            }
            dispatcher.callback.onKickOff(payload.sessionId.longValue(), payload.userId.longValue(), userIds, payload.roomId.longValue(), payload.reason, payload.kickOffType.getValue());
        }
    }
}
