/*
 * Signaling session client built on a shared service core. It joins and leaves channels, sends
 * text messages, and parses the replies to sub-channel and batch user-info queries. Each of these
 * runs as an RPC whose payload is built with PacketEncoder and whose reply ticket is read back
 * with PacketDecoder. A named join first subscribes three broadcast groups for the top sid, then
 * sends a room sync request, and records the channel so rejoinChannels can replay it when the core
 * reports status 3. An anonymous join (uid 0) only subscribes and starts a 30-second keep-alive,
 * and leaving anonymously stops it and sends a leave request. Pushed broadcasts go to
 * PushDispatcher, and results reach callers only through listener callbacks.
 */
package normeria.yy.com.library;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.yy.platform.baseservice.YYServiceCore;
import com.yy.platform.baseservice.Listeners;
import com.yy.platform.baseservice.RpcApi;
import com.yy.platform.baseservice.ServiceApi;
import com.yy.platform.baseservice.request.LoginRequest;
import com.yy.platform.baseservice.request.ReportRequest;
import com.yy.platform.baseservice.util.BroadcastGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import normeria.yy.com.library.log.SignalLog;
import normeria.yy.com.library.packet.PacketDecoder;
import normeria.yy.com.library.packet.PacketEncoder;
import normeria.yy.com.library.packet.Uint16;
import normeria.yy.com.library.packet.Uint32;
import normeria.yy.com.library.packet.Uint64;
import normeria.yy.com.library.protocol.SessRequest;

/**
 * Implements the core's channel status listener so connection changes arrive in onStatusChanged;
 * callers normally obtain the object through getInstance, which hands it out as a SessionApi.
 */
public class SignalChannel implements Listeners.ChannelStatusListener, SessionApi{

    /**
     * Shared log singleton; setLogSink redirects its output, and the nested reply callbacks reach
     * it through their channel field.
     */
    SignalLog logger = SignalLog.getInstance();
    /**
     * Set by the first getInstance call and never cleared, so every later call returns this same
     * object.
     */
    private static SignalChannel instance;

    private ServiceApi serviceCore = null;
    private Context context = null;

    /**
     * Client session id copied into every room sync, leave and anonymous request; fixed at
     * construction.
     */
    private long clientSid;
    /**
     * Anonymous identity for this instance: a random UUID with its dashes stripped, leaving 32 hex
     * characters. It is sent as text in both the keep-alive and the anonymous leave request and
     * never changes afterwards.
     */
    private String anonUserId = UUID.randomUUID().toString().replace("-", "");
    /**
     * At most one keep-alive timer exists at a time, because startKeepAlive cancels the previous
     * one before creating another.
     */
    private Timer keepAliveTimer;
    private TimerTask keepAliveTask;
    /**
     * Tells whether the current named join's property map holds key 1. It is set in the subscribe
     * reply and read later in the room sync reply to turn result 11 into 30.
     */
    private boolean hasPropKeyOne = false;

    /**
     * Bound to the main looper so keep-alive RPCs are issued on the main thread rather than on the
     * Timer thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Static bridge so BatchUserInfoReplyCallback can reach the private batch user-info parser.
     */
    static void dispatchBatchUserInfoResponse(SignalChannel channel, LoginRequest.LoginResponse response,
                                              ResultListener callback) {
        channel.onBatchUserInfoResponse(response, callback);
    }

    /**
     * Static bridge so SubChannelsReplyCallback can reach the private sub-channel parser.
     */
    static void dispatchSubChannelsResponse(SignalChannel channel, LoginRequest.LoginResponse response,
                                            MapListener callback) {
        channel.onSubChannelsResponse(response, callback);
    }

    /**
     * Registers on the core returned by YYServiceCore.getService(). Every pushed broadcast goes to
     * PushDispatcher, whatever its uri. Each new instance registers another pair of listeners.
     */
    public SignalChannel(Context context, long clientSid) {
        this.clientSid = clientSid;
        this.context = context;
        serviceCore = YYServiceCore.getService();
        serviceCore.registBroadcastListener(new Listeners.BroadcastListener() {
            @Override
            public void onBroadcast(long appId, long uri, long timestamp, String seqId, String sid, String busid, byte[] data) {
                // Only uri, timestamp and the raw payload are forwarded; appId, seqId, sid and
                // busid are dropped here.
                PushDispatcher.getInstance().dispatch(uri, timestamp, data);
            }
        });
        serviceCore.registChannelStatusListener(this, null);
    }

    /**
     * Lazy singleton: the arguments matter only on the first call, and later calls return the
     * existing instance with its original context and clientSid.
     */
    public static SessionApi getInstance(Context context, long clientSid) {
        if (instance == null) {
            instance = new SignalChannel(context, clientSid);
        }
        return instance;
    }

    @Override
    public void setLogSink(LogSink p) {
        logger.setSink(p);
    }

