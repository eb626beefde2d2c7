package tv.lorvenor.standin.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the KTV room service of the app's servers (lorvenor-singing/ktv-room and
 * ktv-room-list, and the room gifts of lorvenor-gift): rooms with their seats, members, requested
 * songs and singing state, kept in memory. Each change is pushed to the room's members as the event
 * the app registers for (krTakeSeat, krEnter, ...), through the service channel.
 */
final class KtvRooms {
    static final int SEATS = 8;
    /** Seconds a user waits after closing a room of a kind before creating another. */
    static final int CREATE_COOLDOWN = 60;
    /** Members whose heartbeat is older than this many seconds are dropped. */
    static final int HEARTBEAT_TIMEOUT = 60;
    /** Seconds an invite to a seat waits for its answer before another may be sent. */
    static final int INVITE_TIMEOUT = 30;
    /** Seconds a singer has, once told to prepare, to say he is ready before the room hears he is not. */
    static final int READY_TIMEOUT = 10;
    static final int FREE_FLOWERS_PER_DAY = 10;
    static final int FLOWER = 1;
    /** Songs one user may have waiting in a room's queue. */
    static final int SONGS_PER_USER = 5;

    static final class Member {
        long uid;
        boolean micOpen;
        long enterTime;
        long lastBeat;
    }

    static final class Song {
        long songId;
        long uid;
        long mvId;
    }

    static final class Room {
        long rid;
        String roomNo;
        String name;
        int type;
        long sid;
        long owner;
        final long[] seats = new long[SEATS];
        final boolean[] locked = new boolean[SEATS];
        final Map<Long, Member> members = new LinkedHashMap<>();
        final List<Song> songs = new ArrayList<>();
        final Map<Long, Long> invited = new HashMap<>();
        /** Audience members asking the owner for a seat, in the order they asked. */
        final Map<Long, Long> micRequests = new LinkedHashMap<>();
        int singMode;
        int singStatus;
        boolean ready;
        long preparedAt;
        boolean notReadyTold;
        long songStart;
        long pausedAt = -1;
        long msgId;
        long created;
        Map<String, Object> lastTimestamp;
        final Map<Integer, int[]> giftStats = new HashMap<>();
    }

    private final LorvenorServer server;
    private final Map<Long, Room> rooms = new LinkedHashMap<>();
    /** Rooms their owners closed: rid to room number. */
    private final Map<Long, String> closed = new HashMap<>();
    /** uid+":"+type to the time its creator may create again. */
    private final Map<String, Long> cooldowns = new HashMap<>();
    /** uid to giftId to {have, received, sent}. */
    private final Map<Long, Map<Integer, int[]>> gifts = new HashMap<>();
    private final Map<String, Integer> freeFlowers = new HashMap<>();
    private long nextRid = 5001;
    private long nextSongId = 1;

    KtvRooms(LorvenorServer server) {
        this.server = server;
    }

    Room roomOf(long uid) {
        for (Room r : rooms.values()) {
            if (r.members.containsKey(uid)) {
                return r;
            }
        }
        return null;
    }

