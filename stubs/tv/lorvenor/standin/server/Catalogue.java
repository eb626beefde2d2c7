package tv.lorvenor.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import tv.athena.util.AppContext;

/**
 * Stand-in for the catalogue services of the app's servers (lorvenor-accompaniment, lorvenor-home,
 * lorvenor-config): songs, singers, MVs, banners, search words and config values from the data file
 * standin/catalogue.json in the app's assets, searched and paged here. An MV is the video of a song:
 * its mvId is the song's acpId.
 */
final class Catalogue {
    private final LorvenorServer server;
    private final JsonObject data;
    private final Map<Long, JsonObject> singers = new LinkedHashMap<>();
    private final Map<Long, JsonObject> songs = new LinkedHashMap<>();
    private final Map<String, Integer> hotness = new LinkedHashMap<>();
    private final Map<Long, byte[]> packages = new LinkedHashMap<>();

    private Catalogue(LorvenorServer server, JsonObject data) {
        this.server = server;
        this.data = data;
        for (JsonElement e : data.getAsJsonArray("singers")) {
            singers.put(e.getAsJsonObject().get("singerId").getAsLong(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("songs")) {
            songs.put(e.getAsJsonObject().get("acpId").getAsLong(), e.getAsJsonObject());
        }
    }

    static Catalogue load(LorvenorServer server) {
        try {
            return new Catalogue(server, LorvenorServer.readJson(AppContext.context.getAssets().open("standin/catalogue.json"))
                    .getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("no catalogue", e);
        }
    }

    List<String> blockedWords() {
        List<String> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("blockedWords")) {
            list.add(e.getAsString());
        }
        return list;
    }

    JsonArray melodyTypes() {
        return data.getAsJsonArray("melodyTypes");
    }

    JsonObject config(String bssCode) {
        JsonObject all = data.getAsJsonObject("config");
        JsonObject c = all.has(bssCode) ? all.getAsJsonObject(bssCode) : all.getAsJsonObject("");
        return c.deepCopy();
    }

    Object route(String func, LorvenorServer.Req r) {
        switch (func) {
            case "listHotTab":
                return hotTab(r.intParam("offset", 0), r.intParam("limit", 20));
            case "banner/getBannerList": {
                List<Object> list = new ArrayList<>();
                long now = System.currentTimeMillis();
                for (JsonElement e : data.getAsJsonArray("banners")) {
                    JsonObject b = e.getAsJsonObject();
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", b.get("id").getAsInt());
                    m.put("startTime", now - 86400_000L);
                    m.put("endTime", now + b.get("days").getAsLong() * 86400_000L);
                    m.put("skipValue", b.get("skipValue").getAsString());
                    m.put("pitchUrl", "");
                    list.add(m);
                }
                return LorvenorServer.ok(one("bannerList", list));
            }
            case "common/reportExpose":
                server.exposed("type" + r.param("type", ""), r.param("ids", ""));
                return LorvenorServer.ok(null);
            case "accompaniment/listBySingerId": {
                List<Object> list = new ArrayList<>();
                for (JsonObject s : songs.values()) {
                    if (singerIds(s).contains(r.longParam("singerId", 0))) {
                        list.add(song(s));
                    }
                }
                return LorvenorServer.ok(one("accompaniments", list));
            }
            case "accompaniment/listByAcpIds": {
                List<Object> list = new ArrayList<>();
                for (String id : r.param("acpIds", "").split(",")) {
                    JsonObject s = songs.get(parse(id));
                    if (s != null) {
                        list.add(song(s));
                    }
                }
                return LorvenorServer.ok(one("accompaniments", list));
            }
            case "search/listPopularSearchs": {
                List<Object> list = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("searchWords")) {
                    list.add(one("keyword", e.getAsString()));
                }
                return LorvenorServer.ok(one("searchs", list));
            }
            case "search/listSearchHints":
            case "search/doSearch":
            case "mvSearch/listSearchHints":
            case "mvSearch/doSearch":
                return search(func, r);
            case "singer/listSingersByCategory": {
                List<Object> list = new ArrayList<>();
                for (JsonObject s : singers.values()) {
                    if (matches(s, "language", r.param("language", "")) && matches(s, "type", r.param("type", ""))) {
                        list.add(singer(s));
                    }
                }
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("hots", list.subList(0, Math.min(4, list.size())));
                d.put("singers", list);
                return LorvenorServer.ok(d);
            }
            case "report/reportAccompaniment":
                if (r.param("songName", "").trim().isEmpty()) {
                    throw new LorvenorServer.Fail(1, "songName required");
                }
                return LorvenorServer.ok(null);
            case "mv/listHotMvs": {
                List<Object> all = new ArrayList<>();
                for (JsonObject s : hot()) {
                    all.add(mv(s));
                }
                return LorvenorServer.ok(one("mvs", page(all, r.intParam("offset", 0), r.intParam("limit", 20))));
            }
            case "mv/listHotSingers": {
                List<Object> list = new ArrayList<>();
                for (JsonObject s : singers.values()) {
                    list.add(singer(s));
                }
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("hots", list.subList(0, Math.min(4, list.size())));
                d.put("singers", list);
                return LorvenorServer.ok(d);
            }
            case "mv/listBySingerId": {
                List<Object> list = new ArrayList<>();
                for (JsonObject s : songs.values()) {
                    if (singerIds(s).contains(r.longParam("singerId", 0))) {
                        list.add(mv(s));
                    }
                }
                return LorvenorServer.ok(one("mvs", list));
            }
            default:
                if (func.startsWith("package/")) {
                    return songPackage(Long.parseLong(func.substring(8).replace(".zip", "")));
                }
                if (func.startsWith("mv/file/")) {
                    return mvFile(func.substring(8));
                }
                return null;
        }
    }

    /**
     * The song's resource package that the app caches before recording: lyric.lrc (its lead and
     * sing lines, word-timed), pitch.txt (one note per line) and accompaniment.wav, 16-bit mono
     * silence at 1 kHz as long as the song.
     */
    byte[] songPackage(long acpId) {
        JsonObject s = songs.get(acpId);
        if (s == null) {
            return null;
        }
        byte[] zip = packages.get(acpId);
        if (zip == null) {
            String lyric = "[roll-type:2]\n[ori:start]\n<0,3000>" + s.get("lead").getAsString() + "[00:03.00]\n\n<0,3000>"
                    + s.get("sing").getAsString() + "[00:08.00]\n[ori:end]\n";
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(bytes)) {
                out.putNextEntry(new ZipEntry("lyric.lrc"));
                out.write(lyric.getBytes(LorvenorServer.UTF8));
                out.putNextEntry(new ZipEntry("pitch.txt"));
                out.write("60 3.0 3.0\n62 8.0 3.0\n".getBytes(LorvenorServer.UTF8));
                out.putNextEntry(new ZipEntry("accompaniment.wav"));
                out.write(wav(s));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            zip = bytes.toByteArray();
            packages.put(acpId, zip);
        }
        return zip;
    }

    /** 16-bit mono silence at 1 kHz as long as the song. */
    private static byte[] wav(JsonObject s) {
        int dataSize = s.get("duration").getAsInt() * 1000 * 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(LorvenorServer.UTF8)).putInt(36 + dataSize).put("WAVEfmt ".getBytes(LorvenorServer.UTF8))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(1000).putInt(2000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes(LorvenorServer.UTF8)).putInt(dataSize);
        return wav.array();
    }