    @Override
    public void setChannelCallback(ChannelApi callback) {
        // The listener is stored on the PushDispatcher singleton, which is where the constructor's
        // broadcast listener sends every push.
        PushDispatcher.getInstance().setCallback(callback);
    }

    @Override
    public void onStatusChanged(int status) {
        logger.info(String.format("OnNetStatus, %d", status));
        // Only status 3 replays the recorded named joins; every other status is just logged.
        if (status == 3) {
            rejoinChannels();
        }
    }

    /**
     * Re-sends a room sync request for each recorded named join, without the original properties,
     * and on each reply re-subscribes the three broadcast groups. No caller callback exists on
     * this path, so every outcome is only logged. Anonymous joins are never added to
     * joinedChannels, so they are not replayed here.
     */
    private void rejoinChannels() {
        for (JoinedChannel joinedChannel : joinedChannels) {
            logger.info(String.format("reJoinChannel after onConnected, uid:%d, topSid:%d", joinedChannel.uid, joinedChannel.topSid));
            SessRequest.RoomInfoSyncRequest roomSyncReq = new SessRequest.RoomInfoSyncRequest();
            roomSyncReq.userId = Uint64.toUInt(joinedChannel.uid);
            roomSyncReq.roomId = Uint32.toUInt(clientSid);
            roomSyncReq.sessionId = Uint32.toUInt(joinedChannel.topSid);

            PacketEncoder pe = new PacketEncoder(roomSyncReq);
            pe.encode();
            byte[] data = pe.getBytes();

            LoginRequest.LoginPayload loginPayload =
                    new LoginRequest.LoginPayload("", "os_chan_auther", "", data, "", null, null, null);

            Bundle options = new Bundle();
            // 15000 ms RPC timeout, the same value passed with every request in this class.
            options.putLong("timeout", 15000l);

            serviceCore.rpcCall(loginPayload, options, new RpcApi.RpcCallback<LoginRequest.LoginResponse>() {
                @Override
                public void onSuccess(int i, LoginRequest.LoginResponse a) {
                    if (a != null && a.ticket != null) {
                        SessRequest.RoomEnterRequest roomEnterReq = new SessRequest.RoomEnterRequest();
                        PacketDecoder pd = new PacketDecoder(a.ticket);
                        pd.decode(roomEnterReq);

                        // These are the same three group ids used by every subscribe and
                        // unsubscribe in this class. Here the second field is the userId decoded
                        // from the reply, not the stored topSid.
                        BroadcastGroup c1 = new BroadcastGroup(2147483648L, roomEnterReq.userId.longValue());
                        BroadcastGroup c2 = new BroadcastGroup(2147483649L, roomEnterReq.userId.longValue());
                        BroadcastGroup c3 = new BroadcastGroup(2147483650L, roomEnterReq.userId.longValue());
                        ArrayList<BroadcastGroup> cl = new ArrayList<BroadcastGroup>();

                        cl.add(c1);
                        cl.add(c2);
                        cl.add(c3);
                        serviceCore.subscribeBroadcast(cl, new RpcApi.RpcCallback<ReportRequest.ReportResponse>() {

                            @Override
                            public void onSuccess(int i, ReportRequest.ReportResponse a) {
                                logger.info(String.format("subscribeBroadcast success, resCode:%d", a.code));
                            }

                            @Override
                            public void onFailure(int i, int i1, int i2, Exception e) {
                                logger.info(String.format("subscribeBroadcast failure, sdkResCode:%d, srvResCode:%d", i1, i2));
                            }
                        });
                        logger.info(String.format("reJoinChannel res, resCode:%d, topSid:%d, sid:%d, uid:%d",
                                roomEnterReq.count, roomEnterReq.userId.intValue(), roomEnterReq.roomId.intValue(),
                                roomEnterReq.timestamp.longValue()));
                    }
                }

                @Override
                public void onFailure(int i, int i1, int i2, Exception e) {
                    logger.debug(String.format("reJoinChannnel failure, sdkResCode:%d, srvResCode:%d", i1, i2));
                }
            });
        }
    }