    Object route(String path, LorvenorServer.Req r) {
        expire();
        notReady();
        int slash = path.indexOf('/');
        String func = path.substring(slash + 1);
        if (path.startsWith("ktv-room-list/")) {
            return list(func, r);
        }
        switch (func) {
            case "getRoomConfig": {
                Map<String, Object> d = new LinkedHashMap<>();
                List<String> critical = new ArrayList<>();
                critical.add("krPrepareSing");
                critical.add("krReadyToSing");
                critical.add("krEndSing");
                critical.add("krCutSong");
                d.put("criticalMsgTypes", critical);
                d.put("heartbeatInterval", 20);
                return LorvenorServer.ok(d);
            }
            case "ackMsg":
                return LorvenorServer.ok(null);
            case "create":
                return create(server.needLogin(r), r.param("name", "").trim(), r.intParam("type", 1));
            case "getMyCurrentRoomInfo": {
                Room room = roomOf(server.needLogin(r));
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("has", room != null);
                d.put("roomInfo", room == null ? null : roomInfo(room));
                return LorvenorServer.ok(d);
            }
            case "enter":
            case "enterByRoomNo": {
                Room room = null;
                for (Room x : rooms.values()) {
                    if ("enter".equals(func) ? x.rid == r.longParam("rid", 0) : x.roomNo.equals(r.param("roomNo", ""))) {
                        room = x;
                    }
                }
                if (room == null) {
                    boolean gone = "enter".equals(func) ? closed.containsKey(r.longParam("rid", 0)) : closed.containsValue(r.param("roomNo", ""));
                    throw gone ? new LorvenorServer.Fail(101, "room closed") : new LorvenorServer.Fail(106, "no such room");
                }
                return enter(room, server.needLogin(r));
            }
            default:
                break;
        }
        long uid = server.needLogin(r);
        Room room = rooms.get(r.longParam("rid", 0));
        if (room == null || !room.members.containsKey(uid)) {
            throw new LorvenorServer.Fail(404, "not in room");
        }
        Member me = room.members.get(uid);
        me.lastBeat = now();
        long target = r.longParam("targetUid", 0);
        switch (func) {
            case "heartbeat":
                return LorvenorServer.ok(room.members.size());
            case "leave":
                leave(room, uid, false);
                return LorvenorServer.ok(null);
            case "getRoomPerformance": {
                List<Object> stats = new ArrayList<>();
                for (Map.Entry<Integer, int[]> e : room.giftStats.entrySet()) {
                    Map<String, Object> g = new LinkedHashMap<>();
                    g.put("giftId", e.getKey());
                    g.put("receiveCount", e.getValue()[0]);
                    g.put("sendCount", e.getValue()[1]);
                    stats.add(g);
                }
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("duration", (now() - room.created) / 1000);
                d.put("giftStats", stats);
                d.put("numOfUsers", room.members.size());
                return LorvenorServer.ok(d);
            }
            case "listAudiencesAndMicReq": {
                List<Object> mic = new ArrayList<>();
                List<Object> normal = new ArrayList<>();
                List<Object> req = new ArrayList<>();
                for (Member m : room.members.values()) {
                    (seatOf(room, m.uid) >= 0 ? mic : room.micRequests.containsKey(m.uid) ? req : normal).add(audience(room, m.uid));
                }
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("micReqAudiences", req);
                d.put("micAudiences", mic);
                d.put("normalAudiences", normal);
                return LorvenorServer.ok(d);
            }
            case "takeSeat": {
                int index = r.intParam("seatIndex", -1);
                if (index < 0 || index >= SEATS || room.locked[index] || room.seats[index] != 0) {
                    throw new LorvenorServer.Fail(1, "seat not free");
                }
                int old = seatOf(room, uid);
                if (old >= 0) {
                    room.seats[old] = 0;
                }
                room.seats[index] = uid;
                seatPush(room, "krTakeSeat", uid, old >= 0);
                return LorvenorServer.ok(null);
            }
            case "leaveSeat":
                if (!unseat(room, uid)) {
                    throw new LorvenorServer.Fail(1, "not seated");
                }
                seatPush(room, "krLeaveSeat", uid, true);
                return LorvenorServer.ok(null);
            case "lockOrUnlockSeat": {
                ownerOnly(room, uid);
                int index = r.intParam("seatIndex", -1);
                if (index < 0 || index >= SEATS) {
                    throw new LorvenorServer.Fail(1, "no such seat");
                }
                boolean lock = Boolean.parseBoolean(r.param("lock", "false"));
                if (lock && room.seats[index] != 0) {
                    long seated = room.seats[index];
                    room.seats[index] = 0;
                    seatPush(room, "krOwForceLeaveSeat", seated, true);
                }
                room.locked[index] = lock;
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("lock", lock);
                d.put("seatIndex", index);
                d.put("seats", seats(room));
                pushAll(room, "krLockOrUnlockSeat", d);
                return LorvenorServer.ok(null);
            }
            case "requestMic": {
                if (seatOf(room, uid) >= 0 || room.micRequests.containsKey(uid)) {
                    throw new LorvenorServer.Fail(1, "cannot request");
                }
                room.micRequests.put(uid, now());
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("userInfo", server.accounts.userInfo(uid));
                d.put("numOfMicRequest", room.micRequests.size());
                push(room, room.owner, "krRequestMic", d);
                return LorvenorServer.ok(null);
            }
            case "owInviteToSeat":
                ownerOnly(room, uid);
                if (!room.members.containsKey(target) || seatOf(room, target) >= 0) {
                    throw new LorvenorServer.Fail(1, "cannot invite");
                }
                if (room.micRequests.containsKey(target)) {
                    // Inviting one who asked for a seat grants his request: he takes the first free seat.
                    int free = freeSeat(room);
                    if (free < 0) {
                        throw new LorvenorServer.Fail(1, "seats full");
                    }
                    room.micRequests.remove(target);
                    room.seats[free] = target;
                    Map<String, Object> d = new LinkedHashMap<>();
                    d.put("audience", audience(room, target));
                    d.put("audiences", audiences(room));
                    d.put("numOfMicRequest", room.micRequests.size());
                    d.put("micFull", freeSeat(room) < 0);
                    pushAll(room, "krAcceptMicRequest", d);
                    seatPush(room, "krTakeSeat", target, false);
                    return LorvenorServer.ok(null);
                }
                Long invitedAt = room.invited.get(target);
                if (invitedAt != null && now() - invitedAt < INVITE_TIMEOUT * 1000L) {
                    throw new LorvenorServer.Fail(1, "invite pending");
                }
                room.invited.put(target, now());
                push(room, target, "krOwInviteToSeat", one("audience", audience(room, target)));
                return LorvenorServer.ok(null);
            case "acceptOwInviteToSeat": {
                if (room.invited.remove(uid) == null) {
                    throw new LorvenorServer.Fail(1, "not invited");
                }
                int free = freeSeat(room);
                if (free < 0) {
                    throw new LorvenorServer.Fail(1, "seats full");
                }
                room.seats[free] = uid;
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("audience", audience(room, uid));
                d.put("seats", seats(room));
                pushAll(room, "krAcceptOwInviteToSeat", d);
                return LorvenorServer.ok(null);
            }
            case "rejectOwInviteToSeat":
                if (room.invited.remove(uid) == null) {
                    throw new LorvenorServer.Fail(1, "not invited");
                }
                push(room, room.owner, "krRejectOwInviteToSeat", one("audience", audience(room, uid)));
                return LorvenorServer.ok(null);
            case "owForceLeaveSeat":
                ownerOnly(room, uid);
                if (!unseat(room, target)) {
                    throw new LorvenorServer.Fail(1, "not seated");
                }
                seatPush(room, "krOwForceLeaveSeat", target, true);
                return LorvenorServer.ok(null);
            case "kick":
                ownerOnly(room, uid);
                if (!room.members.containsKey(target) || target == uid) {
                    throw new LorvenorServer.Fail(1, "cannot kick");
                }
                leave(room, target, true);
                return LorvenorServer.ok(null);
            case "openMic":
            case "closeMic": {
                if (seatOf(room, uid) < 0) {
                    throw new LorvenorServer.Fail(1, "not seated");
                }
                me.micOpen = "openMic".equals(func);
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("userTrigger", true);
                d.put("audience", audience(room, uid));
                d.put("audiences", audiences(room));
                pushAll(room, me.micOpen ? "krOpenMic" : "krCloseMic", d);
                return LorvenorServer.ok(null);
            }
            case "switchSingMode":
                if (room.songs.isEmpty() || room.songs.get(0).uid != uid) {
                    throw new LorvenorServer.Fail(1, "not the singer");
                }
                room.singMode = r.intParam("singMode", 0);
                pushAll(room, "krSwitchSingMode", one("singMode", room.singMode));
                return LorvenorServer.ok(null);
            case "requestSong": {
                if (server.catalogue().songById(r.longParam("mvId", 0)) == null) {
                    throw new LorvenorServer.Fail(404, "no such song");
                }
                int queued = 0;
                for (Song q : room.songs) {
                    queued += q.uid == uid ? 1 : 0;
                }
                if (queued >= SONGS_PER_USER) {
                    throw new LorvenorServer.Fail(109, "queue full");
                }
                Song s = new Song();
                s.songId = nextSongId++;
                s.uid = uid;
                s.mvId = r.longParam("mvId", 0);
                room.songs.add(s);
                server.catalogue().count(server.catalogue().songById(s.mvId));
                songChanged(room, uid, s, 1);
                if (room.songs.size() == 1) {
                    prepare(room);
                }
                return LorvenorServer.ok(null);
            }
            case "listRequestedSongs":
                return LorvenorServer.ok(one("requestedSongs", requested(room)));
            case "upSong":
            case "deleteSong": {
                Song s = find(room, r.longParam("songId", 0));
                if (s == null || s == room.songs.get(0) || (s.uid != uid && room.owner != uid)) {
                    throw new LorvenorServer.Fail(1, "cannot change song");
                }
                room.songs.remove(s);
                if ("upSong".equals(func)) {
                    room.songs.add(1, s);
                }
                songChanged(room, uid, s, "upSong".equals(func) ? 5 : 4);
                return LorvenorServer.ok(one("requestedSongs", requested(room)));
            }
            case "readyToSing":
            case "pauseSong":
            case "continuePlaySong":
            case "endSing":
            case "cutSong":
                return sing(room, uid, func, r);
            case "getFlowerLimit":
                return LorvenorServer.ok(one("limit", FREE_FLOWERS_PER_DAY - freeTaken(uid)));
            case "addFreeGift":
                return freeFlower(uid);
            case "sendGift": {
                int giftId = r.intParam("giftId", 0);
                int amount = r.intParam("giftAmount", 0);
                send(uid, target, giftId, amount);
                int[] stat = room.giftStats.get(giftId);
                if (stat == null) {
                    stat = new int[2];
                    room.giftStats.put(giftId, stat);
                }
                stat[0] += amount;
                stat[1] += amount;
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("userInfoFom", server.accounts.userInfo(uid));
                d.put("userInfoTo", server.accounts.userInfo(target));
                d.put("giftId", giftId);
                d.put("giftAmount", amount);
                pushAll(room, "krSendGift", d);
                return LorvenorServer.ok(null);
            }
            default:
                return null;
        }
    }

