/*
 * Stand-in for the app's API server, which cannot be had here. A small HTTP server on this machine
 * (JDK com.sun.net.httpserver + Gson) that answers the routes of app/tfs/api/TfsApi.java and the
 * stream route api/v3/content/{id}/play from its own seed data (stubserver/seed.json) and media
 * files (stubserver/media/). Logins, tokens, library, follows, subscriptions, playlists and stream
 * logs are kept per profile in memory.
 *
 * In-process: StubServer server = StubServer.start(0); server.baseUrl(); server.stop();
 * One command (from the project directory; port 0 or none = any free port):
 *   java -cp ~/.m2/repository/com/google/code/gson/gson/2.11.0/gson-2.11.0.jar \
 *        stubs/server/java/stubserver/StubServer.java 8080
 * Data is read from the class path (stubserver/...) or else from stubs/server/resources
 * (or the directory named by -Dstubserver.resources).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class StubServer {

    static final Gson GSON = new Gson();
    static final Set<String> CONTENT_TYPES = Set.of("music", "podcast", "video");

    // ------------------------------------------------------------------ seed and state

    static class Profile {
        long id; String name, img, pin; Integer max_offline_days; Map<String, Boolean> allowed;
    }

    static class User {
        long id; String email, password; List<Profile> profiles = new ArrayList<>();
    }

    /** One catalogue entry: category, artist, collection (album/single/show/story), content or playlist. */
    static class Tile {
        long id; String type, content_type, title, kind, img, description, release_date;
        Long artist_id, collection_id, parent_id, owner_profile_id;
        List<Long> featured_artist_ids = new ArrayList<>(), categories = new ArrayList<>(), contents = new ArrayList<>();
        Integer track_num; long length; int popularity;
        @SerializedName("public") boolean isPublic;
        String lyrics; JsonElement lyrics_sync;
    }

    static class Banner {
        long id, entity_id; String content_type, entity_type, img, url, type;
    }

    static class Seed {
        List<User> users = new ArrayList<>(); List<Tile> tiles = new ArrayList<>(); List<Banner> banners = new ArrayList<>();
    }

    static class Session {
        final User user; final Profile profile; final String deviceId;
        Session(User user, Profile profile, String deviceId) { this.user = user; this.profile = profile; this.deviceId = deviceId; }
    }

    static class StreamLog {
        long contentId, seconds; Long current; String contentType, deviceId, streamedAt; boolean offline; long seq;
    }

    /** What one profile changed: library ("type/id" in order added), follows, subscriptions, positions, logs. */
    static class ProfileState {
        final Set<String> library = new LinkedHashSet<>();
        final Set<Long> followed = new LinkedHashSet<>(), subscribed = new LinkedHashSet<>();
        final LinkedHashMap<Long, Long> progress = new LinkedHashMap<>();
        final List<StreamLog> logs = new ArrayList<>();
    }

    private final Seed seed;
    private final Map<Long, Tile> tiles = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<Long, ProfileState> states = new HashMap<>();
    private final Map<Long, Integer> plays = new HashMap<>();
    private final Map<Long, String[]> devices = new HashMap<>();
    private final List<String> resetRequests = new ArrayList<>();
    private final List<Map<String, String>> streamRequests = new ArrayList<>();
    private long nextPlaylistId = 9001, logSeq;

    // ------------------------------------------------------------------ server

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final List<Route> routes = new ArrayList<>();

    private StubServer(int port) throws IOException {
        seed = GSON.fromJson(new String(resource("seed.json"), StandardCharsets.UTF_8), Seed.class);
        for (Tile t : seed.tiles) tiles.put(t.id, t);
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    public static StubServer start(int port) throws IOException { return new StubServer(port); }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** For tests: every token given out so far is revoked, as when sessions expire on the server. */
    public synchronized void expireSessions() { sessions.clear(); }

    /** For tests: what a profile may use changes on the server, as when the account owner edits it. */
    public synchronized void setAllowed(long profileId, String ct, boolean on) {
        seed.users.forEach(u -> u.profiles.stream().filter(p -> p.id == profileId).forEach(p -> p.allowed.put(ct, on)));
    }

    /** For tests: the publisher adds titles to the catalogue (a JSON array of tiles in the seed's form). */
    public synchronized void addTiles(String json) {
        for (Tile t : GSON.fromJson(json, Tile[].class)) tiles.put(t.id, t);
    }

    /** For tests: the publisher withdraws a title from the catalogue. */
    public synchronized void removeTile(long id) {
        tiles.remove(id);
    }

    /** For tests: whether the server has the profile following the artist. */
    public synchronized boolean follows(long profileId, long artistId) {
        return stateOf(profileId).followed.contains(artistId);
    }

    /** For tests: the profile's stream logs as the server stored them, oldest first ("content=1201 seconds=2 current=3 device=D offline=false"). */
    public synchronized List<String> streamLogs(long profileId) {
        return stateOf(profileId).logs.stream().map(l -> "content=" + l.contentId + " seconds=" + l.seconds + " current=" + l.current
                + " device=" + l.deviceId + " offline=" + l.offline).collect(Collectors.toList());
    }

    /** For tests: the headers each stream request (api/v3/content/{id}/play) came with, oldest first. */
    public synchronized List<Map<String, String>> streamRequests() {
        return new ArrayList<>(streamRequests);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stub API server listening at " + server.baseUrl() + "  (app: -Dtfs.server=" + server.baseUrl() + ")");
    }

    static byte[] resource(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/" + name)) {
            if (in != null) return in.readAllBytes();
        }
        Path file = Path.of(System.getProperty("stubserver.resources", "stubs/server/resources"), "stubserver", name);
        return Files.exists(file) ? Files.readAllBytes(file) : null;
    }

    // ------------------------------------------------------------------ routing

    interface Handler { Object handle(Req r) throws IOException; }

    record Route(String method, Pattern pattern, List<String> names, boolean open, Handler handler) {}

    /** Body already written by the handler (media files). */
    static final Object RAW = new Object();

    static class ApiException extends RuntimeException {
        final int status;
        ApiException(int status, String message) { super(message); this.status = status; }
    }

    class Req {
        final HttpExchange ex; final Map<String, String> vars = new HashMap<>();
        final Map<String, List<String>> query, form; final String body; Session session;

        Req(HttpExchange ex, String body) {
            this.ex = ex; this.body = body;
            query = parseForm(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            form = type != null && type.startsWith("application/x-www-form-urlencoded") ? parseForm(body) : Map.of();
        }

        String param(String name) {
            List<String> v = form.containsKey(name) ? form.get(name) : query.get(name);
            return v == null || v.isEmpty() || v.get(0).isEmpty() ? null : v.get(0);
        }
        Long longParam(String name) {
            String v = param(name);
            try { return v == null ? null : Long.valueOf(v); } catch (NumberFormatException e) { throw new ApiException(422, "The " + name + " must be a number."); }
        }
        boolean flag(String name) { Long v = longParam(name); return v != null && v != 0; }
        List<Long> longs(String name) {
            List<String> v = form.containsKey(name) ? form.get(name) : query.getOrDefault(name, List.of());
            return v.stream().filter(s -> !s.isEmpty()).map(Long::valueOf).collect(Collectors.toList());
        }
        List<String> strings(String name) { return form.containsKey(name) ? form.get(name) : query.getOrDefault(name, List.of()); }
        long id() { return Long.parseLong(vars.get("id")); }
        String ct() { return vars.get("ct"); }
        Profile profile() { return session.profile; }
        ProfileState state() { return stateOf(session.profile.id); }
        /** Absolute URLs point back at the host the client used to reach this server. */
        String base() { String h = ex.getRequestHeaders().getFirst("Host"); return h == null ? baseUrl() : "http://" + h + "/"; }
    }

    static Map<String, List<String>> parseForm(String s) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            m.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return m;
    }

    private void on(String method, String path, boolean open, Handler h) {
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
        StringBuilder re = new StringBuilder();
        int last = 0;
        while (m.find()) {
            re.append(Pattern.quote(path.substring(last, m.start()))).append(m.group(1).equals("id") ? "(\\d+)" : "([^/]+)");
            names.add(m.group(1));
            last = m.end();
        }
        re.append(Pattern.quote(path.substring(last)));
        routes.add(new Route(method, Pattern.compile(re.toString()), names, open, h));
    }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            int status = 200;
            Object out;
            try {
                out = dispatch(ex, path, body);
            } catch (ApiException e) {
                status = e.status;
                out = error(e.getMessage());
            } catch (RuntimeException e) {
                status = 500;
                out = error("Server error: " + e);
            }
            if (out == RAW) return;
            if (out == null) {
                ex.sendResponseHeaders(204, -1);
                return;
            }
            byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
        }
    }

    private Object dispatch(HttpExchange ex, String path, String body) throws IOException {
        boolean pathMatched = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (!m.matches()) continue;
            pathMatched = true;
            if (!route.method.equals(ex.getRequestMethod())) continue;
            Req r = new Req(ex, body);
            for (int i = 0; i < route.names.size(); i++) r.vars.put(route.names.get(i), m.group(i + 1));
            synchronized (this) {
                if (!route.open) {
                    String auth = ex.getRequestHeaders().getFirst("Authorization");
                    r.session = auth != null && auth.startsWith("Bearer ") ? sessions.get(auth.substring(7).trim()) : null;
                    if (r.session == null) throw new ApiException(401, "Unauthenticated.");
                }
                String ct = r.ct();
                if (ct != null) {
                    if (!CONTENT_TYPES.contains(ct)) throw new ApiException(404, "Unknown content type " + ct + ".");
                    if (r.session != null && !allowed(r.profile(), ct)) throw new ApiException(403, "This profile may not use " + ct + ".");
                }
                return route.handler.handle(r);
            }
        }
        throw new ApiException(pathMatched ? 405 : 404, pathMatched ? "Method not allowed." : "Not found.");
    }

    static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        o.addProperty("error", message);
        return o;
    }

    static JsonObject message(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return o;
    }

    private void routes() {
        // session
        on("POST", "api/v3/profile-list", true, this::profilesForLogin);
        on("POST", "api/v3/login", true, this::login);
        on("POST", "api/v3/forgot-password", true, this::forgotPassword);
        on("POST", "api/v3/profile/swap", false, this::swapProfile);
        on("GET", "api/v3/profile/list", false, r -> profilesJson(r.session.user, r.base()));
        on("GET", "api/v3/profile", false, r -> profileJson(r.session.user, r.profile(), r.base()));
        on("GET", "api/v3/device", false, this::lastDevice);
        on("POST", "api/v3/device", false, this::registerDevice);
        // stream logs, stream, media (media is open: downloads and images are fetched without auth)
        on("POST", "api/v3/content/log-bulk", false, this::logBulk);
        on("POST", "api/v3/content/{id}/log", false, this::logPlayback);
        on("GET", "api/v3/content/{id}/play", false, this::play);
        on("GET", "media/audio/{file}", true, this::downloadFile);
        on("GET", "media/{dir}/{file}", true, r -> sendFile(r, r.vars.get("dir") + "/" + r.vars.get("file")));
        // per content type
        on("GET", "api/v3/{ct}", false, this::dashboard);
        on("GET", "api/v3/{ct}/library", false, this::libraryCounts);
        on("POST", "api/v3/{ct}/library/{type}/{id}", false, r -> library(r, true));
        on("DELETE", "api/v3/{ct}/library/{type}/{id}", false, r -> library(r, false));
        on("GET", "api/v3/{ct}/content", false, this::listContent);
        on("GET", "api/v3/{ct}/content/recent", false, this::recent);
        on("POST", "api/v3/{ct}/content/recommended", false, this::recommended);
        on("POST", "api/v3/{ct}/content/download", false, this::downloads);
        on("POST", "api/v3/{ct}/content/{id}", false, r -> tileJson(find(r, "content"), r, true));
        on("GET", "api/v3/{ct}/collection", false, this::listCollections);
        on("GET", "api/v3/{ct}/collection/{id}", false, this::collectionLanding);
        on("POST", "api/v3/{ct}/collection/{id}", false, r -> tileJson(find(r, "collection"), r, true));
        on("POST", "api/v3/{ct}/collection/{id}/subscribe", false, r -> subscribe(r, true));
        on("DELETE", "api/v3/{ct}/collection/{id}/subscribe", false, r -> subscribe(r, false));
        on("GET", "api/v3/{ct}/artist", false, this::listArtists);
        on("GET", "api/v3/{ct}/artist/{id}", false, this::artistLanding);
        on("POST", "api/v3/{ct}/artist/{id}/follow", false, r -> follow(r, true));
        on("DELETE", "api/v3/{ct}/artist/{id}/follow", false, r -> follow(r, false));
        on("GET", "api/v3/{ct}/category", false, this::listCategories);
        on("GET", "api/v3/{ct}/category/{id}", false, this::categoryLanding);
        on("GET", "api/v3/{ct}/playlist", false, this::listPlaylists);
        on("POST", "api/v3/{ct}/playlist", false, this::createPlaylist);
        on("GET", "api/v3/{ct}/playlist/{id}", false, r -> one("playlist", tileJson(playlist(r, false), r, true)));
        on("POST", "api/v3/{ct}/playlist/{id}", false, r -> tileJson(playlist(r, false), r, true));
        on("PATCH", "api/v3/{ct}/playlist/{id}", false, this::updatePlaylist);
        on("DELETE", "api/v3/{ct}/playlist/{id}", false, this::deletePlaylist);
        on("POST", "api/v3/{ct}/playlist/{id}/add", false, this::addToPlaylist);
        on("POST", "api/v3/{ct}/search", false, this::search);
        on("POST", "api/v3/{ct}/search/quick", false, this::quickSearch);
        on("POST", "api/v3/{ct}/{type}/search", false, this::searchPaged);
        // listTiles: the generic list route, after every fixed one above
        on("GET", "api/v3/{ct}/{type}", false, this::listTiles);
    }

    // ------------------------------------------------------------------ session handlers

    private User checkCredentials(Req r) {
        String email = r.param("email"), password = r.param("password");
        User user = seed.users.stream().filter(u -> u.email.equalsIgnoreCase(email == null ? "" : email.trim())).findFirst().orElse(null);
        if (user == null || !user.password.equals(password)) throw new ApiException(422, "These credentials do not match our records.");
        return user;
    }

    private Object profilesForLogin(Req r) { return profilesJson(checkCredentials(r), r.base()); }

    private Object login(Req r) {
        User user = checkCredentials(r);
        Long profileId = r.longParam("profile_id");
        if (profileId == null && user.profiles.size() != 1) throw new ApiException(422, "Choose a profile.");
        Profile profile = profileId == null ? user.profiles.get(0) : profileOf(user, profileId);
        return newSession(user, profile, r.param("pin"), null, r.base());
    }

    private Object swapProfile(Req r) {
        Long profileId = r.longParam("profile_id");
        if (profileId == null) throw new ApiException(422, "Choose a profile.");
        Session old = r.session;
        Object out = newSession(old.user, profileOf(old.user, profileId), r.param("pin"), old.deviceId, r.base());
        sessions.values().remove(old);
        return out;
    }

    private Profile profileOf(User user, long profileId) {
        return user.profiles.stream().filter(p -> p.id == profileId).findFirst()
                .orElseThrow(() -> new ApiException(422, "This profile does not belong to the account."));
    }

    private JsonObject newSession(User user, Profile profile, String pin, String deviceId, String base) {
        if (profile.pin != null && !profile.pin.equals(pin)) throw new ApiException(422, "The PIN is incorrect.");
        String token = UUID.randomUUID().toString().replace("-", "");
        Session s = new Session(user, profile, deviceId != null ? deviceId : "dev-" + UUID.randomUUID().toString().substring(0, 8));
        sessions.put(token, s);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("device_id", s.deviceId);
        o.add("profile", profileJson(user, profile, base));
        o.addProperty("max_offline_days", profile.max_offline_days);
        return o;
    }

    private Object forgotPassword(Req r) {
        String email = r.param("email");
        if (email == null || seed.users.stream().noneMatch(u -> u.email.equalsIgnoreCase(email.trim())))
            throw new ApiException(422, "We can't find a user with that email address.");
        resetRequests.add(email.trim());
        return message("We have emailed a password reset link to " + email.trim() + ".");
    }

    private Object lastDevice(Req r) {
        String[] d = devices.get(r.session.user.id);
        JsonObject o = new JsonObject();
        o.addProperty("device_id", d == null ? r.session.deviceId : d[0]);
        o.addProperty("device_name", d == null ? null : d[1]);
        return o;
    }

    private Object registerDevice(Req r) {
        String id = r.param("device_id");
        if (id == null) throw new ApiException(422, "The device id is required.");
        devices.put(r.session.user.id, new String[]{id, r.param("device_name")});
        return lastDevice(r);
    }

    static boolean allowed(Profile p, String ct) { return p.allowed == null || Boolean.TRUE.equals(p.allowed.get(ct)); }

    JsonObject profilesJson(User user, String base) {
        JsonArray a = new JsonArray();
        user.profiles.forEach(p -> a.add(profileJson(user, p, base)));
        return one("profiles", a);
    }

    static JsonObject profileJson(User user, Profile p, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("user_id", user.id);
        o.addProperty("name", p.name);
        o.addProperty("img", p.img == null ? null : base + "media/img/" + p.img);
        o.addProperty("pin_required", p.pin != null);
        o.addProperty("email", user.email);
        o.addProperty("max_offline_days", p.max_offline_days);
        o.add("allowed", GSON.toJsonTree(p.allowed));
        return o;
    }

    // ------------------------------------------------------------------ stream logs and media

    private Object logPlayback(Req r) {
        Tile t = tiles.get(r.id());
        if (t == null || !"content".equals(t.type)) throw new ApiException(404, "No such content.");
        Long seconds = r.longParam("seconds");
        addLog(r.state(), t, seconds == null ? 0 : seconds, r.longParam("current"), r.param("device_id"), r.param("streamed_at"), r.flag("is_offline"));
        return null;
    }

    private Object logBulk(Req r) {
        JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
        boolean offline = body.has("is_offline") && body.get("is_offline").getAsInt() != 0;
        String device = body.has("device_id") && !body.get("device_id").isJsonNull() ? body.get("device_id").getAsString() : null;
        if (!body.has("content_items") || !body.get("content_items").isJsonArray()) throw new ApiException(422, "The content items field is required.");
        int stored = 0;
        for (JsonElement e : body.getAsJsonArray("content_items")) {
            JsonObject item = e.getAsJsonObject();
            Tile t = tiles.get(longOf(item, "content_id"));
            if (t == null || !"content".equals(t.type)) continue;
            Long pid = longOf(item, "profile_id");
            Profile p = pid == null ? r.profile() : r.session.user.profiles.stream().filter(x -> x.id == pid).findFirst().orElse(r.profile());
            Long seconds = longOf(item, "seconds");
            String itemDevice = item.has("device_id") && !item.get("device_id").isJsonNull() ? item.get("device_id").getAsString() : device;
            String at = item.has("streamed_at") && !item.get("streamed_at").isJsonNull() ? item.get("streamed_at").getAsString() : null;
            addLog(stateOf(p.id), t, seconds == null ? 0 : seconds, longOf(item, "current"), itemDevice, at, offline);
            stored++;
        }
        return message(stored + " stream logs stored.");
    }

    static Long longOf(JsonObject o, String key) { return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : null; }

    private void addLog(ProfileState st, Tile t, long seconds, Long current, String device, String at, boolean offline) {
        StreamLog l = new StreamLog();
        l.contentId = t.id; l.contentType = t.content_type; l.seconds = seconds; l.current = current;
        l.deviceId = device; l.streamedAt = at; l.offline = offline; l.seq = ++logSeq;
        st.logs.add(l);
        plays.merge(t.id, 1, Integer::sum);
        st.progress.remove(t.id);
        if (current != null) st.progress.put(t.id, current);
    }

    /** HLS media playlist of the content's type, its segment lines made absolute URLs on this server. */
    private Object play(Req r) throws IOException {
        Tile t = tiles.get(r.id());
        if (t == null || !"content".equals(t.type)) throw new ApiException(404, "No such content.");
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        r.ex.getRequestHeaders().forEach((k, v) -> headers.put(k, String.join(",", v)));
        streamRequests.add(headers);
        if (!allowed(r.profile(), t.content_type)) throw new ApiException(403, "This profile may not use " + t.content_type + ".");
        String dir = "hls-" + t.content_type + "/";
        String playlist = new String(resource("media/" + dir + "index.m3u8"), StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder();
        for (String line : playlist.split("\n"))
            out.append(line.isEmpty() || line.startsWith("#") ? line : r.base() + "media/" + dir + line.trim()).append('\n');
        return send(r, 200, "application/vnd.apple.mpegurl", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Download URL media/audio/{contentId}.m4a: the progressive audio file, for content that exists. */
    private Object downloadFile(Req r) throws IOException {
        Matcher m = Pattern.compile("(\\d+)\\.m4a").matcher(r.vars.get("file"));
        Tile t = m.matches() ? tiles.get(Long.parseLong(m.group(1))) : null;
        if (t == null || !"content".equals(t.type)) throw new ApiException(404, "Not found.");
        return sendFile(r, "audio/track.m4a");
    }

    private Object sendFile(Req r, String name) throws IOException {
        if (name.contains("..")) throw new ApiException(404, "Not found.");
        byte[] data = resource("media/" + name);
        if (data == null) throw new ApiException(404, "Not found.");
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".ts") ? "video/mp2t"
                : name.endsWith(".m4a") ? "audio/mp4" : name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "application/octet-stream";
        return send(r, 200, type, data);
    }

    static Object send(Req r, int status, String type, byte[] data) throws IOException {
        r.ex.getResponseHeaders().set("Content-Type", type);
        r.ex.sendResponseHeaders(status, data.length);
        r.ex.getResponseBody().write(data);
        return RAW;
    }

    private Object downloads(Req r) {
        JsonArray a = new JsonArray();
        for (long id : r.longs("ids[]")) {
            Tile t = tiles.get(id);
            if (t == null || !"content".equals(t.type) || !t.content_type.equals(r.ct())) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("url", r.base() + "media/audio/" + id + ".m4a");
            a.add(o);
        }
        return a;
    }

    // ------------------------------------------------------------------ catalogue helpers

    ProfileState stateOf(long profileId) { return states.computeIfAbsent(profileId, k -> new ProfileState()); }

    /** Tiles of the request's content type and the given tile type that this profile may see. */
    List<Tile> all(Req r, String type) {
        return tiles.values().stream().filter(t -> t.type.equals(type) && t.content_type.equals(r.ct())
                && (t.owner_profile_id == null || t.isPublic || t.owner_profile_id == r.profile().id)).collect(Collectors.toList());
    }

    Tile find(Req r, String type) {
        Tile t = tiles.get(r.id());
        if (t == null || !t.type.equals(type) || !t.content_type.equals(r.ct())
                || (t.owner_profile_id != null && !t.isPublic && t.owner_profile_id != r.profile().id))
            throw new ApiException(404, "No such " + type + ".");
        return t;
    }

    Tile playlist(Req r, boolean mustOwn) {
        Tile t = find(r, "playlist");
        if (mustOwn && (t.owner_profile_id == null || t.owner_profile_id != r.profile().id))
            throw new ApiException(403, "Only the owner may change this playlist.");
        return t;
    }

    boolean inLibrary(ProfileState st, Tile t) { return st.library.contains(t.type + "/" + t.id) || (t.owner_profile_id != null && st == states.get(t.owner_profile_id)); }

    /** library=1: in the profile's library, or followed (artists), or subscribed (podcast shows). */
    boolean libraryMatch(ProfileState st, Tile t) {
        if ("artist".equals(t.type)) return st.followed.contains(t.id) || inLibrary(st, t);
        if ("collection".equals(t.type) && "podcast".equals(t.content_type)) return st.subscribed.contains(t.id) || inLibrary(st, t);
        if ("category".equals(t.type)) return tiles.values().stream().anyMatch(x -> x.categories.contains(t.id) && inLibrary(st, x));
        return inLibrary(st, t);
    }

    boolean inProgress(ProfileState st, Tile t) { Long c = st.progress.get(t.id); return c != null && c > 0 && c < t.length; }

    List<Tile> contentsOf(Tile t) {
        if ("playlist".equals(t.type)) return t.contents.stream().map(tiles::get).filter(Objects::nonNull).collect(Collectors.toList());
        if (!"collection".equals(t.type)) return List.of();
        return tiles.values().stream().filter(x -> "content".equals(x.type) && Objects.equals(x.collection_id, t.id))
                .sorted(Comparator.comparing((Tile x) -> x.track_num == null ? 0 : x.track_num).thenComparing(x -> x.id)).collect(Collectors.toList());
    }

    boolean byArtist(Tile t, long artistId) { return Objects.equals(t.artist_id, artistId); }

    int score(Tile t) {
        int s = t.popularity + plays.getOrDefault(t.id, 0);
        if ("collection".equals(t.type) || "playlist".equals(t.type)) for (Tile c : contentsOf(t)) s += plays.getOrDefault(c.id, 0);
        return s;
    }

    static boolean matches(Tile t, String keyword) {
        return keyword == null || keyword.isBlank() || t.title.toLowerCase(Locale.ROOT).contains(keyword.trim().toLowerCase(Locale.ROOT));
    }

    static String date(Tile t) { return t.release_date == null ? "" : t.release_date; }

    /** Sort keys the list screens send; newAlbums/newSingles/newStories also keep only that kind. */
    List<Tile> sort(List<Tile> list, String sort) {
        if (sort == null) return list;
        Comparator<Tile> newest = Comparator.comparing(StubServer::date).thenComparing(t -> t.id).reversed();
        switch (sort) {
            case "alpha", "title", "name" -> list.sort(Comparator.comparing((Tile t) -> t.title.toLowerCase(Locale.ROOT)));
            case "popular", "trending" -> list.sort(Comparator.comparing(this::score).reversed().thenComparing(t -> t.id));
            case "oldest" -> list.sort(Comparator.comparing(StubServer::date).thenComparing(t -> t.id));
            case "release", "new", "newest", "latest", "recent" -> list.sort(newest);
            case "newAlbums", "newSingles", "newStories" -> {
                String kind = Map.of("newAlbums", "album", "newSingles", "single", "newStories", "story").get(sort);
                list.removeIf(t -> "collection".equals(t.type) && !kind.equals(t.kind));
                list.sort(newest);
            }
            default -> { }
        }
        return list;
    }

    /** One page of tiles: {data, meta: {pagination: {total, count, per_page, current_page, total_pages}}}. */
    JsonObject page(Req r, List<Tile> list, boolean withContents) {
        Long pageParam = r.longParam("page"), per = r.longParam("per_page");
        int total = list.size();
        int perPage = r.flag("no_pagination") ? Math.max(total, 1) : (per == null || per <= 0 ? 20 : per.intValue());
        int current = pageParam == null || pageParam < 1 ? 1 : pageParam.intValue();
        int from = Math.min(total, (current - 1) * perPage), to = Math.min(total, from + perPage);
        JsonObject pagination = new JsonObject();
        pagination.addProperty("total", total);
        pagination.addProperty("count", to - from);
        pagination.addProperty("per_page", perPage);
        pagination.addProperty("current_page", current);
        pagination.addProperty("total_pages", (total + perPage - 1) / perPage);
        JsonObject o = new JsonObject();
        o.add("data", tilesJson(list.subList(from, to), r, withContents));
        o.add("meta", one("pagination", pagination));
        return o;
    }

    static JsonObject one(String key, JsonElement value) { JsonObject o = new JsonObject(); o.add(key, value); return o; }

    JsonArray tilesJson(Collection<Tile> list, Req r, boolean withContents) {
        JsonArray a = new JsonArray();
        for (Tile t : list) a.add(tileJson(t, r, withContents));
        return a;
    }

    JsonArray top(List<Tile> list, String sort, int limit, Req r) {
        List<Tile> sorted = sort(new ArrayList<>(list), sort);
        return tilesJson(sorted.subList(0, Math.min(limit, sorted.size())), r, false);
    }

    /** A tile as the app reads it, with this profile's library/follow/subscribe/position flags. */
    JsonObject tileJson(Tile t, Req r, boolean withContents) {
        ProfileState st = r.state();
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("type", t.type);
        o.addProperty("content_type", t.content_type);
        o.addProperty("title", t.title);
        Tile imageOf = t.img == null && t.collection_id != null ? tiles.get(t.collection_id) : t;
        o.addProperty("img", imageOf == null || imageOf.img == null ? null : r.base() + "media/img/" + imageOf.img);
        o.addProperty("description", t.description);
        o.addProperty("release_date", t.release_date);
        o.addProperty("in_library", inLibrary(st, t));
        JsonArray cats = new JsonArray();
        for (Long c : t.categories) if (tiles.containsKey(c)) cats.add(tileJson(tiles.get(c), r, false));
        if (!"category".equals(t.type)) o.add("categories", cats);
        JsonArray artists = new JsonArray();
        List<Tile> artistTiles = new ArrayList<>();
        if (t.artist_id != null && tiles.containsKey(t.artist_id)) artistTiles.add(tiles.get(t.artist_id));
        for (Long a : t.featured_artist_ids) if (tiles.containsKey(a)) artistTiles.add(tiles.get(a));
        for (Tile a : artistTiles) artists.add(tileJson(a, r, false));
        String artistNames = artistTiles.stream().map(a -> a.title).collect(Collectors.joining(", "));
        switch (t.type) {
            case "content" -> {
                o.addProperty("length", t.length);
                o.addProperty("track_num", t.track_num);
                o.addProperty("artist_id", t.artist_id);
                o.addProperty("collection_id", t.collection_id);
                o.add("artists", artists);
                o.addProperty("subtitle", artistNames);
                if (t.collection_id != null && tiles.containsKey(t.collection_id)) o.add("collection", tileJson(tiles.get(t.collection_id), r, false));
                o.addProperty("current", st.progress.get(t.id));
                o.addProperty("lyrics", t.lyrics);
                o.add("lyrics_sync", t.lyrics_sync);
            }
            case "collection" -> {
                List<Tile> contents = contentsOf(t);
                o.addProperty("kind", t.kind);
                o.addProperty("artist_id", t.artist_id);
                o.add("artists", artists);
                o.addProperty("subtitle", artistNames);
                o.addProperty("length", contents.size());
                o.addProperty("subscribed", st.subscribed.contains(t.id));
                if (withContents) o.add("contents", tilesJson(contents, r, false));
            }
            case "playlist" -> {
                List<Tile> contents = contentsOf(t);
                boolean mine = t.owner_profile_id != null && t.owner_profile_id == r.profile().id;
                o.addProperty("length", contents.size());
                o.addProperty("mine", mine);
                o.addProperty("editable", mine);
                o.addProperty("subtitle", t.description);
                if (withContents) o.add("contents", tilesJson(contents, r, false));
            }
            case "artist" -> o.addProperty("followed", st.followed.contains(t.id));
            case "category" -> o.addProperty("parent_id", t.parent_id);
            default -> { }
        }
        return o;
    }

    // ------------------------------------------------------------------ lists

    /** Shared filters of the list routes: keyword, category_id, artist_id, featured_artist_id, library, ids[]. */
    List<Tile> filtered(Req r, String type) {
        String keyword = r.param("keyword");
        Long category = r.longParam("category_id"), artist = r.longParam("artist_id"), featured = r.longParam("featured_artist_id");
        List<Long> ids = r.longs("ids[]");
        boolean library = r.flag("library");
        ProfileState st = r.state();
        Predicate<Tile> keep = t -> matches(t, keyword)
                && (category == null || t.categories.contains(category))
                && (artist == null || byArtist(t, artist))
                && (featured == null || t.featured_artist_ids.contains(featured))
                && (ids.isEmpty() || ids.contains(t.id))
                && (!library || libraryMatch(st, t));
        return all(r, type).stream().filter(keep).collect(Collectors.toList());
    }

    private Object listContent(Req r) {
        List<Tile> list = filtered(r, "content");
        Long collection = r.longParam("collection_id");
        if (collection != null) list.removeIf(t -> !collection.equals(t.collection_id));
        if (r.flag("in_progress")) list.removeIf(t -> !inProgress(r.state(), t));
        return page(r, sort(list, r.param("sort")), false);
    }

    private Object listCollections(Req r) {
        return page(r, sort(filtered(r, "collection"), r.param("sort")), r.flag("with_contents"));
    }

    private Object listArtists(Req r) {
        List<Tile> list = filtered(r, "artist");
        Long similar = r.longParam("similar_artist_id");
        if (similar != null) {
            Tile to = tiles.get(similar);
            list.removeIf(t -> to == null || t.id == to.id || Collections.disjoint(t.categories, to.categories));
        }
        return page(r, sort(list, r.param("sort")), false);
    }

    private Object listCategories(Req r) {
        List<Tile> list = filtered(r, "category");
        Long parent = r.longParam("parent_id");
        list.removeIf(t -> !Objects.equals(t.parent_id, parent));
        return page(r, sort(list, r.param("sort")), false);
    }

    private Object listPlaylists(Req r) {
        List<Tile> list = filtered(r, "playlist");
        long me = r.profile().id;
        if (r.flag("mine")) list.removeIf(t -> t.owner_profile_id == null || t.owner_profile_id != me);
        if (r.flag("public")) list.removeIf(t -> !t.isPublic);
        return page(r, sort(list, r.param("sort")), false);
    }

    private Object listTiles(Req r) {
        String type = r.vars.get("type");
        if (!Set.of("content", "collection", "artist", "category", "playlist").contains(type)) throw new ApiException(404, "Not found.");
        return page(r, sort(filtered(r, type), r.param("sort")), r.flag("with_contents"));
    }

    /** The profile's play logs of this content type, newest first; grouped=1 keeps one per content. */
    private Object recent(Req r) {
        List<StreamLog> logs = r.state().logs.stream().filter(l -> l.contentType.equals(r.ct()))
                .sorted(Comparator.comparing((StreamLog l) -> l.streamedAt == null ? "" : l.streamedAt).thenComparing(l -> l.seq).reversed())
                .collect(Collectors.toList());
        List<Tile> list = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        boolean grouped = r.flag("grouped");
        for (StreamLog l : logs) {
            Tile t = tiles.get(l.contentId);
            if (matches(t, r.param("keyword")) && (!grouped || seen.add(t.id))) list.add(t);
        }
        return page(r, list, false);
    }

    private Object recommended(Req r) {
        List<Long> queue = r.longs("queue[]");
        Long limit = r.longParam("limit");
        Set<Long> artists = queue.stream().map(tiles::get).filter(Objects::nonNull).map(t -> t.artist_id).collect(Collectors.toSet());
        Set<Long> cats = queue.stream().map(tiles::get).filter(Objects::nonNull).flatMap(t -> t.categories.stream()).collect(Collectors.toSet());
        List<Tile> list = all(r, "content");
        list.removeIf(t -> queue.contains(t.id));
        // same artist first, then a shared category, then the rest; popularity within each
        list.sort(Comparator.comparing((Tile t) -> artists.contains(t.artist_id) ? 0 : Collections.disjoint(cats, t.categories) ? 2 : 1)
                .thenComparing(Comparator.comparing(this::score).reversed()));
        return tilesJson(list.subList(0, Math.min(list.size(), limit == null ? 10 : limit.intValue())), r, false);
    }

    // ------------------------------------------------------------------ dashboard, library, landings

    private Object dashboard(Req r) {
        ProfileState st = r.state();
        List<Tile> content = all(r, "content"), collections = all(r, "collection"), artists = all(r, "artist"),
                playlists = all(r, "playlist"), categories = all(r, "category");
        JsonObject o = new JsonObject();
        JsonArray banners = new JsonArray();
        for (Banner b : seed.banners) {
            if (!b.content_type.equals(r.ct())) continue;
            JsonObject j = GSON.toJsonTree(b).getAsJsonObject();
            j.addProperty("img", r.base() + "media/img/" + b.img);
            banners.add(j);
        }
        o.add("banners", banners);
        o.add("releases", top(collections, "release", 10, r));
        o.add("trending", top(content, "popular", 10, r));
        o.add("popular", top(collections, "popular", 10, r));
        o.add("newest", top(content, "newest", 10, r));
        List<Tile> played = new ArrayList<>();
        for (int i = st.logs.size() - 1; i >= 0; i--) {
            Tile t = tiles.get(st.logs.get(i).contentId);
            if (t.content_type.equals(r.ct()) && !played.contains(t)) played.add(t);
        }
        o.add("recent", tilesJson(played.subList(0, Math.min(10, played.size())), r, false));
        o.add("continue", tilesJson(progressList(r), r, false));
        o.add("next", tilesJson(nextEpisodes(r), r, false));
        o.add("newArtists", top(artists, "recent", 10, r));
        o.add("newAlbums", top(collections, "newAlbums", 10, r));
        o.add("newSingles", top(collections, "newSingles", 10, r));
        o.add("newStories", top(collections, "newStories", 10, r));
        long me = r.profile().id;
        o.add("playlists", top(playlists.stream().filter(t -> t.isPublic).collect(Collectors.toList()), "popular", 10, r));
        o.add("myPlaylists", top(playlists.stream().filter(t -> t.owner_profile_id != null && t.owner_profile_id == me).collect(Collectors.toList()), "latest", 10, r));
        o.add("categories", top(categories.stream().filter(t -> t.parent_id == null).collect(Collectors.toList()), "popular", 10, r));
        o.add("artists", top(artists, "popular", 10, r));
        JsonArray featured = new JsonArray();
        for (Tile cat : sort(new ArrayList<>(categories), "popular")) {
            List<Tile> in = collections.stream().filter(t -> t.categories.contains(cat.id)).collect(Collectors.toList());
            if (in.isEmpty()) continue;
            JsonObject f = one("category", tileJson(cat, r, false));
            f.add("data", top(in, "popular", 10, r));
            featured.add(f);
        }
        o.add("featured", featured);
        return o;
    }

    /** Partly played content of this type, most recently played first. */
    List<Tile> progressList(Req r) {
        ProfileState st = r.state();
        List<Tile> list = new ArrayList<>();
        for (Long id : st.progress.keySet()) {
            Tile t = tiles.get(id);
            if (t.content_type.equals(r.ct()) && inProgress(st, t)) list.add(0, t);
        }
        return list;
    }

    /** For each followed or subscribed collection: its first content not yet played. */
    List<Tile> nextEpisodes(Req r) {
        ProfileState st = r.state();
        Set<Long> played = st.logs.stream().map(l -> l.contentId).collect(Collectors.toSet());
        List<Tile> list = new ArrayList<>();
        for (Tile c : all(r, "collection")) {
            if (!st.subscribed.contains(c.id) && !inLibrary(st, c)) continue;
            contentsOf(c).stream().filter(t -> !played.contains(t.id)).findFirst().ifPresent(list::add);
        }
        return list;
    }

    private Object libraryCounts(Req r) {
        ProfileState st = r.state();
        List<Tile> libraryContent = new ArrayList<>();
        for (String key : st.library) {
            Tile t = tiles.get(Long.parseLong(key.substring(key.indexOf('/') + 1)));
            if (t != null && "content".equals(t.type) && t.content_type.equals(r.ct())) libraryContent.add(0, t);
        }
        JsonObject counts = new JsonObject();
        counts.addProperty("content", libraryContent.size());
        counts.addProperty("collection", all(r, "collection").stream().filter(t -> inLibrary(st, t)).count());
        counts.addProperty("artist", all(r, "artist").stream().filter(t -> libraryMatch(st, t)).count());
        counts.addProperty("playlist", all(r, "playlist").stream().filter(t -> inLibrary(st, t)).count());
        counts.addProperty("subscribed", all(r, "collection").stream().filter(t -> st.subscribed.contains(t.id)).count());
        counts.addProperty("progress", progressList(r).size());
        JsonObject o = one("counts", counts);
        o.add("latest", tilesJson(libraryContent.subList(0, Math.min(10, libraryContent.size())), r, false));
        o.add("next", tilesJson(nextEpisodes(r), r, false));
        return o;
    }

    private Object collectionLanding(Req r) {
        Tile c = find(r, "collection");
        Tile artist = c.artist_id == null ? null : tiles.get(c.artist_id);
        List<Tile> ofArtist = artist == null ? List.of() : all(r, "collection").stream().filter(t -> t.id != c.id && byArtist(t, artist.id)).collect(Collectors.toList());
        List<Long> ids = contentsOf(c).stream().map(t -> t.id).collect(Collectors.toList());
        JsonObject o = one("collection", tileJson(c, r, true));
        o.add("artist", artist == null ? null : tileJson(artist, r, false));
        o.add("albums", top(ofArtist.stream().filter(t -> "album".equals(t.kind) || "show".equals(t.kind)).collect(Collectors.toList()), "release", 10, r));
        o.add("other", top(ofArtist.stream().filter(t -> !"album".equals(t.kind) && !"show".equals(t.kind)).collect(Collectors.toList()), "release", 10, r));
        o.add("featured_on", top(artist == null ? List.of() : all(r, "collection").stream().filter(t -> t.featured_artist_ids.contains(artist.id)).collect(Collectors.toList()), "release", 10, r));
        o.add("similar", top(all(r, "collection").stream().filter(t -> t.id != c.id && !Objects.equals(t.artist_id, c.artist_id)
                && !Collections.disjoint(t.categories, c.categories)).collect(Collectors.toList()), "popular", 10, r));
        o.add("related", top(all(r, "playlist").stream().filter(p -> !Collections.disjoint(p.contents, ids)).collect(Collectors.toList()), "popular", 10, r));
        return o;
    }

    private Object artistLanding(Req r) {
        Tile a = find(r, "artist");
        List<Tile> collections = all(r, "collection").stream().filter(t -> byArtist(t, a.id)).collect(Collectors.toList());
        List<Tile> content = all(r, "content").stream().filter(t -> byArtist(t, a.id) || t.featured_artist_ids.contains(a.id)).collect(Collectors.toList());
        JsonObject o = one("artist", tileJson(a, r, false));
        List<Tile> latest = sort(new ArrayList<>(collections), "release");
        o.add("latest", latest.isEmpty() ? null : tileJson(latest.get(0), r, true));
        o.add("top_songs", top(content, "popular", 10, r));
        o.add("albums", top(collections, "release", 20, r));
        o.add("featured_on", top(all(r, "collection").stream().filter(t -> t.featured_artist_ids.contains(a.id)).collect(Collectors.toList()), "release", 10, r));
        o.add("similar", top(all(r, "artist").stream().filter(t -> t.id != a.id && !Collections.disjoint(t.categories, a.categories)).collect(Collectors.toList()), "popular", 10, r));
        boolean podcast = "podcast".equals(a.content_type);
        o.add("episodes", page(r, podcast ? sort(content, "newest") : new ArrayList<>(), false));
        o.add("shows", page(r, podcast ? sort(collections, "newest") : new ArrayList<>(), false));
        return o;
    }

    private Object categoryLanding(Req r) {
        Tile c = find(r, "category");
        Predicate<Tile> inCat = t -> t.categories.contains(c.id);
        JsonObject o = one("category", tileJson(c, r, false));
        o.add("releases", top(all(r, "collection").stream().filter(inCat).collect(Collectors.toList()), "release", 10, r));
        o.add("trending", top(all(r, "content").stream().filter(inCat).collect(Collectors.toList()), "popular", 10, r));
        o.add("featured", top(all(r, "playlist").stream().filter(inCat).collect(Collectors.toList()), "popular", 10, r));
        o.add("artists", top(all(r, "artist").stream().filter(inCat).collect(Collectors.toList()), "popular", 10, r));
        return o;
    }

    // ------------------------------------------------------------------ changes per profile

    private Object library(Req r, boolean add) {
        String type = r.vars.get("type");
        if (!Set.of("content", "collection", "playlist", "artist").contains(type)) throw new ApiException(422, "Unknown library type " + type + ".");
        Tile t = find(r, type);
        String key = type + "/" + t.id;
        if (add) r.state().library.add(key); else r.state().library.remove(key);
        return message(add ? "Added to your library." : "Removed from your library.");
    }

    private Object follow(Req r, boolean on) {
        Tile t = find(r, "artist");
        if (on) r.state().followed.add(t.id); else r.state().followed.remove(t.id);
        return message(on ? "You follow " + t.title + "." : "You no longer follow " + t.title + ".");
    }

    private Object subscribe(Req r, boolean on) {
        Tile t = find(r, "collection");
        if (on) r.state().subscribed.add(t.id); else r.state().subscribed.remove(t.id);
        return message(on ? "Subscribed to " + t.title + "." : "Unsubscribed from " + t.title + ".");
    }

    /** content[] ids checked to be content of the request's type. */
    List<Long> contentIds(Req r) {
        List<Long> ids = r.longs("content[]");
        for (Long id : ids) {
            Tile t = tiles.get(id);
            if (t == null || !"content".equals(t.type) || !t.content_type.equals(r.ct())) throw new ApiException(422, "Unknown content " + id + ".");
        }
        return ids;
    }

    private Object createPlaylist(Req r) {
        String name = r.param("name");
        if (name == null || name.isBlank()) throw new ApiException(422, "The name field is required.");
        Tile t = new Tile();
        t.id = nextPlaylistId++;
        t.type = "playlist";
        t.content_type = r.ct();
        t.title = name.trim();
        t.contents = new ArrayList<>(contentIds(r));
        t.owner_profile_id = r.profile().id;
        t.release_date = java.time.LocalDate.now().toString();
        t.img = "gray.png";
        tiles.put(t.id, t);
        return tileJson(t, r, true);
    }

    private Object updatePlaylist(Req r) {
        Tile t = playlist(r, true);
        String name = r.param("name");
        if (name != null && !name.isBlank()) t.title = name.trim();
        if (r.form.containsKey("content[]") || r.form.containsKey("content")) t.contents = new ArrayList<>(contentIds(r));
        else t.contents = new ArrayList<>();
        return tileJson(t, r, true);
    }

    /** force=0 skips ids already in the playlist (422 when nothing new is left); force=1 appends them all. */
    private Object addToPlaylist(Req r) {
        Tile t = playlist(r, true);
        List<Long> ids = contentIds(r);
        if (!r.flag("force")) {
            ids = ids.stream().distinct().filter(id -> !t.contents.contains(id)).collect(Collectors.toList());
            if (ids.isEmpty()) throw new ApiException(422, "Already in the playlist.");
        }
        t.contents.addAll(ids);
        return tileJson(t, r, true);
    }

    private Object deletePlaylist(Req r) {
        Tile t = playlist(r, true);
        tiles.remove(t.id);
        states.values().forEach(st -> st.library.remove("playlist/" + t.id));
        return message("Playlist deleted.");
    }

    // ------------------------------------------------------------------ search

    static final List<String> SEARCH_TYPES = List.of("artist", "collection", "content", "playlist");

    List<Tile> searchType(Req r, String type, String q) {
        if (q == null || q.isBlank()) return new ArrayList<>();
        String lower = q.trim().toLowerCase(Locale.ROOT);
        List<Tile> list = all(r, type).stream().filter(t -> matches(t, q)).collect(Collectors.toList());
        // titles starting with the query first, then popularity
        list.sort(Comparator.comparing((Tile t) -> t.title.toLowerCase(Locale.ROOT).startsWith(lower) ? 0 : 1)
                .thenComparing(Comparator.comparing(this::score).reversed()));
        return list;
    }

    List<String> requestedTypes(Req r) {
        List<String> types = r.strings("type[]");
        return types.isEmpty() ? SEARCH_TYPES : types;
    }

    private Object search(Req r) {
        Long limit = r.longParam("limit");
        List<String> types = requestedTypes(r);
        JsonObject o = new JsonObject();
        Map<String, String> keys = Map.of("artist", "artists", "collection", "collections", "content", "content", "playlist", "playlists");
        for (String type : SEARCH_TYPES) {
            List<Tile> found = types.contains(type) ? searchType(r, type, r.param("q")) : new ArrayList<>();
            o.add(keys.get(type), tilesJson(limit == null ? found : found.subList(0, Math.min(found.size(), limit.intValue())), r, false));
        }
        return o;
    }

    private Object searchPaged(Req r) {
        String type = r.vars.get("type");
        if (!SEARCH_TYPES.contains(type)) throw new ApiException(404, "Unknown search type " + type + ".");
        return page(r, searchType(r, type, r.param("q")), false);
    }

    private Object quickSearch(Req r) {
        Long limit = r.longParam("limit");
        List<Tile> found = new ArrayList<>();
        for (String type : requestedTypes(r)) if (SEARCH_TYPES.contains(type)) found.addAll(searchType(r, type, r.param("q")));
        String lower = r.param("q") == null ? "" : r.param("q").trim().toLowerCase(Locale.ROOT);
        found.sort(Comparator.comparing((Tile t) -> t.title.toLowerCase(Locale.ROOT).startsWith(lower) ? 0 : 1));
        return tilesJson(found.subList(0, Math.min(found.size(), limit == null ? 10 : limit.intValue())), r, false);
    }
}