    @Override
    public int joinChannel(long uid, final long topSid, final HashMap<Long, String> p1, final TimeListener callback) {
        if (null == callback) {
            logger.debug("joinChannel err callback null");
            return -1;
        }
        logger.info(String.format("joinChannel uid:%d, topSid:%d, props size:%d", uid, topSid,
                p1 == null ? 0 : p1.size()));
        if (uid == 0) {
            joinAnonymously(topSid, p1, callback);
            return 0;
        }

        // Copied into a final local so the anonymous callback classes below can read it.
        final long fuid = uid;
        BroadcastGroup c1 = new BroadcastGroup(2147483648L, topSid);
        BroadcastGroup c2 = new BroadcastGroup(2147483649L, topSid);
        BroadcastGroup c3 = new BroadcastGroup(2147483650L, topSid);
        ArrayList<BroadcastGroup> cl = new ArrayList<BroadcastGroup>();

        cl.add(c1);
        cl.add(c2);
        cl.add(c3);

        serviceCore.subscribeBroadcast(cl, new RpcApi.RpcCallback<ReportRequest.ReportResponse>() {

            @Override
            public void onSuccess(int i, ReportRequest.ReportResponse a) {
                logger.info(String.format("subscribeBroadcast success, resCode:%d", a.code));

                // Reset on every named join before p1 is scanned, so key 1 from an earlier join
                // cannot change this join's result.
                hasPropKeyOne = false;

                SessRequest.RoomInfoSyncRequest roomSyncReq = new SessRequest.RoomInfoSyncRequest();
                roomSyncReq.userId = Uint64.toUInt(fuid);
                roomSyncReq.roomId = Uint32.toUInt(clientSid);
                roomSyncReq.sessionId = Uint32.toUInt(topSid);

                if (p1 != null) {
                    for (Map.Entry<Long, String> entry : p1.entrySet()) {
                        long k = entry.getKey();
                        String v = entry.getValue();
                        // Property keys are carried as unsigned 32-bit values in the request;
                        // values pass through unchanged.
                        roomSyncReq.attributes.put(Uint32.toUInt(k), v);

                        if (k == 0x01) {
                            hasPropKeyOne = true;
                        }
                    }
                }

                PacketEncoder pe = new PacketEncoder(roomSyncReq);
                pe.encode();
                byte[] data = pe.getBytes();

                // Payload for the channel auth service; the encoded sync request travels as the
                // data argument.
                LoginRequest.LoginPayload loginPayload =
                        new LoginRequest.LoginPayload("", "os_chan_auther", "", data, "", null, null, null);

                Bundle options = new Bundle();
                options.putLong("timeout", 15000l);

                serviceCore.rpcCall(loginPayload, options, new RpcApi.RpcCallback<LoginRequest.LoginResponse>() {
                    @Override
                    public void onSuccess(int i, LoginRequest.LoginResponse a) {
                        if (a != null && a.ticket != null) {
                            SessRequest.RoomEnterRequest roomEnterReq = new SessRequest.RoomEnterRequest();
                            PacketDecoder pd = new PacketDecoder(a.ticket);
                            pd.decode(roomEnterReq);

                            // Count 0 is the only case that records the channel for replay,
                            // storing the reply's timestamp as uid and its userId as topSid. Any
                            // other count releases the subscription made a step earlier.
                            if (roomEnterReq.count == 0) {
                                JoinedChannel jc = new JoinedChannel();
                                jc.uid = roomEnterReq.timestamp.longValue();
                                jc.topSid = roomEnterReq.userId.longValue();
                                joinedChannels.add(jc);
                            } else {
                                unSubscribeTopicInternal(topSid);
                            }
                            logger.info(String.format("joinChannel res, resCode:%d, topSid:%d, sid:%d, uid:%d",
                                    roomEnterReq.count, roomEnterReq.userId.intValue(), roomEnterReq.roomId.intValue(),
                                    roomEnterReq.timestamp.longValue()));

                            int finalResult = roomEnterReq.count;
                            // Worked case: a reply count of 11 with p1 holding key 1 reports 30 to
                            // the caller. Count 11 without key 1 reports 11, and every other count
                            // passes through unchanged.
                            if (roomEnterReq.count == 11 && hasPropKeyOne) {
                                finalResult = 30;
                            }
                            // The callback gets the decoded userId and timestamp, the same two
                            // values stored in JoinedChannel above.
                            callback.onResult(finalResult, roomEnterReq.userId.longValue(), roomEnterReq.timestamp.longValue());
                        } else {
                            logger.debug("joinChannel failure, response null");
                            // A reply without a ticket also drops the group subscription, then
                            // reports -1, -1 with a new exception.
                            unSubscribeTopicInternal(topSid);
                            callback.onError(-1, -1, new Exception("joinChannel response null"));
                        }
                    }

                    @Override
                    public void onFailure(int i, int i1, int i2, Exception e) {
                        logger.debug(String.format("joinChannnel failure, sdkResCode:%d, srvResCode:%d", i1, i2));
                        // Reports the SDK result code first and the server result code second,
                        // with the original exception.
                        callback.onError(i1, i2, e);
                    }
                });
            }

            @Override
            public void onFailure(int i, int i1, int i2, Exception e) {
                logger.info(String.format("subscribeBroadcast failure, sdkResCode:%d, srvResCode:%d", i1, i2));
                // A failed subscribe ends the join here, so no room sync request is ever sent.
                callback.onError(i1, i2, e);
            }
        });
        return 0;
    }