    /** One of the day's free flowers, while any are left. */
    Object freeFlower(long uid) {
        if (freeTaken(uid) >= FREE_FLOWERS_PER_DAY) {
            throw new LorvenorServer.Fail(1, "free flowers used up");
        }
        freeFlowers.put(day(uid), freeTaken(uid) + 1);
        gift(uid, FLOWER)[0]++;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("giftId", FLOWER);
        d.put("amount", 1);
        return LorvenorServer.ok(d);
    }

    /** Moves amount of a gift the sender holds to the target. */
    void send(long from, long to, int giftId, int amount) {
        if (amount <= 0 || !server.accounts.exists(to) || to == from) {
            throw new LorvenorServer.Fail(1, "invalid gift");
        }
        int[] mine = gift(from, giftId);
        if (mine[0] < amount) {
            throw new LorvenorServer.Fail(2, "not enough gifts");
        }
        mine[0] -= amount;
        mine[2] += amount;
        gift(to, giftId)[1] += amount;
    }

    int[] gift(long uid, int giftId) {
        Map<Integer, int[]> m = gifts.get(uid);
        if (m == null) {
            m = new LinkedHashMap<>();
            gifts.put(uid, m);
        }
        int[] g = m.get(giftId);
        if (g == null) {
            g = new int[3];
            m.put(giftId, g);
        }
        return g;
    }

