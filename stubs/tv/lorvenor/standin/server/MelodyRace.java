package tv.lorvenor.standin.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the melody race service of the app's servers (lorvenor-singing/melody-race and
 * lorvenor-rank): waiting users of one mode and zone are matched into a room once two or more wait;
 * the room runs its rounds (prepare, rob, sing, recognize, result) on a clock, and each stage, each
 * player change and each gift is pushed to the players (mrStageChanged, mrPlayerChanged, mrSendGift,
 * and commMatchResult for the match). A song is recognized when a recording of it reaches the server.
 */
final class MelodyRace {
    static final int MAX_PLAYERS = 4;
    static final int HP = 3;
    static final int MATCH_TIMEOUT = 30;
    static final int HEARTBEAT_TIMEOUT = 30;

    /** Stage names and how many seconds each lasts. */
    private static final String[] STAGES = {"Prepare", "PreRob", "Robbing", "RobSuccResult", "RobFailResult", "Singing",
            "Recognizing", "Singresult", "Switchround", "End"};
    private static final int[] SECONDS = {3, 3, 5, 2, 2, 15, 3, 3, 2, 5};

    static final class Player {
        long uid;
        int hp = HP;
        int score;
        int robNum;
        String status = "Playing";
        long lastBeat;
    }

    static final class Race {
        long rid;
        long sid;
        int mode;
        int type;
        final Map<Long, Player> players = new LinkedHashMap<>();
        final List<JsonObject> songs = new ArrayList<>();
        int stage;
        /** Zero-based, as the app counts rounds. */
        int round;
        long stageEnd;
        long robber;
        long singer;
        boolean recognized;
        boolean over;
        long msgId;
    }

    static final class Waiting {
        long uid;
        long since;
    }

    private final LorvenorServer server;
    private final Map<Long, Race> races = new LinkedHashMap<>();
    private final Map<String, List<Waiting>> queues = new HashMap<>();
    private final Map<Long, Long> lastMatch = new HashMap<>();
    /** uid to the times of their successful songs. */
    private final Map<Long, List<Long>> successes = new HashMap<>();
    private long nextRid = 9001;
    private ScheduledExecutorService clock;

    MelodyRace(LorvenorServer server) {
        this.server = server;
    }

    List<Object> songTypes() {
        List<Object> list = new ArrayList<>();
        for (com.google.gson.JsonElement e : server.catalogue().melodyTypes()) {
            Map<String, Object> m = new LinkedHashMap<>();
            int type = e.getAsInt();
            m.put("type", type);
            m.put("playerCount", playerCount(type));
            list.add(m);
        }
        return list;
    }

    int playerCount() {
        return playerCount(-1);
    }

    private int playerCount(int type) {
        int n = 0;
        for (Race r : races.values()) {
            n += r.over || (type >= 0 && r.type != type) ? 0 : r.players.size();
        }
        for (Map.Entry<String, List<Waiting>> e : queues.entrySet()) {
            n += type < 0 || e.getKey().endsWith(":" + type) ? e.getValue().size() : 0;
        }
        return n;
    }