    /**
     * Delegates to subscribeTopic, which also starts the keep-alive, and maps its code to onResult
     * with topSid as the second value and 0 as the third. The return value is always 0.
     */
    private int joinAnonymously(final long topSid, final HashMap<Long, String> p1, final TimeListener callback) {
        logger.info(String.format("_anonyJoinChannel topSid:%d", topSid));
        subscribeTopic(topSid, new StateListener() {
            @Override
            public void onCode(int i) {
                if (callback != null) {
                    callback.onResult(i, topSid, 0);
                }
            }

            @Override
            public void onError(int i, int i1, Exception e) {
                if (callback != null) {
                    callback.onError(i, i1, e);
                }
            }
        });
        return 0;
    }

    @Override
    public int leaveChannel(final long uid, final long topSid, final ProgressListener callback) {
        if (callback == null) {
            logger.debug("leaveChannel callback null");
            return -1;
        }
        logger.info(String.format("leaveChannel uid:%d, topSid:%d", uid, topSid));

        if (uid == 0) {
            unsubscribeTopic(topSid, new StatusListener() {
                @Override
                public void onStatus(int i) {
                    if (callback != null) {
                        callback.onLeaveResult(i, topSid, 0);
                    }
                }

                @Override
                public void onFailure(int i, int i1, Exception e) {
                    if (callback != null) {
                        callback.onError(i, i1, e);
                    }
                }
            });
            return 0;
        }
        removeJoinedChannel(uid, topSid);

        SessRequest.RoomLeaveNotify roomLeaveNotify = new SessRequest.RoomLeaveNotify();
        roomLeaveNotify.userId = Uint64.toUInt(uid);
        // The client session id goes in the flags field of the leave notify, where the sync
        // request uses roomId.
        roomLeaveNotify.flags = Uint32.toUInt(clientSid);
        roomLeaveNotify.sessionId = Uint32.toUInt(topSid);

        PacketEncoder pe = new PacketEncoder(roomLeaveNotify);
        pe.encode();
        byte[] data = pe.getBytes();

        LoginRequest.LoginPayload loginPayload =
                new LoginRequest.LoginPayload("", "os_chan_auther", "", data, "", null, null, null);

        Bundle options = new Bundle();
        options.putLong("timeout", 15000l);

        serviceCore.rpcCall(loginPayload, options, new RpcApi.RpcCallback<LoginRequest.LoginResponse>() {
            @Override
            public void onSuccess(int i, LoginRequest.LoginResponse a) {
                if (a != null && a.ticket != null) {
                    SessRequest.RoomEnterRequest roomEnterReq = new SessRequest.RoomEnterRequest();
                    PacketDecoder pd = new PacketDecoder(a.ticket);
                    pd.decode(roomEnterReq);

                    // Unsubscribes the groups keyed by the userId decoded from the reply, not by
                    // the topSid argument.
                    BroadcastGroup c1 = new BroadcastGroup(2147483648L, roomEnterReq.userId.longValue());
                    BroadcastGroup c2 = new BroadcastGroup(2147483649L, roomEnterReq.userId.longValue());
                    BroadcastGroup c3 = new BroadcastGroup(2147483650L, roomEnterReq.userId.longValue());
                    ArrayList<BroadcastGroup> cl = new ArrayList<BroadcastGroup>();

                    cl.add(c1);
                    cl.add(c2);
                    cl.add(c3);
                    serviceCore.unSubscribeBroadcast(cl, new RpcApi.RpcCallback<ReportRequest.ReportResponse>() {

                        @Override
                        public void onSuccess(int i, ReportRequest.ReportResponse a) {
                            logger.info(String.format("unSubscribeBroadcast success, resCode:%d", a.code));
                        }

                        @Override
                        public void onFailure(int i, int i1, int i2, Exception e) {
                            logger.info(String.format("unSubscribeBroadcast failure, sdkResCode:%d, srvResCode:%d", i1, i2));
                        }
                    });

                    logger.info(String.format("leaveChannel success, resCode:%d, topSid:%d, sid:%d, uid:%d",
                            roomEnterReq.count, roomEnterReq.userId.intValue(), roomEnterReq.roomId.intValue(),
                            roomEnterReq.timestamp.longValue()));
                    // Reports the decoded count as the leave result, followed by userId and
                    // timestamp; the unsubscribe above runs independently and is only logged.
                    callback.onLeaveResult(roomEnterReq.count, roomEnterReq.userId.longValue(), roomEnterReq.timestamp.longValue());
                } else {
                    logger.debug(String.format("leaveChannel failure, response null"));
                    callback.onError(-1, -1, new Exception("leaveChannel response null"));
                }
            }

            @Override
            public void onFailure(int i, int i1, int i2, Exception e) {
                logger.debug(String.format("leaveChannel failure, sdkResCode:%d, srvResCode:%d", i1, i2));
                callback.onError(i1, i2, e);
            }
        });
        return 0;
    }

