/*
 * Requests from a Channel are posted to the main looper, where handle decodes each packet and
 * dispatches on its command: 1 is an RPC handed to the server under a timer, 2 a bind, 3 an unbind
 * and 5 a group subscribe or unsubscribe. Each is answered through Channel.OnResponse with a
 * Packer packet, or with an all-empty one from unanswered when no answer comes. State lives in the
 * static links map, one Link per channel, which broadcast, unicast and kickOut scan to push
 * packets through OnNotify. An RPC's timer uses its timeout option, else the sum of its retry
 * intervals, else 15000 ms.
 */
package com.yy.platform.baseservice;

import android.os.Handler;
import android.os.Looper;

import com.yy.platform.baseservice.marshal.Marshallable;
import com.yy.platform.baseservice.marshal.UnsignedInt;
import com.yy.platform.baseservice.util.BroadcastGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native transport of the service channel (libyyservicesdk.so and
 * libYYAccessTransSDK.so), which is not available. It carries the Channel's requests in process,
 * opens no socket and ignores the host it is given. A server stand-in registers itself with
 * {@link #setServer}; until then channels stay connecting. The transport keeps, per channel, the
 * bound uid and the subscribed groups, answers bind/unbind/subscribe itself after asking the
 * server, hands RPCs to the server and delivers the server's broadcasts, unicasts and kick-outs.
 * Everything runs on the main looper, as the native library's callbacks are posted there anyway.
 */
public final class ServiceTransport {

    /** Status codes the channel reports (the order of ConnectStatus). */
    static final int CONNECTING = 1, CONNECTED = 3, CLOSED = 4, BINDED = 6;
    /** Delivery states of a request: answered, not connected, not bound, timed out. */
    static final int ANSWERED = 1, NOT_CONNECTED = -1, NOT_BOUND = -2, TIMEOUT = -3;

    /** The other side of the channel. */
    public interface Server {
        /** A bind of uid with the token the app's token provider gave; 200 binds. */
        int onBind(Link link, long uid, byte[] token);

        void onUnbind(Link link, long uid);

        /** An RPC; answer through call.reply, now or later. */
        void onRpc(Link link, Call call);
    }

    /** One connected channel. */
    public static final class Link {
        final Channel channel;
        boolean connected;
        boolean bound;
        long uid;
        final Set<List<Long>> groups = new HashSet<>();
        final Map<String, String> headers = new HashMap<>();
        final Map<String, String> routeArgs = new HashMap<>();

        Link(Channel channel) {
            this.channel = channel;
        }

        public long getUid() {
            return bound ? uid : 0;
        }

        public boolean isSubscribed(long groupType, long groupId) {
            return groups.contains(key(groupType, groupId));
        }
    }

    /** An RPC as the server receives it. */
    public static final class Call {
        public final String context, serverName, funcName, protoType;
        public final byte[] body;
        public final Map<String, String> headers = new HashMap<>();
        final Link link;
        final int requestId;
        private boolean done;

        Call(Link link, int requestId, String context, String serverName, String funcName, byte[] body, String protoType) {
            this.link = link;
            this.requestId = requestId;
            this.context = context;
            this.serverName = serverName;
            this.funcName = funcName;
            this.body = body;
            this.protoType = protoType;
        }

        public void reply(int code, byte[] body) {
            reply(code, body, null);
        }

        /** Answers once; a reply after the timeout or a second reply is dropped. */
        public void reply(final int code, final byte[] body, final Map<String, String> headers) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (done) {
                        return;
                    }
                    done = true;
                    Packer p = new Packer(1);
                    p.pushString(context);
                    p.pushInt(code);
                    p.pushString(String.valueOf(link.getUid()));
                    p.pushString("");
                    p.pushString("");
                    p.pushString("");
                    p.pushBytes32(body);
                    p.pushMap(headers, String.class);
                    p.pushString("");
                    link.channel.OnResponse(requestId, ANSWERED, p.encode());
                }
            });
        }

        void timeout() {
            if (!done) {
                done = true;
                link.channel.OnResponse(requestId, TIMEOUT, unanswered(1));
            }
        }
    }

    private static final AtomicLong ids = new AtomicLong();
    private static final Map<Channel, Link> links = new LinkedHashMap<>();
    private static Handler handler;
    private static Server server;

    private ServiceTransport() {
    }

    private static synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private static void post(Runnable r) {
        handler().post(r);
    }

    static List<Long> key(long groupType, long groupId) {
        List<Long> k = new ArrayList<>();
        k.add(groupType);
        k.add(groupId);
        return k;
    }

    /**
     * Registers (or, with null, removes) the server. Connecting channels connect, and channels
     * that were bound bind again with a token from their token provider.
     */
    public static void setServer(final Server s) {
        post(new Runnable() {
            @Override
            public void run() {
                server = s;
                for (Link link : new ArrayList<>(links.values())) {
                    if (s == null) {
                        link.connected = false;
                        link.bound = false;
                        link.channel.OnChannelStatus(CONNECTING);
                    } else if (!link.connected) {
                        link.connected = true;
                        link.channel.OnChannelStatus(CONNECTED);
                        if (link.uid != 0 && s.onBind(link, link.uid, link.channel.requestToken(link.uid)) == 200) {
                            link.bound = true;
                            link.channel.OnChannelStatus(BINDED);
                        }
                    }
                }
            }
        });
    }

    /** Sends a broadcast to every channel subscribed to the group; returns how many got it. */
    public static int broadcast(long groupType, long groupId, String serverName, String funcName, byte[] body) {
        int n = 0;
        for (Link link : new ArrayList<>(links.values())) {
            if (link.connected && link.isSubscribed(groupType, groupId)) {
                Packer p = new Packer(0);
                p.pushLong(0);
                p.pushInt((int) (System.currentTimeMillis() / 1000));
                p.pushLong(groupType);
                p.pushLong(groupId);
                p.pushString(serverName);
                p.pushString(funcName);
                p.pushString(String.valueOf(ids.incrementAndGet()));
                p.pushBytes32(body);
                p.pushString("");
                link.channel.OnNotify(6L, p.raw());
                n++;
            }
        }
        return n;
    }

    /** Sends a message to every channel bound to uid; returns how many got it. */
    public static int unicast(long uid, String serverName, String funcName, byte[] body) {
        int n = 0;
        for (Link link : new ArrayList<>(links.values())) {
            if (link.connected && link.bound && link.uid == uid) {
                Packer p = new Packer(0);
                p.pushLong(uid);
                p.pushInt(0);
                p.pushString(serverName);
                p.pushString(funcName);
                p.pushString(String.valueOf(ids.incrementAndGet()));
                p.pushBytes32(body);
                p.pushString("");
                link.channel.OnNotify(7L, p.raw());
                n++;
            }
        }
        return n;
    }

    /** Unbinds uid everywhere and tells its channels they were forced out. */
    public static void kickOut(long uid, int code, String message) {
        for (Link link : new ArrayList<>(links.values())) {
            if (link.bound && link.uid == uid) {
                link.bound = false;
                link.uid = 0;
                Packer p = new Packer(0);
                p.pushLong(uid);
                p.pushInt(code);
                p.pushString(message);
                link.channel.OnNotify(4L, p.raw());
                link.channel.OnChannelStatus(CONNECTED);
            }
        }
    }

    static int initLibrary(long appId) {
        return 0;
    }

    static int newChannel(Channel channel) {
        return 0;
    }

    static long increaseId() {
        return ids.incrementAndGet();
    }

    static int getInstId() {
        return 1;
    }

    static int connect(final Channel channel, byte[] host) {
        // The link is kept at once, as the native side keeps its connection: a later setServer
        // connects it even when the posted status never ran.
        final Link link = new Link(channel);
        links.put(channel, link);
        post(new Runnable() {
            @Override
            public void run() {
                if (!link.connected) {
                    channel.OnChannelStatus(CONNECTING);
                }
                if (server != null && !link.connected) {
                    link.connected = true;
                    channel.OnChannelStatus(CONNECTED);
                }
                channel.OnSyncServerTime(System.currentTimeMillis());
            }
        });
        return 0;
    }

    static int close(final Channel channel) {
        post(new Runnable() {
            @Override
            public void run() {
                Link link = links.remove(channel);
                if (link != null && link.bound && server != null) {
                    server.onUnbind(link, link.uid);
                }
                channel.OnChannelStatus(CLOSED);
            }
        });
        return 0;
    }

    static int networkChange(Channel channel, int status) {
        return 0;
    }

    static int setDefaultArgs(final Channel channel, final byte[] data) {
        post(new Runnable() {
            @Override
            public void run() {
                Link link = links.get(channel);
                Reader r = new Reader(data);
                int mode = r.popInt();
                Map<String, String> route = r.popMap(String.class, String.class);
                Map<String, String> headers = r.popMap(String.class, String.class);
                if (link != null) {
                    link.routeArgs.putAll(route);
                    link.headers.putAll(headers);
                }
            }
        });
        return 0;
    }

    static int request(final Channel channel, final byte[] data) {
        post(new Runnable() {
            @Override
            public void run() {
                handle(channel, new Reader(data));
            }
        });
        return 0;
    }

    private static void handle(Channel channel, Reader r) {
        Link link = links.get(channel);
        int cmd = r.getCommand().intValue();
        if (cmd == 1) {
            String context = r.popString("UTF-8");
            String serverName = r.popString("UTF-8");
            String funcName = r.popString("UTF-8");
            byte[] body = r.popBytes();
            String protoType = r.popString("UTF-8");
            r.popMap(String.class, String.class);
            Map<String, String> headers = r.popMap(String.class, String.class);
            r.popString("UTF-8");
            int id = r.popInt();
            Options o = new Options(r);
            final Call call = new Call(link, id, context, serverName, funcName, body, protoType);
            if (link == null || !link.connected) {
                channel.OnResponse(id, NOT_CONNECTED, unanswered(1));
            } else if (!link.bound && o.bytes.get("neverbind") == null) {
                channel.OnResponse(id, NOT_BOUND, unanswered(1));
            } else {
                call.headers.putAll(link.headers);
                call.headers.putAll(headers);
                handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        call.timeout();
                    }
                }, o.timeout());
                server.onRpc(link, call);
            }
        } else if (cmd == 2) {
            r.popString("UTF-8");
            long uid = r.popLong();
            byte[] token = r.popBytes16();
            r.popLong();
            r.popMap(String.class, String.class);
            r.popInt();
            int id = r.popInt();
            if (link == null || !link.connected) {
                channel.OnResponse(id, NOT_CONNECTED, unanswered(2));
                return;
            }
            int code = server.onBind(link, uid, token);
            if (code == 200) {
                link.uid = uid;
                link.bound = true;
            }
            Packer p = new Packer(2);
            p.pushString("");
            p.pushInt(code);
            p.pushString(ErrorCodes.BindErrorText.describe(code));
            p.pushInt(0);
            channel.OnResponse(id, ANSWERED, p.encode());
            if (code == 200) {
                channel.OnChannelStatus(BINDED);
            }
        } else if (cmd == 3) {
            r.popString("UTF-8");
            r.popLong();
            int id = r.popInt();
            if (link == null || !link.connected) {
                channel.OnResponse(id, NOT_CONNECTED, unanswered(3));
                return;
            }
            boolean wasBound = link.bound;
            if (wasBound) {
                server.onUnbind(link, link.uid);
            }
            link.bound = false;
            link.uid = 0;
            Packer p = new Packer(3);
            p.pushString("");
            p.pushInt(200);
            p.pushString("");
            channel.OnResponse(id, ANSWERED, p.encode());
            if (wasBound) {
                channel.OnChannelStatus(CONNECTED);
            }
        } else if (cmd == 5) {
            String name = r.popString("UTF-8");
            ArrayList<BroadcastGroup> groups = r.popCollection(BroadcastGroup.class);
            boolean subscribe = r.popByte() == 1;
            int id = r.popInt();
            if (link == null || !link.connected) {
                channel.OnResponse(id, NOT_CONNECTED, unanswered(5));
                return;
            }
            for (BroadcastGroup g : groups) {
                if (subscribe) {
                    link.groups.add(key(g.groupType, g.groupId));
                } else {
                    link.groups.remove(key(g.groupType, g.groupId));
                }
            }
            Packer p = new Packer(5);
            p.pushString(name);
            p.pushInt(200);
            channel.OnResponse(id, ANSWERED, p.encode());
        }
    }

    /** The response of a request that got no answer: every field empty. */
    private static byte[] unanswered(int cmd) {
        Packer p = new Packer(cmd);
        p.pushString("");
        p.pushInt(0);
        if (cmd != 5) {
            p.pushString("");
        }
        if (cmd == 1) {
            p.pushString("");
            p.pushString("");
            p.pushString("");
            p.pushBytes32(null);
        }
        if (cmd == 1 || cmd == 2) {
            p.pushInt(0);
        }
        if (cmd == 1) {
            p.pushString("");
        }
        return p.encode();
    }

    /** The options every request ends with. */
    private static final class Options {
        final Map<String, Byte> bytes;
        final Map<String, Long> longs;
        long retryTotal;

        Options(Reader r) {
            bytes = r.popMap(String.class, Byte.class);
            longs = r.popMap(String.class, Long.class);
            r.popMap(String.class, String.class);
            int n = r.popInt();
            for (int i = 0; i < n; i++) {
                r.popString("UTF-8");
                for (Integer ms : r.popCollection(Integer.class)) {
                    retryTotal += ms;
                }
            }
        }

        long timeout() {
            Long t = longs.get("timeout");
            return t != null ? t : (retryTotal > 0 ? retryTotal : 15000L);
        }
    }

    private static final class Packer extends Marshallable {
        Packer(long command) {
            setCommand(UnsignedInt.valueOf(command));
        }

        byte[] raw() {
            return Arrays.copyOf(buffer.array(), buffer.position());
        }
    }

    private static final class Reader extends Marshallable {
        Reader(byte[] data) {
            decode(data);
        }
    }
}