    Object route(String func, LorvenorServer.Req r) {
        if (func.startsWith("getRankingList")) {
            return ranking(r);
        }
        if (func.startsWith("recognize/")) {
            String[] p = func.split("/");
            r.params.put("rid", p[1]);
            r.params.put("round", p[2]);
            r.params.put("mrsId", p[3]);
            func = "recognize";
        }
        switch (func) {
            case "getMrSongTypesConfig": {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("mrSongTypes", songTypes());
                d.put("playerCount", playerCount());
                return LorvenorServer.ok(d);
            }
            case "queryLastMatch": {
                Long rid = lastMatch.get(server.needLogin(r));
                return LorvenorServer.ok(one("rid", rid == null ? 0 : rid));
            }
            case "match":
                return match(server.needLogin(r), r.intParam("mode", 0), r.intParam("type", 0));
            case "getMyCurrentRoomInfo": {
                Race race = raceOf(server.needLogin(r));
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("has", race != null);
                d.put("mrRoomInfo", race == null ? null : roomInfo(race));
                return LorvenorServer.ok(d);
            }
            default:
                break;
        }
        long uid = server.needLogin(r);
        Race race = races.get(r.longParam("rid", 0));
        if (race == null || !race.players.containsKey(uid)) {
            if ("leave".equals(func)) {
                unqueue(uid);
                return LorvenorServer.ok(null);
            }
            throw new LorvenorServer.Fail(404, "not in this race");
        }
        Player me = race.players.get(uid);
        me.lastBeat = KtvRooms.now();
        switch (func) {
            case "enter": {
                if (race.over) {
                    // The game has ended: there is no room left to enter.
                    return LorvenorServer.ok(null);
                }
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("mediaToken", Long.toHexString(race.sid) + ":" + Long.toHexString(uid));
                d.put("mrRoomInfo", roomInfo(race));
                return LorvenorServer.ok(d);
            }
            case "heartbeat":
                return LorvenorServer.ok(race.players.size());
            case "leave":
                leave(race, uid);
                return LorvenorServer.ok(null);
            case "rob": {
                boolean succ = "Robbing".equals(STAGES[race.stage]) && race.round == r.intParam("round", -1)
                        && current(race) == r.longParam("mrsId", -1) && race.robber == 0 && me.hp > 0;
                if (succ) {
                    race.robber = uid;
                    me.robNum++;
                    enterStage(race, "RobSuccResult");
                }
                return LorvenorServer.ok(one("succ", succ));
            }
            case "recognize": {
                if (race.singer != uid || race.round != r.intParam("round", -1) || current(race) != r.longParam("mrsId", -1)
                        || !("Singing".equals(STAGES[race.stage]) || "Recognizing".equals(STAGES[race.stage]))) {
                    throw new LorvenorServer.Fail(1, "not singing now");
                }
                race.recognized = r.body.length > 0;
                return LorvenorServer.ok(null);
            }
            case "saveRecognizeOriginal": {
                long postId = server.posts.size() + 1L;
                server.posts.put(postId, uid);
                return LorvenorServer.ok(one("postId", postId));
            }
            case "addFreeGift":
                return server.ktv.freeFlower(uid);
            case "sendGift": {
                long target = r.longParam("targetUid", 0);
                if (!race.players.containsKey(target)) {
                    throw new LorvenorServer.Fail(1, "not a player");
                }
                server.ktv.send(uid, target, r.intParam("giftId", 0), r.intParam("giftAmount", 0));
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("playerFrom", player(race, uid));
                d.put("playerTo", player(race, target));
                d.put("giftId", r.longParam("giftId", 0));
                d.put("giftAmount", r.longParam("giftAmount", 0));
                pushAll(race, "mrSendGift", d);
                return LorvenorServer.ok(null);
            }
            default:
                return null;
        }
    }

    private Race raceOf(long uid) {
        for (Race r : races.values()) {
            if (!r.over && r.players.containsKey(uid)) {
                return r;
            }
        }
        return null;
    }

    private void unqueue(long uid) {
        for (List<Waiting> q : queues.values()) {
            for (Iterator<Waiting> it = q.iterator(); it.hasNext(); ) {
                if (it.next().uid == uid) {
                    it.remove();
                }
            }
        }
    }