    private Map<String, Object> userGift(long uid, int giftId) {
        int[] g = gift(uid, giftId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", uid);
        m.put("giftId", giftId);
        m.put("giftCount", g[0]);
        m.put("receiveCount", g[1]);
        m.put("sentCount", g[2]);
        return m;
    }

    /** lorvenor-gift: a user's gifts, all or one. */
    Object gifts(String func, LorvenorServer.Req r) {
        long uid = r.longParam("uid", 0);
        if ("gift/getUserGift".equals(func)) {
            return LorvenorServer.ok(userGift(uid, r.intParam("giftId", FLOWER)));
        }
        if ("gift/getUserAllGift".equals(func)) {
            List<Object> list = new ArrayList<>();
            if (gifts.containsKey(uid)) {
                for (Integer id : new ArrayList<>(gifts.get(uid).keySet())) {
                    list.add(userGift(uid, id));
                }
            }
            return LorvenorServer.ok(one("gifts", list));
        }
        return null;
    }

    int freeTaken(long uid) {
        Integer n = freeFlowers.get(day(uid));
        return n == null ? 0 : n;
    }

    private static String day(long uid) {
        return uid + ":" + (System.currentTimeMillis() / 86400_000L);
    }

    private Object list(String func, LorvenorServer.Req r) {
        switch (func) {
            case "queryAccess": {
                long uid = server.needLogin(r);
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("privateRoom", access(uid, 0));
                d.put("publicRoom", access(uid, 1));
                return LorvenorServer.ok(d);
            }
            case "clearSeconds": {
                long uid = server.needLogin(r);
                cooldowns.remove(uid + ":0");
                cooldowns.remove(uid + ":1");
                return LorvenorServer.ok(null);
            }
            case "listRooms": {
                List<Object> all = publicRooms(0, Integer.MAX_VALUE);
                int offset = r.intParam("offset", 0);
                int limit = r.intParam("limit", 20);
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("krs", Catalogue.page(all, offset, limit));
                d.put("hasNext", offset + limit < all.size());
                d.put("roomUserLimit", String.valueOf(SEATS));
                return LorvenorServer.ok(d);
            }
            case "listFollowRooms": {
                long uid = server.needLogin(r);
                List<Object> all = new ArrayList<>();
                for (long f : server.following(uid)) {
                    Room room = roomOf(f);
                    if (room != null) {
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("rid", room.rid);
                        m.put("type", room.type);
                        m.put("name", room.name);
                        m.put("currentSingMv", currentMv(room));
                        m.put("followUser", server.accounts.userInfo(f));
                        m.put("full", freeSeat(room) < 0);
                        m.put("sid", room.sid);
                        all.add(m);
                    }
                }
                return LorvenorServer.ok(one("krs", Catalogue.page(all, r.intParam("offset", 0), r.intParam("limit", 20))));
            }
            case "exposureRooms":
                server.exposed("room", r.param("rids", ""));
                return LorvenorServer.ok(null);
            case "reportUser":
                server.accounts.report(server.needLogin(r), r.longParam("target", 0), r.param("reason", ""));
                return LorvenorServer.ok(null);
            default:
                return null;
        }
    }

    private Map<String, Object> access(long uid, int type) {
        Long until = cooldowns.get(uid + ":" + type);
        int seconds = until == null ? 0 : (int) Math.max(0, (until - now() + 999) / 1000);
        boolean owns = false;
        for (Room r : rooms.values()) {
            owns |= r.owner == uid;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("access", seconds == 0 && !owns);
        m.put("seconds", seconds);
        return m;
    }

    /** The public rooms, fullest first, as BaseRoomInfo reads them. */
    List<Object> publicRooms(int offset, int limit) {
        expire();
        List<Room> list = new ArrayList<>();
        for (Room r : rooms.values()) {
            if (r.type == 1) {
                list.add(r);
            }
        }
        java.util.Collections.sort(list, new java.util.Comparator<Room>() {
            @Override
            public int compare(Room a, Room b) {
                return b.members.size() != a.members.size() ? b.members.size() - a.members.size() : Long.compare(b.rid, a.rid);
            }
        });
        List<Object> out = new ArrayList<>();
        for (Room r : Catalogue.page(list, offset, limit)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("rid", r.rid);
            m.put("name", r.name);
            m.put("sid", r.sid);
            m.put("type", r.type);
            m.put("currentSingMv", currentMv(r));
            m.put("roomOwnerUserInfo", server.accounts.userInfo(r.owner));
            m.put("numOfUsers", r.members.size());
            out.add(m);
        }
        return out;
    }

    private Object create(long uid, String name, int type) {
        if (!(Boolean) access(uid, type == 1 ? 1 : 0).get("access")) {
            throw new LorvenorServer.Fail(3, "create limit");
        }
        if (name.isEmpty() || name.length() > 30) {
            throw new LorvenorServer.Fail(1, "invalid room name");
        }
        Room room = new Room();
        room.rid = nextRid++;
        room.roomNo = String.valueOf(100000 + room.rid);
        room.sid = 80000000L + room.rid;
        room.name = name;
        room.type = type == 1 ? 1 : 0;
        room.owner = uid;
        room.created = now();
        Room old = roomOf(uid);
        if (old != null) {
            leave(old, uid, false);
        }
        rooms.put(room.rid, room);
        join(room, uid);
        room.seats[0] = uid;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("mediaToken", mediaToken(room, uid));
        d.put("roomInfo", roomInfo(room));
        return LorvenorServer.ok(d);
    }

    private Object enter(Room room, long uid) {
        Room old = roomOf(uid);
        if (old != null && old != room) {
            leave(old, uid, false);
        }
        boolean isNew = !room.members.containsKey(uid);
        if (isNew) {
            join(room, uid);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("audience", audience(room, uid));
            d.put("audiences", audiences(room));
            pushAll(room, "krEnter", d);
        }
        room.members.get(uid).lastBeat = now();
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("mediaToken", mediaToken(room, uid));
        d.put("roomInfo", roomInfo(room));
        d.put("isNewToken", isNew);
        return LorvenorServer.ok(d);
    }

    private void join(Room room, long uid) {
        Member m = new Member();
        m.uid = uid;
        m.enterTime = now();
        m.lastBeat = now();
        room.members.put(uid, m);
    }

    /** A member leaves or is kicked; the owner leaving closes the room. */
    void leave(Room room, long uid, boolean kick) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("kick", kick);
        d.put("userInfo", server.accounts.userInfo(uid));
        boolean seated = unseat(room, uid);
        room.invited.remove(uid);
        room.micRequests.remove(uid);
        boolean wasSinger = !room.songs.isEmpty() && room.songs.get(0).uid == uid;
        for (Iterator<Song> it = room.songs.iterator(); it.hasNext(); ) {
            if (it.next().uid == uid) {
                it.remove();
            }
        }
        List<Long> listeners = new ArrayList<>(room.members.keySet());
        room.members.remove(uid);
        d.put("audiences", audiences(room));
        for (long to : listeners) {
            push(room, to, "krLeave", d);
        }
        if (uid == room.owner) {
            for (long to : room.members.keySet()) {
                push(room, to, "krRoomClose", one("userInfo", server.accounts.userInfo(uid)));
            }
            rooms.remove(room.rid);
            closed.put(room.rid, room.roomNo);
            cooldowns.put(uid + ":" + room.type, now() + CREATE_COOLDOWN * 1000L);
            return;
        }
        if (seated) {
            seatPush(room, "krLeaveSeat", uid, true);
        }
        if (wasSinger) {
            prepare(room);
        }
    }

    /** Members without a heartbeat for a while leave. */
    private void expire() {
        long limit = now() - HEARTBEAT_TIMEOUT * 1000L;
        for (Room room : new ArrayList<>(rooms.values())) {
            for (Member m : new ArrayList<>(room.members.values())) {
                if (m.lastBeat < limit && rooms.containsKey(room.rid) && room.members.containsKey(m.uid)) {
                    leave(room, m.uid, false);
                }
            }
        }
    }

    /** Rooms whose singer was told to prepare a while ago and is not ready yet hear it, once a song. */
    private void notReady() {
        for (Room room : rooms.values()) {
            if (!room.songs.isEmpty() && !room.ready && !room.notReadyTold
                    && now() - room.preparedAt > READY_TIMEOUT * 1000L) {
                room.notReadyTold = true;
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("requestedSong", requestedSong(room.songs.get(0)));
                d.put("audience", audience(room, room.songs.get(0).uid));
                pushAll(room, "krNotReadyToSing", d);
            }
        }
    }

    private Object sing(Room room, long uid, String func, LorvenorServer.Req r) {
        Song s = room.songs.isEmpty() ? null : room.songs.get(0);
        if (s == null || s.songId != r.longParam("songid", -1)) {
            throw new LorvenorServer.Fail(1, "not the current song");
        }
        boolean singer = s.uid == uid;
        switch (func) {
            case "readyToSing": {
                if (!singer || room.ready) {
                    throw new LorvenorServer.Fail(1, "not the singer");
                }
                room.ready = true;
                room.singStatus = 1;
                room.songStart = now();
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("hasContinueLastSong", false);
                d.put("numOfRequestedSongs", room.songs.size());
                d.put("requestedSong", requestedSong(s));
                d.put("singMode", room.singMode);
                pushAll(room, "krReadyToSing", d);
                return LorvenorServer.ok(null);
            }
            case "pauseSong": {
                if (!singer || room.singStatus != 1) {
                    throw new LorvenorServer.Fail(1, "not singing");
                }
                room.singStatus = 2;
                room.pausedAt = r.longParam("currentSongTime", 0);
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("currentSongTime", room.pausedAt);
                d.put("requestedSong", requestedSong(s));
                pushAll(room, "krPauseSong", d);
                return LorvenorServer.ok(null);
            }
            case "continuePlaySong":
                if (!singer || room.singStatus != 2) {
                    throw new LorvenorServer.Fail(1, "not paused");
                }
                room.singStatus = 1;
                pushAll(room, "krContinuePlaySong", one("requestedSong", requestedSong(s)));
                return LorvenorServer.ok(null);
            case "endSing": {
                if (!singer) {
                    throw new LorvenorServer.Fail(1, "not the singer");
                }
                int[] received = gift(uid, FLOWER);
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("requestedSong", requestedSong(s));
                d.put("duration", room.ready ? (now() - room.songStart) / 1000 : 0);
                d.put("receiveCount", received[1]);
                d.put("userInfo", server.accounts.userInfo(uid));
                room.songs.remove(0);
                pushAll(room, "krEndSing", d);
                prepare(room);
                return LorvenorServer.ok(null);
            }
            default: {
                if (!singer && uid != room.owner) {
                    throw new LorvenorServer.Fail(1, "cannot cut");
                }
                room.songs.remove(0);
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("audience", audience(room, uid));
                d.put("requestedSong", requestedSong(s));
                pushAll(room, "krCutSong", d);
                songChanged(room, uid, s, 2);
                prepare(room);
                return LorvenorServer.ok(null);
            }
        }
    }

    /** The first requested song, if any, becomes current: its singer is told to prepare. */
    private void prepare(Room room) {
        room.ready = false;
        room.preparedAt = now();
        room.notReadyTold = false;
        room.singStatus = 0;
        room.singMode = 0;
        room.pausedAt = -1;
        if (room.songs.isEmpty()) {
            return;
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("requestedSong", requestedSong(room.songs.get(0)));
        d.put("hasContinueLastSong", false);
        pushAll(room, "krPrepareSing", d);
    }

    private void songChanged(Room room, long uid, Song s, int reason) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("numOfRequestedSongs", room.songs.size());
        d.put("reason", reason);
        d.put("requestUserInfo", server.accounts.userInfo(uid));
        d.put("requestedSong", requestedSong(s));
        pushAll(room, "krRequestedSongChanged", d);
    }

    /** The singer's play position, told to the rest of the room. */
    void timestamp(long uid, long id, long songId, long audioTime, long mvTime) {
        for (Room room : rooms.values()) {
            if ((room.rid == id || room.sid == id) && !room.songs.isEmpty() && room.songs.get(0).uid == uid
                    && room.songs.get(0).songId == songId) {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("audioTime", audioTime);
                d.put("mvTime", mvTime);
                d.put("rid", room.rid);
                d.put("currentSingUid", uid);
                d.put("songId", songId);
                room.lastTimestamp = d;
                for (long to : room.members.keySet()) {
                    if (to != uid) {
                        push(room, to, "krPubTimestamp", d);
                    }
                }
                return;
            }
        }
        throw new LorvenorServer.Fail(1, "not the singer");
    }

    /** Tells target, when in a room with from, that from follows them now. */
    void followed(long from, long target) {
        Room room = roomOf(target);
        if (room != null && room.members.containsKey(from)) {
            push(room, target, "krFollowed", one("userInfo", server.accounts.userInfo(from)));
        }
    }

    private void ownerOnly(Room room, long uid) {
        if (room.owner != uid) {
            throw new LorvenorServer.Fail(403, "owner only");
        }
    }

    private static int seatOf(Room room, long uid) {
        for (int i = 0; i < SEATS; i++) {
            if (room.seats[i] == uid) {
                return i;
            }
        }
        return -1;
    }

    private static int freeSeat(Room room) {
        for (int i = 0; i < SEATS; i++) {
            if (room.seats[i] == 0 && !room.locked[i]) {
                return i;
            }
        }
        return -1;
    }

    private boolean unseat(Room room, long uid) {
        int i = seatOf(room, uid);
        if (i < 0) {
            return false;
        }
        room.seats[i] = 0;
        Member m = room.members.get(uid);
        if (m != null) {
            m.micOpen = false;
        }
        return true;
    }

    private void seatPush(Room room, String msgType, long uid, boolean changed) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("audience", audience(room, uid));
        d.put("seats", seats(room));
        d.put("seatChanged", changed);
        pushAll(room, msgType, d);
    }