    /**
     * Removes every matching entry, so duplicates from repeated joins go too. A zero uid or topSid
     * returns before the scan. Matching compares against the values stored at join time, which
     * came from the join reply.
     */
    private void removeJoinedChannel(long uid, long topSid) {
        if (uid == 0 || topSid == 0) return;
        Iterator<JoinedChannel> iterator = joinedChannels.iterator();

        JoinedChannel entry;
        while(iterator.hasNext()) {
            entry = iterator.next();
            if (entry.matches(uid, topSid)) {
                iterator.remove();
            }
        }
    }

    @Override
    public int sendMessage(long uid, long topSid, String message, HashMap<Long, String> properties,
                              final JoinListener callback) {
        if (null == callback) {
            logger.debug("sendTextChat callback null");
            return -1;
        }
        logger.info(String.format("sendTextChat fromUid:%d, topSid:%d, message:%s", uid, topSid, message));

        // The message text travels in the name field of a UserNameRequest, with properties copied
        // into its attributes under unsigned 32-bit keys.
        SessRequest.UserNameRequest usernameReq = new SessRequest.UserNameRequest();
        usernameReq.userId = Uint64.toUInt(uid);
        usernameReq.sessionId = Uint32.toUInt(topSid);
        usernameReq.name = message;

        if (properties != null) {
            for (Map.Entry<Long, String> entry : properties.entrySet()) {
                long k = entry.getKey();
                String v = entry.getValue();

                usernameReq.attributes.put(Uint32.toUInt(k), v);
            }
        }

        PacketEncoder pe = new PacketEncoder(usernameReq);
        pe.encode();
        byte[] data = pe.getBytes();

        LoginRequest.LoginPayload loginPayload =
                new LoginRequest.LoginPayload("", "os_textchat", String.valueOf(SessRequest.UserNameRequest.messageId), data, "", null, null, null);

        Bundle options = new Bundle();
        options.putLong("timeout", 15000l);

        serviceCore.rpcCall(loginPayload, options, new RpcApi.RpcCallback<LoginRequest.LoginResponse>() {
            @Override
            public void onSuccess(int i, LoginRequest.LoginResponse a) {
                onTextChatResponse(a, callback);
            }

            @Override
            public void onFailure(int i, int i1, int i2, Exception e) {
                logger.debug(String.format("sendTextChat failed, sdkResCode:%d, srvResCode:%d", i1, i2));
                // Every failure on the send path, including the parser's, passes a null exception
                // to the listener.
                callback.onError(i1, i2, null);
            }
        });
        return 0;
    }

    /**
     * Treats code 200 or 0 as success, whereas the sub-channel and user-info parsers accept only
     * 200. The ticket is decoded as a RoomEnterRequest, and its count, userId and timestamp go to
     * onSendResult. For example, code 0 with count 0 gives onSendResult(0, ...), while code 500
     * gives onError(500, 500, null).
     */
    private void onTextChatResponse(LoginRequest.LoginResponse response, JoinListener callback) {
        if (response == null || response.ticket == null) {
            logger.debug("sendTextChat response data null");
            callback.onError(-1, -1, null);
            return;
        }

        if (response.code != 200 && response.code != 0) {
            logger.info(String.format("sendTextChat response failed, resCode:%d", response.code));
            callback.onError(response.code, response.code, null);
        } else {
            SessRequest.RoomEnterRequest request = new SessRequest.RoomEnterRequest();

            PacketDecoder decoder = new PacketDecoder(response.ticket);
            decoder.decode(request);
            logger.info(String.format("sendTextChat response success, resCode:%d, uid:%d, topSid:%d, sid:%d",
                    request.count, request.timestamp.longValue(), request.userId.intValue(), request.roomId.intValue()));

            int code = request.count;
            callback.onSendResult(code, request.userId.longValue(), request.timestamp.longValue());
        }
    }

    /**
     * Reached from SubChannelsReplyCallback through dispatchSubChannelsResponse. It requires code
     * 200 exactly and decodes a DeviceInfoRequest. The 16-bit info keys are widened to long, so
     * key 7 mapped to "a" becomes 7L mapped to "a". The callback receives port first, then
     * sessionId and flags.
     */
    private void onSubChannelsResponse(LoginRequest.LoginResponse response, MapListener callback) {
        if (response == null || response.ticket == null) {
            logger.debug("getSubChannelsInfo response failed, response data null");
            callback.onError(-1, -1, null);
            return;
        }

        if (response.code != 200) {
            logger.info(String.format("getSubChannelsInfo response failed, resCode:%d", response.code));
            callback.onError(response.code, response.code, null);
        } else {
            SessRequest.DeviceInfoRequest request = new SessRequest.DeviceInfoRequest();

            PacketDecoder decoder = new PacketDecoder(response.ticket);
            decoder.decode(request);
            logger.info(String.format("getSubChannelsInfo response success, resCode:%d, topSid:%d, subSid:%d",
                    request.port.intValue(), request.sessionId.intValue(), request.flags.intValue()));

            HashMap<Long, String> subChannels = new HashMap<Long, String>();
            for (Map.Entry<Uint16, String> entry : request.info.values.entrySet()) {
                Uint16 k = entry.getKey();
                String v = entry.getValue();
                subChannels.put((long) k.intValue(), v);
            }
            callback.onMap(request.port.intValue(), request.sessionId.longValue(), request.flags.longValue(), subChannels);
        }
    }