    /** Queues uid for mode and zone; two or more waiting make a race, told by commMatchResult. */
    private Object match(long uid, int mode, int type) {
        Race playing = raceOf(uid);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("playing", playing != null);
        d.put("preRid", playing != null ? playing.rid : 0);
        if (playing != null) {
            return LorvenorServer.ok(d);
        }
        unqueue(uid);
        String key = mode + ":" + type;
        List<Waiting> q = queues.get(key);
        if (q == null) {
            q = new ArrayList<>();
            queues.put(key, q);
        }
        Waiting w = new Waiting();
        w.uid = uid;
        w.since = KtvRooms.now();
        q.add(w);
        if (q.size() >= 2) {
            Race race = new Race();
            race.rid = nextRid++;
            race.sid = 90000000L + race.rid;
            race.mode = mode;
            race.type = type;
            while (!q.isEmpty() && race.players.size() < MAX_PLAYERS) {
                Player p = new Player();
                p.uid = q.remove(0).uid;
                p.lastBeat = KtvRooms.now();
                race.players.put(p.uid, p);
                lastMatch.put(p.uid, race.rid);
            }
            List<JsonObject> songs = server.catalogue().songs();
            Collections.shuffle(songs);
            race.songs.addAll(songs.subList(0, Math.min(5, songs.size())));
            race.stage = 0;
            race.stageEnd = KtvRooms.now() + SECONDS[0] * 1000L;
            races.put(race.rid, race);
            for (long p : race.players.keySet()) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("succ", true);
                m.put("rid", race.rid);
                server.push(p, "commMatchResult", m, ++race.msgId, race.rid);
            }
        }
        startClock();
        return LorvenorServer.ok(d);
    }

    private synchronized void startClock() {
        if (clock == null) {
            clock = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "melody-race-clock");
                    t.setDaemon(true);
                    return t;
                }
            });
            clock.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    synchronized (server.lock) {
                        tick();
                    }
                }
            }, 500, 500, TimeUnit.MILLISECONDS);
        }
    }

    /** Ends waits that found nobody, drops silent players and moves races whose stage is over. */
    private void tick() {
        long now = KtvRooms.now();
        for (List<Waiting> q : queues.values()) {
            for (Iterator<Waiting> it = q.iterator(); it.hasNext(); ) {
                Waiting w = it.next();
                if (now - w.since > MATCH_TIMEOUT * 1000L) {
                    it.remove();
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("succ", false);
                    m.put("rid", 0);
                    server.push(w.uid, "commMatchResult", m, now, 0);
                }
            }
        }
        for (Race race : new ArrayList<>(races.values())) {
            for (Player p : new ArrayList<>(race.players.values())) {
                if (!race.over && now - p.lastBeat > HEARTBEAT_TIMEOUT * 1000L) {
                    leave(race, p.uid);
                }
            }
            if (race.over && now > race.stageEnd) {
                races.remove(race.rid);
            } else if (!race.over && now >= race.stageEnd) {
                next(race);
            }
        }
    }

    /** The stage after the current one. */
    private void next(Race race) {
        String stage = STAGES[race.stage];
        switch (stage) {
            case "Prepare":
            case "Switchround":
                race.robber = 0;
                race.singer = 0;
                race.recognized = false;
                enterStage(race, "PreRob");
                break;
            case "PreRob":
                enterStage(race, "Robbing");
                break;
            case "Robbing":
                enterStage(race, "RobFailResult");
                break;
            case "RobSuccResult":
                race.singer = race.robber;
                enterStage(race, "Singing");
                break;
            case "RobFailResult":
                nextRound(race);
                break;
            case "Singing":
                enterStage(race, "Recognizing");
                break;
            case "Recognizing": {
                Player p = race.players.get(race.singer);
                if (p != null) {
                    if (race.recognized) {
                        p.score++;
                        List<Long> times = successes.get(p.uid);
                        if (times == null) {
                            times = new ArrayList<>();
                            successes.put(p.uid, times);
                        }
                        times.add(KtvRooms.now());
                    } else {
                        p.hp--;
                    }
                }
                enterStage(race, "Singresult");
                pushAll(race, "mrPlayerChanged", one("rankPlayers", ranks(race)));
                break;
            }
            default:
                nextRound(race);
                break;
        }
    }

    private void nextRound(Race race) {
        int alive = 0;
        for (Player p : race.players.values()) {
            alive += p.hp > 0 ? 1 : 0;
        }
        if (race.round + 1 >= race.songs.size() || alive < 2) {
            race.over = true;
            enterStage(race, "End");
        } else {
            race.round++;
            enterStage(race, "Switchround");
        }
    }

    private void enterStage(Race race, String name) {
        for (int i = 0; i < STAGES.length; i++) {
            if (STAGES[i].equals(name)) {
                race.stage = i;
                race.stageEnd = KtvRooms.now() + SECONDS[i] * 1000L;
            }
        }
        pushAll(race, "mrStageChanged", one("stage", stage(race)));
    }

    private void leave(Race race, long uid) {
        Player p = race.players.get(uid);
        if (p == null) {
            return;
        }
        p.status = "Leave";
        pushAll(race, "mrPlayerChanged", one("rankPlayers", ranks(race)));
        race.players.remove(uid);
        if (!race.over && race.players.size() < 2) {
            race.over = true;
            enterStage(race, "End");
        } else if (!race.over && (race.singer == uid || race.robber == uid)) {
            race.singer = 0;
            race.robber = 0;
            nextRound(race);
        }
    }

    private long current(Race race) {
        return race.songs.get(race.round).get("acpId").getAsLong();
    }

    private Map<String, Object> player(Race race, long uid) {
        Player p = race.players.get(uid);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", uid);
        m.put("userInfo", server.accounts.userInfo(uid));
        m.put("hp", p == null ? 0 : p.hp);
        m.put("status", p == null ? "Leave" : p.status);
        m.put("score", p == null ? 0 : p.score);
        m.put("robNum", p == null ? 0 : p.robNum);
        return m;
    }

    private List<Object> ranks(Race race) {
        List<Player> list = new ArrayList<>(race.players.values());
        Collections.sort(list, new Comparator<Player>() {
            @Override
            public int compare(Player a, Player b) {
                return b.score != a.score ? b.score - a.score : b.hp - a.hp;
            }
        });
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("rank", i + 1);
            m.put("player", player(race, list.get(i).uid));
            out.add(m);
        }
        return out;
    }

    private Map<String, Object> stage(Race race) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("stageId", STAGES[race.stage]);
        s.put("remainingTime", (int) Math.max(0, race.stageEnd - KtvRooms.now()));
        s.put("round", race.round);
        if (race.robber != 0) {
            s.put("robSuccResultData", one("robbingPlayer", player(race, race.robber)));
        }
        if (race.singer != 0) {
            s.put("singingData", one("singingPlayer", player(race, race.singer)));
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("singingPlayer", player(race, race.singer));
            result.put("singSucc", race.recognized);
            s.put("singResultData", result);
        }
        s.put("endData", one("rankPlayers", ranks(race)));
        return s;
    }

    private Map<String, Object> roomInfo(Race race) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("rid", race.rid);
        m.put("sid", race.sid);
        m.put("mode", race.mode);
        m.put("type", race.type);
        List<Object> players = new ArrayList<>();
        for (long uid : race.players.keySet()) {
            players.add(player(race, uid));
        }
        m.put("players", players);
        m.put("stage", stage(race));
        List<Object> details = new ArrayList<>();
        for (JsonObject song : race.songs) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("mrsId", song.get("acpId").getAsLong());
            d.put("prettySongName", song.get("songName").getAsString());
            d.put("singers", server.catalogue().singersOf(song));
            d.put("leadUserInfo", server.accounts.userInfo(race.players.keySet().iterator().next()));
            d.put("leadLyrics", song.get("lead").getAsString());
            d.put("leadSongUrl", "");
            d.put("singLyrics", song.get("sing").getAsString());
            details.add(d);
        }
        m.put("mrSongDetails", details);
        m.put("heartbeatInterval", 10);
        return m;
    }

    /** Successful songs per user in the last day or week, most first. */
    private Object ranking(LorvenorServer.Req r) {
        long since = KtvRooms.now() - (r.param("rankKey", "").endsWith("_week") ? 7 : 1) * 86400_000L;
        final Map<Long, Integer> scores = new HashMap<>();
        for (Map.Entry<Long, List<Long>> e : successes.entrySet()) {
            int n = 0;
            for (long t : e.getValue()) {
                n += t >= since ? 1 : 0;
            }
            if (n > 0) {
                scores.put(e.getKey(), n);
            }
        }
        List<Long> uids = new ArrayList<>(scores.keySet());
        Collections.sort(uids, new Comparator<Long>() {
            @Override
            public int compare(Long a, Long b) {
                return scores.get(b) - scores.get(a);
            }
        });
        long me = r.longParam("loginUid", 0);
        List<Object> list = new ArrayList<>();
        int offset = Math.max(0, r.intParam("offset", 0));
        List<Long> page = Catalogue.page(uids, offset, r.intParam("limit", 20));
        for (int i = 0; i < page.size(); i++) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("rank", offset + i + 1);
            m.put("score", scores.get(page.get(i)));
            m.put("state", me == 0 ? 0 : server.followState(me, page.get(i)));
            m.put("userInfo", server.accounts.userInfo(page.get(i)));
            list.add(m);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("hasNext", offset + page.size() < uids.size());
        if (me != 0 && server.accounts.exists(me)) {
            Map<String, Object> mine = new LinkedHashMap<>();
            mine.put("score", scores.containsKey(me) ? scores.get(me) : 0);
            mine.put("userInfo", server.accounts.userInfo(me));
            d.put("userRankInfo", mine);
        }
        d.put("rankingList", list);
        return LorvenorServer.ok(d);
    }

    private void pushAll(Race race, String msgType, Object body) {
        for (long uid : race.players.keySet()) {
            server.push(uid, msgType, body, ++race.msgId, race.rid);
        }
    }

    private static Map<String, Object> one(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }
}