    private Song find(Room room, long songId) {
        for (Song s : room.songs) {
            if (s.songId == songId) {
                return s;
            }
        }
        return null;
    }

    private void pushAll(Room room, String msgType, Object body) {
        for (long uid : room.members.keySet()) {
            push(room, uid, msgType, body);
        }
    }

    private void push(Room room, long uid, String msgType, Object body) {
        server.push(uid, msgType, body, ++room.msgId, room.rid);
    }

    private static String mediaToken(Room room, long uid) {
        return Long.toHexString(room.sid) + ":" + Long.toHexString(uid) + ":" + Long.toHexString(System.nanoTime());
    }

    private Object audience(Room room, long uid) {
        Member m = room.members.get(uid);
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("uid", uid);
        a.put("hasMic", seatOf(room, uid) >= 0);
        a.put("micOpen", m != null && m.micOpen);
        a.put("enterTime", m == null ? 0 : m.enterTime);
        a.put("userInfo", server.accounts.userInfo(uid));
        return a;
    }

    private List<Object> audiences(Room room) {
        List<Object> list = new ArrayList<>();
        for (long uid : room.members.keySet()) {
            list.add(audience(room, uid));
        }
        return list;
    }

    private List<Object> seats(Room room) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < SEATS; i++) {
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("index", i);
            s.put("state", room.seats[i] != 0 ? 1 : room.locked[i] ? 2 : 0);
            s.put("audience", room.seats[i] != 0 ? audience(room, room.seats[i]) : null);
            list.add(s);
        }
        return list;
    }

    private Object currentMv(Room room) {
        return room.songs.isEmpty() ? null : server.catalogue().mv(server.catalogue().songById(room.songs.get(0).mvId));
    }

    private Object requestedSong(Song s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("songId", s.songId);
        m.put("uid", s.uid);
        m.put("mv", server.catalogue().mv(server.catalogue().songById(s.mvId)));
        return m;
    }

    private List<Object> requested(Room room) {
        List<Object> list = new ArrayList<>();
        for (Song s : room.songs) {
            list.add(requestedSong(s));
        }
        return list;
    }

    /** The room as RoomInfo reads it. */
    Map<String, Object> roomInfo(Room room) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("rid", room.rid);
        m.put("roomNo", room.roomNo);
        m.put("name", room.name);
        m.put("type", room.type);
        m.put("sid", room.sid);
        m.put("roomOwnerUid", room.owner);
        m.put("seats", seats(room));
        m.put("numOfUsers", room.members.size());
        List<Long> normal = new ArrayList<>();
        List<Object> infos = new ArrayList<>();
        for (long uid : room.members.keySet()) {
            if (seatOf(room, uid) < 0) {
                normal.add(uid);
            }
            infos.add(server.accounts.userInfo(uid));
        }
        m.put("normalUids", normal);
        m.put("audiences", audiences(room));
        m.put("relatedUserInfos", infos);
        m.put("currentSingUid", room.songs.isEmpty() ? 0 : room.songs.get(0).uid);
        m.put("nextSingUid", room.songs.size() < 2 ? 0 : room.songs.get(1).uid);
        m.put("requestedSongs", requested(room));
        m.put("singMode", room.singMode);
        m.put("singStatus", room.singStatus);
        m.put("lastPubTimeStamp", room.lastTimestamp);
        return m;
    }

    private static Map<String, Object> one(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }

    static long now() {
        return System.currentTimeMillis();
    }
}