    /**
     * Reached through dispatchBatchUserInfoResponse and requires code 200. It decodes a
     * ChannelListResponse and converts its two maps for the callback. userNames becomes String to
     * long. users becomes a long id mapped to a fresh StringList holding the same names in the
     * same order. sequence and sessionId lead the callback arguments.
     */
    private void onBatchUserInfoResponse(LoginRequest.LoginResponse response, ResultListener callback) {
        if (response == null || response.ticket == null) {
            logger.debug("onBatchGetUserInfoRes response failed, response data null");
            callback.onError(-1, -1, null);
            return;
        }

        if (response.code != 200) {
            logger.info(String.format("onBatchGetUserInfoRes failed, resCode:%d", response.code));
            callback.onError(response.code, response.code, null);
        } else {
            SessRequest.ChannelListResponse request = new SessRequest.ChannelListResponse();

            PacketDecoder decoder = new PacketDecoder(response.ticket);
            decoder.decode(request);
            logger.info(String.format("onBatchGetUserInfoRes success, resCode:%d, uid:%d",
                    request.sequence.intValue(), request.sessionId.intValue()));

            Uint32 user_mod = new Uint32(0);
            Uint32 user_slot = new Uint32(0);
            Map<Uint32, String> user_names = new HashMap<Uint32, String>();
            Map<String, Uint32> key_values = new HashMap<String, Uint32>();

            HashMap<String, Long> attributes = new HashMap<String, Long>();
            for (Map.Entry<String, Uint32> entry : request.userNames.entrySet()) {
                attributes.put(entry.getKey(), entry.getValue().longValue());
            }

            HashMap<Long, Containers.StringList> nameList = new HashMap<Long, Containers.StringList>();
            for (Map.Entry<Uint32, SessRequest.StringListItem> entry : request.users.entrySet()) {
                Uint32 k = entry.getKey();
                SessRequest.StringListItem v = entry.getValue();

                Containers.StringList sl = new Containers.StringList();
                for (String s : v.names) {
                    sl.items.add(s);
                }
                nameList.put(k.longValue(), sl);
            }
            callback.onData(request.sequence.intValue(), request.sessionId.longValue(), attributes, nameList);
        }
    }

    /**
     * Starts the keep-alive right after issuing the subscribe, without waiting for the reply, so
     * the timer runs whatever the subscribe outcome. Returns 0 in every case; the subscribe result
     * arrives through onCode or onError.
     */
    public int subscribeTopic(final long topSid,
                                 final StateListener callback) {
        logger.info(String.format("client subscribeBroadcast, topSid:%d", topSid));

        BroadcastGroup c1 = new BroadcastGroup(2147483648L, topSid);
        BroadcastGroup c2 = new BroadcastGroup(2147483649L, topSid);
        BroadcastGroup c3 = new BroadcastGroup(2147483650L, topSid);
        ArrayList<BroadcastGroup> cl = new ArrayList<BroadcastGroup>();

        cl.add(c1);
        cl.add(c2);
        cl.add(c3);

        serviceCore.subscribeBroadcast(cl, new RpcApi.RpcCallback<ReportRequest.ReportResponse>() {

            @Override
            public void onSuccess(int i, ReportRequest.ReportResponse a) {
                logger.info(String.format("subscribeBroadcast success, resCode:%d", a.code));
                callback.onCode(a.code);
            }

            @Override
            public void onFailure(int i, int i1, int i2, Exception e) {
                logger.info(String.format("subscribeBroadcast failure, sdkResCode:%d, srvResCode:%d", i1, i2));
                callback.onError(i1, i2, e);
            }
        });
        startKeepAlive(topSid);
        return 0;
    }

    /**
     * Undoes a subscription for the named join path. Results are only logged and no listener is
     * told.
     */
    private void unSubscribeTopicInternal(final long topSid) {
        logger.info(String.format("unSubscribeBroadcastInternal, topSid:%d", topSid));

        BroadcastGroup c1 = new BroadcastGroup(2147483648L, topSid);
        BroadcastGroup c2 = new BroadcastGroup(2147483649L, topSid);
        BroadcastGroup c3 = new BroadcastGroup(2147483650L, topSid);

        ArrayList<BroadcastGroup> cl = new ArrayList<BroadcastGroup>();
        cl.add(c1);
        cl.add(c2);
        cl.add(c3);

        serviceCore.unSubscribeBroadcast(cl, new RpcApi.RpcCallback<ReportRequest.ReportResponse>() {

            @Override
            public void onSuccess(int i, ReportRequest.ReportResponse a) {
                logger.info(String.format("unSubscribeBroadcastInternal success, resCode:%d", a.code));
            }

            @Override
            public void onFailure(int i, int i1, int i2, Exception e) {
                logger.info(String.format("unSubscribeBroadcastInternal failure, sdkResCode:%d, srvResCode:%d", i1, i2));
            }
        });
    }