    /**
     * An MV's files and a song's tracks: "<id>/accompaniment.wav" and "<id>/original.wav" (the song's
     * silence) and "<id>/video.mp4" (a placeholder naming the song).
     */
    private byte[] mvFile(String name) {
        JsonObject s = songs.get(parse(name.substring(0, name.indexOf('/'))));
        if (s == null) {
            return null;
        }
        return name.endsWith("/accompaniment.wav") || name.endsWith("/original.wav") ? wav(s) : name.endsWith("/video.mp4") ? ("video " + name(s)).getBytes(LorvenorServer.UTF8) : null;
    }

    /** Hints and searches: singers whose name and songs whose name or singer contain the query. */
    private Object search(String func, LorvenorServer.Req r) {
        boolean mv = func.startsWith("mvSearch");
        String q = r.param("query", "").trim().toLowerCase(Locale.ROOT);
        long targetId = r.longParam("targetId", 0);
        boolean singerOnly = "Singer".equalsIgnoreCase(r.param("type", "")) && targetId > 0;
        List<Object> foundSingers = new ArrayList<>();
        List<Object> foundSongs = new ArrayList<>();
        if (!q.isEmpty() || singerOnly) {
            for (JsonObject s : singers.values()) {
                if (!singerOnly && name(s).toLowerCase(Locale.ROOT).contains(q)) {
                    foundSingers.add(singer(s));
                }
            }
            for (JsonObject s : songs.values()) {
                boolean hit = singerOnly ? singerIds(s).contains(targetId)
                        : name(s).toLowerCase(Locale.ROOT).contains(q) || singerNames(s).toLowerCase(Locale.ROOT).contains(q);
                if (hit) {
                    foundSongs.add(mv ? mv(s) : song(s));
                }
            }
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("singers", foundSingers);
        d.put(mv ? "mvs" : "accompaniments", foundSongs);
        if (func.endsWith("listSearchHints")) {
            if (mv) {
                return LorvenorServer.ok(one("hints", d));
            }
            Map<String, Object> m = LorvenorServer.ok(one("hints", d));
            m.put("isLast", true);
            return m;
        }
        d.put("matchSinger", !foundSingers.isEmpty());
        d.put(mv ? "matchMv" : "matchAccompaniment", !foundSongs.isEmpty());
        for (JsonObject s : songs.values()) {
            if (name(s).toLowerCase(Locale.ROOT).equals(q)) {
                count(s);
            }
        }
        return LorvenorServer.ok(d);
    }

    /**
     * The hot tab: songs by how often they were sung and searched, with the open KTV rooms as the
     * fourth site and the melody zones as the seventh, paged by offset and limit.
     */
    private Object hotTab(int offset, int limit) {
        List<Object> sites = new ArrayList<>();
        for (JsonObject s : hot()) {
            Map<String, Object> site = new LinkedHashMap<>();
            site.put("type", 1);
            site.put("accompaniment", song(s));
            sites.add(site);
        }
        List<Object> rooms = server.ktv.publicRooms(0, 10);
        if (!rooms.isEmpty()) {
            Map<String, Object> site = new LinkedHashMap<>();
            site.put("type", 2);
            site.put("krs", rooms);
            sites.add(Math.min(3, sites.size()), site);
        }
        Map<String, Object> melody = new LinkedHashMap<>();
        melody.put("type", 3);
        melody.put("mrSongTypes", server.melody.songTypes());
        melody.put("playerCount", server.melody.playerCount());
        sites.add(Math.min(6, sites.size()), melody);
        return LorvenorServer.ok(one("siteInfos", page(sites, offset, limit)));
    }

    void count(JsonObject song) {
        String k = String.valueOf(song.get("acpId").getAsLong());
        Integer n = hotness.get(k);
        hotness.put(k, n == null ? 1 : n + 1);
    }

    private List<JsonObject> hot() {
        List<JsonObject> list = new ArrayList<>(songs.values());
        final Map<String, Integer> h = hotness;
        java.util.Collections.sort(list, new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                Integer x = h.get(a.get("acpId").getAsString());
                Integer y = h.get(b.get("acpId").getAsString());
                return (y == null ? 0 : y) - (x == null ? 0 : x);
            }
        });
        return list;
    }

    JsonObject songById(long id) {
        return songs.get(id);
    }

    List<JsonObject> songs() {
        return new ArrayList<>(songs.values());
    }

    static <T> List<T> page(List<T> all, int offset, int limit) {
        int from = Math.max(0, Math.min(offset, all.size()));
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + Math.max(0, limit))));
    }

    /** An empty value is the app's "all" (it sends language 0 and type -1 as empty). */
    private static boolean matches(JsonObject o, String field, String want) {
        return want.isEmpty() || want.equals(o.get(field).getAsString());
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, Object> one(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }

    private static String name(JsonObject o) {
        return o.has("songName") ? o.get("songName").getAsString() : o.get("name").getAsString();
    }

    private static List<Long> singerIds(JsonObject song) {
        List<Long> ids = new ArrayList<>();
        for (JsonElement e : song.getAsJsonArray("singerIds")) {
            ids.add(e.getAsLong());
        }
        return ids;
    }

    String singerNames(JsonObject song) {
        StringBuilder sb = new StringBuilder();
        for (long id : singerIds(song)) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(name(singers.get(id)));
        }
        return sb.toString();
    }

    JsonObject singer(JsonObject s) {
        JsonObject o = s.deepCopy();
        o.addProperty("avatarUrl", "");
        return o;
    }

    JsonArray singersOf(JsonObject song) {
        JsonArray a = new JsonArray();
        for (long id : singerIds(song)) {
            a.add(singer(singers.get(id)));
        }
        return a;
    }

    /** A song as HomeAccompanimentInfo reads it. */
    JsonObject song(JsonObject s) {
        JsonObject o = new JsonObject();
        o.addProperty("acpId", s.get("acpId").getAsLong());
        o.addProperty("songName", name(s));
        o.add("singers", singersOf(s));
        o.addProperty("singerNameListString", singerNames(s));
        o.addProperty("duration", s.get("duration").getAsInt());
        o.addProperty("language", s.get("language").getAsInt());
        o.addProperty("genre", s.get("genre").getAsInt());
        long acpId = s.get("acpId").getAsLong();
        o.addProperty("resZipUrl", server.baseUrl + "/lorvenor-accompaniment/package/" + acpId + ".zip");
        o.addProperty("acpFileSize", songPackage(acpId).length);
        String files = server.baseUrl + "/lorvenor-accompaniment/mv/file/" + acpId;
        o.addProperty("acpUrl", files + "/accompaniment.wav");
        o.addProperty("oriSongUrl", files + "/original.wav");
        o.addProperty("resZipMd5", LorvenorServer.md5(songPackage(acpId)));
        return o;
    }

    /** The song's video as MvInfo reads it. */
    JsonObject mv(JsonObject s) {
        JsonObject o = new JsonObject();
        o.addProperty("mvId", s.get("acpId").getAsLong());
        o.addProperty("songName", name(s));
        o.add("singers", singersOf(s));
        o.addProperty("singerNameListString", singerNames(s));
        String files = server.baseUrl + "/lorvenor-accompaniment/mv/file/" + s.get("acpId").getAsLong();
        o.add("videoInfos", mvFileInfo(files + "/video.mp4"));
        o.add("acpAudioInfos", mvFileInfo(files + "/accompaniment.wav"));
        o.add("oriSongAudioInfos", new JsonArray());
        return o;
    }

    /** A file of an MV, with no md5: the app fetches it anew for each choice and checks none. */
    private static JsonArray mvFileInfo(String url) {
        JsonObject info = new JsonObject();
        info.addProperty("bitrate", 300);
        info.addProperty("url", url);
        info.addProperty("md5", "");
        JsonArray list = new JsonArray();
        list.add(info);
        return list;
    }
}
