package standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import standin.State.Bus;
import standin.State.Position;
import standin.State.Student;
import standin.State.User;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.Backend.obj2;
import static standin.State.obj;

/**
 * Stand-ins for the servers the school-bus app talks to: its REST backend with the image files,
 * Google's Maps web services (both on the HTTP port), a Traccar server's OsmAnd receiver (its own
 * port, and also the root of the HTTP port) and the socket.io tracker (netty-socketio, Engine.IO 3).
 * One in-memory State, seeded from stubs/server/seed.json, backs all four.
 *
 * Run: java -cp <test classes>:<jars> standin.StandInServers [httpPort [traccarPort [socketPort]]]
 * (defaults: system properties standin.http_port=8080, standin.traccar_port=5055,
 * standin.socket_port=9092, standin.seed=stubs/server/seed.json; 0 picks a free port).
 */
public final class StandInServers {
    public final State state;
    /**
     * Delivery of a push to a device: (device token, data). Called on the stand-in's push thread
     * for every device token of the target user; the default only lets push() record it.
     */
    public volatile BiConsumer<String, Map<String, String>> pushSink = (token, data) -> { };

    private HttpServer http, traccar;
    private SocketIOServer io;
    private int socketPort;
    private final ExecutorService pushThread = Executors.newSingleThreadExecutor();
    private final ExecutorService httpThreads = Executors.newCachedThreadPool();

    private StandInServers(State state) {
        this.state = state;
    }

    public static void main(String[] args) throws Exception {
        int http = port(args, 0, "standin.http_port", 8080), trac = port(args, 1, "standin.traccar_port", 5055);
        int sock = port(args, 2, "standin.socket_port", 9092);
        StandInServers s = start(http, trac, sock);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("[stand-in] REST + Google + images: " + s.httpUrl() + "   Traccar (OsmAnd): " + s.traccarUrl()
                + "   socket.io: " + s.socketUrl());
        Thread.currentThread().join();
    }

    private static int port(String[] args, int i, String property, int fallback) {
        return Integer.parseInt(args.length > i ? args[i] : System.getProperty(property, String.valueOf(fallback)));
    }

    /** Starts all servers from the default seed file; a port of 0 picks a free one. */
    public static StandInServers start(int httpPort, int traccarPort, int socketPort) throws IOException {
        return start(seedFile(), httpPort, traccarPort, socketPort);
    }

    public static StandInServers start(String seedPath, int httpPort, int traccarPort, int socketPort) throws IOException {
        StandInServers s = new StandInServers(State.load(seedPath));
        Backend backend = new Backend(s);
        Google google = new Google(s.state);
        s.http = s.server(httpPort);
        s.http.createContext("/api/v1", guard(backend::handle));
        s.http.createContext("/maps/api", guard(google::handle));
        s.http.createContext("/standin", guard(s::admin));
        s.http.createContext("/", guard(s::osmAnd));
        s.traccar = s.server(traccarPort);
        s.traccar.createContext("/", guard(s::osmAnd));
        s.startSocket(socketPort == 0 ? freePort() : socketPort);
        return s;
    }

    public int httpPort() { return http.getAddress().getPort(); }

    public int traccarPort() { return traccar.getAddress().getPort(); }

    public int socketPort() { return socketPort; }

    public String httpUrl() { return "http://127.0.0.1:" + httpPort(); }

    public String traccarUrl() { return "http://127.0.0.1:" + traccarPort() + "/"; }

    public String socketUrl() { return "http://127.0.0.1:" + socketPort; }

    public void stop() {
        http.stop(0);
        traccar.stop(0);
        io.stop();
        httpThreads.shutdownNow();
        pushThread.shutdown();
    }

    private static String seedFile() {
        String path = System.getProperty("standin.seed", "stubs/server/seed.json");
        if (new File(path).exists()) return path;
        try {
            File dir = new File(StandInServers.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; dir != null; dir = dir.getParentFile())
                if (new File(dir, "stubs/server/seed.json").exists()) return new File(dir, "stubs/server/seed.json").getPath();
        } catch (Exception ignored) {
        }
        return path;
    }