    /**
     * Issues the unsubscribe, then at once stops the keep-alive and sends the anonymous leave,
     * without waiting for the unsubscribe reply. Stopping affects the single keep-alive whatever
     * topSid it was started for.
     */
    public int unsubscribeTopic(final long topSid,
                            final StatusListener callback) {
        logger.info(String.format("client unSubscribeBroadcast, topSid:%d", topSid));

        BroadcastGroup c1 = new BroadcastGroup(2147483648L, topSid);
        BroadcastGroup c2 = new BroadcastGroup(2147483649L, topSid);
        BroadcastGroup c3 = new BroadcastGroup(2147483650L, topSid);

        ArrayList<BroadcastGroup> cl = new ArrayList<BroadcastGroup>();
        cl.add(c1);
        cl.add(c2);
        cl.add(c3);

        serviceCore.unSubscribeBroadcast(cl, new RpcApi.RpcCallback<ReportRequest.ReportResponse>() {

            @Override
            public void onSuccess(int i, ReportRequest.ReportResponse a) {
                logger.info(String.format("unSubscribeBroadcast success, resCode:%d", a.code));

                callback.onStatus(a.code);
            }

            @Override
            public void onFailure(int i, int i1, int i2, Exception e) {
                logger.info(String.format("unSubscribeBroadcast failure, sdkResCode:%d, srvResCode:%d", i1, i2));

                callback.onFailure(i1, i2, e);
            }
        });

        stopKeepAlive();
        leaveAnonymously(topSid);

        return 0;
    }

    /**
     * Cancels any earlier timer first, so starting for a new topSid replaces the old keep-alive.
     * With delay 0 the first request goes out immediately, then again every 30000 ms.
     */
    public void startKeepAlive(final long topSid) {
        stopKeepAlive();
        keepAliveTimer = new Timer();
        keepAliveTask = new TimerTask() {
            @Override
            public void run() {
                // Since the caller while be called in Timer thread, we need to
                // call this in main thread context
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each tick rebuilds the request from the current anonUserId, clientSid
                        // and the topSid captured when the keep-alive started.
                        SessRequest.ChannelMessageNotify chanMessageNotify = new SessRequest.ChannelMessageNotify();
                        chanMessageNotify.text = anonUserId;
                        chanMessageNotify.channelId = Uint32.toUInt(clientSid);
                        chanMessageNotify.userId = Uint32.toUInt(topSid);

                        PacketEncoder pe = new PacketEncoder(chanMessageNotify);
                        pe.encode();
                        String messageId = String.valueOf(SessRequest.ChannelMessageNotify.messageId);
                        byte[] data = pe.getBytes();

                        LoginRequest.LoginPayload loginPayload =
                                new LoginRequest.LoginPayload("", "os_chan_anon_user_d", messageId, data, "", null, null, null);

                        Bundle options = new Bundle();
                        options.putLong("timeout", 15000l);

                        logger.info(String.format("send POS_AnonJoinChannelReq, uid:%s, topSid:%d", chanMessageNotify.text, topSid));
                        serviceCore.rpcCall(loginPayload, options, new RpcApi.RpcCallback<LoginRequest.LoginResponse>() {
                            @Override
                            public void onSuccess(int i, LoginRequest.LoginResponse anonUidTopSubMap) {
                                logger.info(String.format("On POS_AnonJoinChannelReq success"));
                            }

                            @Override
                            public void onFailure(int i, int i1, int i2, Exception e) {
                                logger.debug(String.format("On POS_AnonJoinChannelReq failed, sdkResCode:%d, srvResCode:%d", i1, i2));
                            }
                        });
                    }
                });
            }
        };

        final long interval = 30L * 1000L;
        keepAliveTimer.schedule(keepAliveTask, 0, interval);
    }

    public void stopKeepAlive() {
        if (keepAliveTimer != null) {
            // Cancelling the Timer drops its scheduled task as well; with no timer set this method
            // does nothing.
            keepAliveTimer.cancel();
            keepAliveTimer = null;
        }
    }

    /**
     * Uses the same fields and service as the keep-alive but encodes a ChannelMessageRequest with
     * its own messageId. It is sent once, and its result is only logged.
     */
    public void leaveAnonymously(final long topSid) {
        SessRequest.ChannelMessageRequest chanMessageNotify = new SessRequest.ChannelMessageRequest();
        chanMessageNotify.text = anonUserId;
        chanMessageNotify.channelId = Uint32.toUInt(clientSid);
        chanMessageNotify.userId = Uint32.toUInt(topSid);

        PacketEncoder pe = new PacketEncoder(chanMessageNotify);
        pe.encode();
        String messageId = String.valueOf(SessRequest.ChannelMessageRequest.messageId);
        byte[] data = pe.getBytes();

        LoginRequest.LoginPayload loginPayload =
                new LoginRequest.LoginPayload("", "os_chan_anon_user_d", messageId, data, "", null, null, null);

        Bundle options = new Bundle();
        options.putLong("timeout", 15000l);

        logger.info(String.format("send POS_AnonLeaveChannelReq, uid:%s, topSid:%d", chanMessageNotify.text, topSid));
        serviceCore.rpcCall(loginPayload, options, new RpcApi.RpcCallback<LoginRequest.LoginResponse>() {
            @Override
            public void onSuccess(int i, LoginRequest.LoginResponse anonUidTopSubMap) {
                logger.info(String.format("On POS_AnonLeaveChannelReq success"));
            }

            @Override
            public void onFailure(int i, int i1, int i2, Exception e) {
                logger.debug(String.format("On POS_AnonLeaveChannelReq failed, sdkResCode:%d, srvResCode:%d", i1, i2));
            }
        });
    }

    // Internal classes
    public class JoinedChannel {
        public long uid;
        public long topSid;

        /**
         * Exact match on both fields, used by removeJoinedChannel to find entries to drop.
         */
        public boolean matches(long _uid, long _topSid) {
            return uid == _uid && topSid == _topSid;
        }
    }
    /**
     * Named joins recorded when the reply count is 0. rejoinChannels replays them, and
     * removeJoinedChannel prunes them. Declared after the inner classes but initialised with the
     * instance, so it exists before any method runs.
     */
    private ArrayList<JoinedChannel> joinedChannels = new ArrayList<JoinedChannel>();

    /**
     * Reply handler for a user count RPC. Both fields must be assigned before the reply arrives,
     * since each handler dereferences them. On success it decodes a SessionAttributeRequest and
     * passes sessionId and sequence to onCounts.
     */
    static class UserCountReplyCallback implements RpcApi.RpcCallback<LoginRequest.LoginResponse> {
        CountListener callback;
        SignalChannel channel;

        @Override
        public void onSuccess(int i, LoginRequest.LoginResponse a) {
            if (a != null && a.ticket != null) {
                SessRequest.SessionAttributeRequest request = new SessRequest.SessionAttributeRequest();

                PacketDecoder decoder = new PacketDecoder(a.ticket);
                decoder.decode(request);
                this.channel.logger.info(String.format("getChanUserCount res success, topSid:%d, totalCount:%d", new Object[]{Long.valueOf(request.sessionId.longValue()), Long.valueOf(request.sequence.longValue())}));
                this.callback.onCounts(request.sessionId.longValue(), request.sequence.longValue());
            }
        }

        @Override
        public void onFailure(int i, int i1, int i2, Exception e) {
            this.channel.logger.debug(String.format("getChanUserCount res failure, sdkResCode:%d, srvResCode:%d", new Object[]{Integer.valueOf(i1), Integer.valueOf(i2)}));
            this.callback.onError(i1, i2, e);
        }
    }

    /**
     * Static nested class, so it reaches the private sub-channel parser through the static bridge;
     * channel and callback must be set before the RPC completes.
     */
    static class SubChannelsReplyCallback implements RpcApi.RpcCallback<LoginRequest.LoginResponse> {
        MapListener callback;
        SignalChannel channel;

        @Override
        public void onSuccess(int i, LoginRequest.LoginResponse a) {
            SignalChannel.dispatchSubChannelsResponse(this.channel, a, this.callback);
        }

        @Override
        public void onFailure(int i, int i1, int i2, Exception e) {
            this.channel.logger.debug(String.format("getSubChannelsInfo response failed, sdkResCode:%d, srvResCode:%d", i1, i2));
            // Passes a null exception rather than e, matching the parser's own failure reports.
            this.callback.onError(i1, i2, null);
        }
    }

    /**
     * Same pattern for batch user-info replies: success goes through the static bridge to the
     * private parser, and both fields must be set beforehand.
     */
    static class BatchUserInfoReplyCallback implements RpcApi.RpcCallback<LoginRequest.LoginResponse> {
        ResultListener callback;
        SignalChannel channel;

        @Override
        public void onSuccess(int i, LoginRequest.LoginResponse a) {
            SignalChannel.dispatchBatchUserInfoResponse(this.channel, a, this.callback);
        }

        @Override
        public void onFailure(int i, int i1, int i2, Exception e) {
            this.channel.logger.debug(String.format("batchGetUserInfo failed, sdkResCode:%d, srvResCode:%d", i1, i2));
            // As with sub-channels, the failure path drops the exception and reports null.
            this.callback.onError(i1, i2, null);
        }
    }
}