    private HttpServer server(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(port), 0);
        s.setExecutor(httpThreads);
        s.start();
        return s;
    }

    private interface Endpoint {
        void handle(Http r) throws Exception;
    }

    private static HttpHandler guard(Endpoint e) {
        return ex -> {
            try {
                e.handle(new Http(ex));
            } catch (Throwable t) {
                t.printStackTrace();
                try {
                    new Http(ex).fail(new Http.Fail(500, "server", String.valueOf(t)));
                } catch (Throwable ignored) {
                }
            } finally {
                ex.close();
            }
        };
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    // ---- pushes -----------------------------------------------------------------------------------

    /** Records a push to a user (event name and fields) and hands it to pushSink per device token. */
    public void push(int userId, Map<String, String> data) {
        State.Push p = new State.Push();
        synchronized (state) {
            User u = state.users.get(userId);
            p.userId = userId;
            p.deviceTokens = u == null ? new ArrayList<>() : new ArrayList<>(u.devices.values());
            p.data = data;
            p.time = System.currentTimeMillis();
            state.pushes.add(p);
        }
        System.out.println("[stand-in] push to user " + userId + " " + p.deviceTokens + ": " + data);
        BiConsumer<String, Map<String, String>> sink = pushSink;
        for (String token : p.deviceTokens) pushThread.execute(() -> sink.accept(token, data));
    }

    /** The school approves a pending registration and pending link requests of a student. */
    public void approveStudent(int studentId) {
        decide(studentId, true);
    }

    public void rejectStudent(int studentId) {
        decide(studentId, false);
    }

    private void decide(int studentId, boolean approve) {
        synchronized (state) {
            Student s = state.students.get(studentId);
            if (s == null) throw new IllegalArgumentException("no student " + studentId);
            List<Integer> told = new ArrayList<>();
            if (s.requestedBy != null && "pending".equals(s.status)) {
                s.status = approve ? "approved" : "rejected";
                told.add(s.requestedBy);
            }
            for (Iterator<Map.Entry<Integer, String>> it = s.linkRequests.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Integer, String> e = it.next();
                if (!"pending".equals(e.getValue())) continue;
                told.add(e.getKey());
                if (approve) it.remove();
                else e.setValue("rejected");
            }
            if (approve && s.code == null && !told.isEmpty()) s.code = state.newCode(6, false);
            for (int parentId : told)
                push(parentId, approve
                        ? obj2("event", "STUDENT_APPROVED", "student_id", String.valueOf(s.id), "student_code", s.code,
                        "student_name", s.name, "message", "The school has approved " + s.name + ". Student code: " + s.code)
                        : obj2("event", "STUDENT_REJECTED", "student_id", String.valueOf(s.id), "student_name", s.name,
                        "message", "The school has rejected the request for " + s.name + "."));
        }
    }

    /** POST /standin/student/{id}/approve|reject: the school's decision, for runs outside the tests. */
    private void admin(Http r) throws IOException {
        Matcher m = Pattern.compile("/standin/student/(\\d+)/(approve|reject)").matcher(r.path);
        if (!m.matches() || !"POST".equals(r.method)) {
            r.fail(new Http.Fail(404, "url", "Not found."));
            return;
        }
        try {
            decide(Integer.parseInt(m.group(1)), "approve".equals(m.group(2)));
        } catch (IllegalArgumentException e) {
            r.fail(new Http.Fail(404, "id", e.getMessage()));
            return;
        }
        r.json(200, obj("success", "approve".equals(m.group(2)) ? "approved" : "rejected"));
    }

    // ---- Traccar (OsmAnd protocol) ----------------------------------------------------------------

    /**
     * GET or POST, query or form: id (or deviceid), timestamp (ms, or s when below 10^12), lat, lon,
     * speed, bearing, altitude; an extra attribute hw=true marks a hardware tracker's fix.
     */
    private void osmAnd(Http r) throws IOException {
        String id = r.p("id") != null ? r.p("id") : r.p("deviceid");
        try {
            long ts = r.p("timestamp") == null ? System.currentTimeMillis() : (long) Double.parseDouble(r.p("timestamp"));
            Position p = fix(id, ts < 1_000_000_000_000L ? ts * 1000 : ts, Double.parseDouble(r.p("lat")), Double.parseDouble(r.p("lon")),
                    num(r.p("speed")), num(r.p("bearing")), num(r.p("altitude")), "true".equals(r.p("hw")) || "1".equals(r.p("hw")));
            r.bytes(p == null ? 400 : 200, null, new byte[0]);
        } catch (RuntimeException e) {
            r.bytes(400, null, new byte[0]);
        }
    }

    private static double num(String s) {
        return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
    }

    /**
     * A fix from the tracker with this id: stored for its bus's current route and relayed as
     * `updatePosition` to the bus's drivers and its riders' parents. Null (nothing stored) for an
     * unknown tracker or a position outside -90..90, -180..180.
     */
    public Position fix(String trackerId, long timeMs, double lat, double lng, double speed, double bearing, double altitude, boolean hw) {
        synchronized (state) {
            Bus b = state.busByTracker(trackerId);
            if (b == null || Math.abs(lat) > 90 || Math.abs(lng) > 180) return null;
            Position p = new Position();
            p.busId = b.id;
            p.routeId = b.routeId == null ? 0 : b.routeId;
            p.time = timeMs;
            p.lat = lat;
            p.lng = lng;
            p.speed = speed;
            p.bearing = bearing;
            p.altitude = altitude;
            p.hw = hw;
            state.positions.add(p);
            emit(state.audienceOf(b, true), "updatePosition", state.positionJson(p));
            return p;
        }
    }

    // ---- socket.io tracker ------------------------------------------------------------------------

    private void startSocket(int port) {
        Configuration cfg = new Configuration();
        cfg.setPort(port);
        cfg.getSocketConfig().setReuseAddress(true);
        io = new SocketIOServer(cfg);
        socketPort = port;
        io.addEventListener("auth", Object.class, (client, token, ack) -> {
            User u;
            synchronized (state) {
                u = state.userByToken(token == null ? null : String.valueOf(token));
            }
            if (u != null) client.set("user", u.id);
            else client.del("user");
            client.sendEvent("auth", u != null ? obj("success", true) : obj("success", false, "error", "Invalid api_token."));
        });
        io.addEventListener("historyByDeltaTime", Object.class, (client, data, ack) -> client.sendEvent("historyByDeltaTime", history(client, data)));
        io.start();
    }

    /** [{startTime, endTime, busId}] (a JSON string or an array; snake_case accepted too). */
    private Map<String, Object> history(SocketIOClient client, Object data) {
        if (client.get("user") == null) return obj("success", false, "error", "Not authorised.");
        List<Object> busLocations = new ArrayList<>();
        try {
            JsonElement req = JsonParser.parseString(data instanceof String ? (String) data : Http.GSON.toJson(data));
            synchronized (state) {
                Map<Integer, List<Object>> byBus = new LinkedHashMap<>();
                for (JsonElement e : req.getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    int bus = get(o, "busId", "bus_id").getAsInt();
                    long from = get(o, "startTime", "start_time").getAsLong(), to = get(o, "endTime", "end_time").getAsLong();
                    List<Object> locations = byBus.computeIfAbsent(bus, k -> new ArrayList<>());
                    for (Position p : state.positions(bus, from, to)) locations.add(state.positionJson(p));
                }
                byBus.forEach((bus, locations) -> busLocations.add(obj("busId", bus, "locations", locations)));
            }
        } catch (RuntimeException e) {
            return obj("success", false, "error", "Bad history request: " + e.getMessage());
        }
        return obj("success", true, "busLocations", busLocations);
    }

    private static JsonElement get(JsonObject o, String a, String b) {
        return o.has(a) ? o.get(a) : o.get(b);
    }

    /** The socket.io tracker goes down and comes back on its port; connected apps reconnect by themselves. */
    public void restartSocket() {
        io.stop();
        startSocket(socketPort);
    }

    /** Whether a socket of this user is connected and authorised. */
    public boolean online(int userId) {
        for (SocketIOClient c : io.getAllClients()) if (Integer.valueOf(userId).equals(c.get("user"))) return true;
        return false;
    }

    /** Sends a socket event to every connected, authorised socket of these users. */
    public void emit(Collection<Integer> userIds, String event, Object payload) {
        for (SocketIOClient c : io.getAllClients()) {
            Object user = c.get("user");
            if (user != null && userIds.contains(user)) c.sendEvent(event, payload);
        }
    }
}
