/*
 * Holds the data as in-memory maps and lists, seeded from a JSON file that Gson reads with
 * lower_case_with_underscores field names. load indexes each seeded record by its id and draws a
 * placeholder PNG for each image id that a user, school or student refers to. It then sets
 * lastImageId to the largest numeric image id, so newImage continues after it. The look-ups scan
 * these maps in insertion order. The JSON views build ordered maps with snake_case keys. routeJson
 * works out a directions-like result from each route's stop points, and routePath reads the path
 * points back out of that result.
 */
package standin;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

/**
 * The in-memory data shared by the stand-ins for the school-bus backend, the Traccar receiver, the
 * socket.io tracker and Google's web APIs; seeded from seed.json. Callers hold the lock (this).
 */
public final class State {
    public static class User {
        public int id;
        public String role, name, email, phoneCode, phoneNumber, password, address, imageId;
        public Double lat, lng;
        /** Parent: schools picked at sign-up. Driver: buses the driver may pick. */
        public List<Integer> schoolIds = new ArrayList<>(), busIds = new ArrayList<>();
        public int distance = 500, isNotify = 1;
        /** Driver: the selected bus and route (null when none). */
        public Integer busId, routeId;
        /** api_token -> device (push) token registered under it. */
        public Map<String, String> devices = new LinkedHashMap<>();
    }

    public static class School {
        public int id;
        public String title, imageId, address;
        public double lat, lng;
    }

    public static class Bus {
        public int id, schoolId, deviceTrackingMode;
        public String title, number, deviceTrackerUuid;
        public Integer driverId, routeId;
    }

    public static class Stop {
        public String type;
        public int id;
        /** A point of its own (a "depot" where the bus starts), else the child's home or the school. */
        public Double lat, lng;
    }

    public static class Route {
        public int id, busId;
        public String title, status, startedAt;
        public List<Stop> stops = new ArrayList<>();
        /** Students whose beacons were seen in the bus since the route last started. */
        public Set<Integer> inBus = new LinkedHashSet<>();
    }

    public static class Student {
        public int id, major, minor, schoolId;
        public String name, nationalId, email, phoneCode, phoneNumber, address, uuid, code, imageId;
        public String fromExcludeDate, toExcludeDate, createdAt, status = "approved";
        public Double lat, lng;
        public List<Integer> parentIds = new ArrayList<>();
        /** The parent who asked for this student's registration (null for school-made students). */
        public Integer requestedBy;
        /** parent id -> "pending" | "rejected": requests to link this student to a parent. */
        public Map<Integer, String> linkRequests = new LinkedHashMap<>();
    }

    public static class Place {
        public String placeId, name, streetNumber, route, area, locality, country, countryCode, postalCode;
        public double lat, lng;

        public String formatted() {
            List<String> parts = new ArrayList<>();
            String street = (streetNumber == null ? "" : streetNumber + " ") + (route == null ? "" : route);
            for (String s : new String[]{street.trim(), area, locality, country})
                if (s != null && !s.isEmpty()) parts.add(s);
            return String.join(", ", parts);
        }

        public String description() {
            return name == null || name.isEmpty() ? formatted() : name + ", " + formatted();
        }
    }

    public static class Image {
        public String id;
        public byte[] data;
        /** Generated images hold one PNG per size; uploads serve the same bytes for every size. */
        public Map<String, byte[]> sizes = new LinkedHashMap<>();
    }

    public static class Position {
        public int busId, routeId;
        public double lat, lng, speed, bearing, altitude;
        public long time;
        public boolean hw;
    }

    public static class Push {
        public int userId;
        public List<String> deviceTokens;
        public Map<String, String> data;
        public long time;
    }

    public String appVersion = "6";
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<Integer, School> schools = new LinkedHashMap<>();
    public final Map<Integer, Bus> buses = new LinkedHashMap<>();
    public final Map<Integer, Route> routes = new LinkedHashMap<>();
    public final Map<Integer, Student> students = new LinkedHashMap<>();
    public final List<Place> places = new ArrayList<>();
    public final Map<String, Image> images = new LinkedHashMap<>();
    /** api_token -> user id. */
    public final Map<String, Integer> tokens = new LinkedHashMap<>();
    /** user id -> recovery code sent by "SMS" (printed). */
    public final Map<Integer, String> recoveryCodes = new LinkedHashMap<>();
    public final List<Position> positions = new ArrayList<>();
    public final List<Push> pushes = new ArrayList<>();
    /** "METHOD /path" of each backend request, in the order they came. */
    public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    /** Image ids are never reused, so a cached image of a deleted id can't come back. */
    private int lastImageId;

    private static class Seed {
        String appVersion;
        List<User> users;
        List<School> schools;
        List<Bus> buses;
        List<Route> routes;
        List<Student> students;
        List<Place> places;
    }

    static State load(String seedPath) throws IOException {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        Seed seed = gson.fromJson(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8), Seed.class);
        State st = new State();
        if (seed.appVersion != null) st.appVersion = seed.appVersion;
        seed.users.forEach(u -> st.users.put(u.id, u));
        seed.schools.forEach(s -> st.schools.put(s.id, s));
        seed.buses.forEach(b -> st.buses.put(b.id, b));
        seed.routes.forEach(r -> st.routes.put(r.id, r));
        seed.students.forEach(s -> st.students.put(s.id, s));
        st.places.addAll(seed.places);
        List<String> imageIds = new ArrayList<>();
        st.users.values().forEach(u -> imageIds.add(u.imageId));
        st.schools.values().forEach(s -> imageIds.add(s.imageId));
        st.students.values().forEach(s -> imageIds.add(s.imageId));
        for (String id : imageIds) if (id != null) st.images.put(id, generated(id));
        st.lastImageId = st.images.keySet().stream().mapToInt(k -> k.matches("\\d+") ? Integer.parseInt(k) : 0).max().orElse(0);
        return st;
    }

    /** A plain PNG per size for a seeded image id: a coloured square with a lighter disc. */
    private static Image generated(String id) throws IOException {
        Image img = new Image();
        img.id = id;
        Color c = Color.getHSBColor((id.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (String size : new String[]{"small", "medium", "large"}) {
            int px = "small".equals(size) ? 64 : "medium".equals(size) ? 128 : 256;
            BufferedImage bi = new BufferedImage(px, px, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = bi.createGraphics();
            g.setColor(c);
            g.fillRect(0, 0, px, px);
            g.setColor(c.brighter().brighter());
            g.fillOval(px / 4, px / 4, px / 2, px / 2);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(bi, "png", out);
            img.sizes.put(size, out.toByteArray());
        }
        img.data = img.sizes.get("medium");
        return img;
    }

    // ---- look-ups -------------------------------------------------------------------------------

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    public User userByPhone(String phone) {
        String d = digits(phone);
        for (User u : users.values())
            if (!d.isEmpty() && d.equals(digits(u.phoneCode) + digits(u.phoneNumber))) return u;
        return null;
    }

    public User userByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    public String issueToken(User u) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, u.id);
        return token;
    }

    public void revokeTokens(User u) {
        tokens.values().removeIf(id -> id == u.id);
        u.devices.clear();
    }

    public Bus busByTracker(String trackerId) {
        for (Bus b : buses.values()) if (trackerId != null && trackerId.equals(b.deviceTrackerUuid)) return b;
        return null;
    }

    public Student studentByNationalId(String nationalId) {
        for (Student s : students.values()) if (s.nationalId != null && s.nationalId.equalsIgnoreCase(nationalId)) return s;
        return null;
    }

    /** The routes whose stops include the student, in seed order. */
    public List<Route> routesOf(Student s) {
        return routes.values().stream().filter(r -> r.stops.stream()
                .anyMatch(p -> "child".equals(p.type) && p.id == s.id)).collect(Collectors.toList());
    }

    public Bus busOf(Student s) {
        List<Route> rs = routesOf(s);
        return rs.isEmpty() ? null : buses.get(rs.get(0).busId);
    }

    /** The bus's current route when it stops at the student, else the student's first route (0: none). */
    public int routeIdOf(Student s) {
        List<Route> rs = routesOf(s);
        Bus b = busOf(s);
        for (Route r : rs) if (b != null && b.routeId != null && r.id == b.routeId) return r.id;
        return rs.isEmpty() ? 0 : rs.get(0).id;
    }

    public List<Student> children(User parent) {
        return students.values().stream().filter(s -> "approved".equals(s.status) && s.parentIds.contains(parent.id))
                .collect(Collectors.toList());
    }

    /** Approved students at the child stops of a route. */
    public List<Student> studentsOn(Route r) {
        List<Student> out = new ArrayList<>();
        if (r != null) for (Stop p : r.stops) {
            Student s = students.get(p.id);
            if ("child".equals(p.type) && s != null && "approved".equals(s.status)) out.add(s);
        }
        return out;
    }

    /** Everyone to be told about a bus: the drivers who selected it and the parents of its riders. */
    public Set<Integer> audienceOf(Bus b, boolean withParents) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (User u : users.values()) if ("driver".equals(u.role) && Integer.valueOf(b.id).equals(u.busId)) ids.add(u.id);
        if (withParents) ids.addAll(parentsOf(b));
        return ids;
    }

    public Set<Integer> parentsOf(Bus b) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (Student s : students.values()) {
            Bus sb = busOf(s);
            if ("approved".equals(s.status) && sb != null && sb.id == b.id) ids.addAll(s.parentIds);
        }
        return ids;
    }

    public List<Position> positions(int busId, long from, long to) {
        return positions.stream().filter(p -> p.busId == busId && p.time >= from && p.time <= to).collect(Collectors.toList());
    }

    public List<Push> pushesTo(int userId) {
        return pushes.stream().filter(p -> p.userId == userId).collect(Collectors.toList());
    }

    public Place nearestPlace(double lat, double lng) {
        Place best = null;
        // Reverse geocoding here only picks the nearest of the seeded places by great-circle
        // distance, and gives null when none are seeded. Google's Geocoding API searches its own
        // map data instead.
        for (Place p : places) if (best == null || meters(lat, lng, p.lat, p.lng) < meters(lat, lng, best.lat, best.lng)) best = p;
        return best;
    }

    public String newImage(byte[] data) {
        Image img = new Image();
        img.id = String.valueOf(++lastImageId);
        img.data = data;
        images.put(img.id, img);
        return img.id;
    }

    static String imageType(byte[] data) {
        return data.length > 1 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8 ? "image/jpeg" : "image/png";
    }

    public int nextStudentId() {
        return students.keySet().stream().mapToInt(i -> i).max().orElse(0) + 1;
    }

    public int nextUserId() {
        return users.keySet().stream().mapToInt(i -> i).max().orElse(0) + 1;
    }

    public String newCode(int length, boolean numeric) {
        String chars = numeric ? "0123456789" : "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    static String utcNow() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    // ---- JSON views, in the keys the app's models read --------------------------------------------

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String str(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    public Map<String, Object> userJson(User u) {
        Integer schoolId = !u.schoolIds.isEmpty() ? u.schoolIds.get(0)
                : u.busId != null && buses.containsKey(u.busId) ? Integer.valueOf(buses.get(u.busId).schoolId) : null;
        return obj("id", u.id, "name", u.name, "email", u.email, "phone_code", u.phoneCode, "phone_number", u.phoneNumber,
                "address", u.address, "school_id", str(schoolId), "image_id", u.imageId, "lat", u.lat, "lng", u.lng);
    }

    /** A student as the viewer sees it; isEditable marks what the viewer may change. */
    public Map<String, Object> studentJson(Student s, User viewer) {
        School school = schools.get(s.schoolId);
        Bus bus = busOf(s);
        User driver = bus == null || bus.driverId == null ? null : users.get(bus.driverId);
        boolean linkRequest = !s.parentIds.contains(viewer.id) && s.linkRequests.containsKey(viewer.id);
        String status = linkRequest ? s.linkRequests.get(viewer.id) : s.status;
        return obj("id", s.id, "uuid", s.uuid, "major", s.major, "minor", s.minor, "name", s.name,
                "national_id", s.nationalId, "email", s.email, "phone_code", s.phoneCode, "phone_number", s.phoneNumber,
                "address", s.address, "created_at", s.createdAt, "school", school == null ? null : school.title,
                "school_id", s.schoolId, "route_id", routeIdOf(s), "lat", str(s.lat), "lng", str(s.lng),
                "image_id", s.imageId, "from_exclude_date", s.fromExcludeDate, "to_exclude_date", s.toExcludeDate,
                "status", status, "isEditable", !linkRequest && (s.parentIds.contains(viewer.id) || Integer.valueOf(viewer.id).equals(s.requestedBy)),
                "driver_name", driver == null ? null : driver.name, "driver_phone", driver == null ? null : driver.phoneNumber,
                "bus_number", bus == null ? null : bus.number);
    }

    public Map<String, Object> schoolJson(School s) {
        return obj("id", str(s.id), "title", s.title, "image_id", s.imageId, "lat", str(s.lat), "lng", str(s.lng), "address", s.address);
    }

    public Map<String, Object> busJson(Bus b) {
        return obj("id", str(b.id), "title", b.title, "number", b.number, "school_id", str(b.schoolId),
                "driver_id", str(b.driverId), "route_id", str(b.routeId), "device_tracker_uuid", b.deviceTrackerUuid,
                "device_tracking_mode", b.deviceTrackingMode);
    }

    public Map<String, Object> positionJson(Position p) {
        return obj("lat", p.lat, "lng", p.lng, "route_id", p.routeId, "bus_id", p.busId, "time", p.time, "isHwTracker", p.hw);
    }

    /** socket `updateBus`: both key spellings, as server-contract.md 4.3 recommends. */
    public Map<String, Object> routeStatusJson(Route r) {
        return obj("route_id", r.id, "routeId", r.id, "bus_id", r.busId, "busId", r.busId,
                "route_status", r.status, "routeStatus", r.status);
    }

    // ---- route geometry ---------------------------------------------------------------------------

    /** The point of a stop: its own point, a child's home or a school (null when unknown). */
    public double[] stopPoint(Stop p) {
        if (p.lat != null && p.lng != null) return new double[]{p.lat, p.lng};
        if ("school".equals(p.type)) {
            School s = schools.get(p.id);
            return s == null ? null : new double[]{s.lat, s.lng};
        }
        Student s = students.get(p.id);
        return s == null || s.lat == null || s.lng == null ? null : new double[]{s.lat, s.lng};
    }

    /**
     * The route JSON the app parses (a directions result as JSON.stringify writes it): one route
     * with bounds and one leg per pair of consecutive stops; each leg runs along the latitude,
     * then along the longitude (two steps), with path points at most 80 m apart.
     */
    public Map<String, Object> routeJson(Route r) {
        List<Map<String, Object>> legs = new ArrayList<>();
        double south = 90, west = 180, north = -90, east = -180;
        Stop prev = null;
        for (Stop stop : r.stops) {
            if (stopPoint(stop) == null) continue;
            if (prev != null) {
                // Each leg is two straight segments through the corner point that has the end's
                // latitude and the start's longitude, with no roads or turn instructions. Google's
                // Directions API returns legs that follow the road network.
                double[] a = stopPoint(prev), b = stopPoint(stop), corner = {b[0], a[1]};
                List<Map<String, Object>> steps = new ArrayList<>();
                double legMeters = 0;
                for (double[][] seg : new double[][][]{{a, corner}, {corner, b}}) {
                    double m = meters(seg[0][0], seg[0][1], seg[1][0], seg[1][1]);
                    if (m < 1 && !(steps.isEmpty() && meters(a[0], a[1], b[0], b[1]) < 1)) continue;
                    int n = Math.max(1, (int) Math.ceil(m / 80));
                    List<double[]> path = new ArrayList<>();
                    for (int i = 0; i <= n; i++)
                        path.add(new double[]{seg[0][0] + (seg[1][0] - seg[0][0]) * i / n, seg[0][1] + (seg[1][1] - seg[0][1]) * i / n});
                    for (double[] q : path) {
                        south = Math.min(south, q[0]); north = Math.max(north, q[0]);
                        west = Math.min(west, q[1]); east = Math.max(east, q[1]);
                    }
                    steps.add(obj("start_location", latLng(seg[0]), "end_location", latLng(seg[1]),
                            "distance", distance(m), "duration", duration(m), "polyline", obj("points", encode(path)),
                            "path", path.stream().map(State::latLng).collect(Collectors.toList())));
                    legMeters += m;
                }
                legs.add(obj("start_location", latLng(a), "end_location", latLng(b), "distance", distance(legMeters),
                        "duration", duration(legMeters), "start_type", prev.type, "start_id", prev.id,
                        "end_type", stop.type, "end_id", stop.id, "steps", steps));
            }
            prev = stop;
        }
        Map<String, Object> route = obj("summary", r.title, "legs", legs);
        if (!legs.isEmpty()) route.put("bounds", obj("south", south, "west", west, "north", north, "east", east));
        return obj("routes", Arrays.asList(route));
    }

    /** All path points of a route, in order (for tests placing a bus on it). */
    @SuppressWarnings("unchecked")
    public List<double[]> routePath(int routeId) {
        List<double[]> out = new ArrayList<>();
        for (Object leg : (List<Object>) ((Map<String, Object>) ((List<Object>) routeJson(routes.get(routeId)).get("routes")).get(0)).get("legs"))
            for (Object step : (List<Object>) ((Map<String, Object>) leg).get("steps"))
                for (Object p : (List<Object>) ((Map<String, Object>) step).get("path"))
                    out.add(new double[]{(Double) ((Map<String, Object>) p).get("lat"), (Double) ((Map<String, Object>) p).get("lng")});
        return out;
    }

    private static Map<String, Object> latLng(double[] p) {
        return obj("lat", p[0], "lng", p[1]);
    }

    private static Map<String, Object> distance(double m) {
        long v = Math.round(m);
        return obj("text", v < 1000 ? v + " m" : String.format("%.1f km", v / 1000.0), "value", v);
    }

    /** At 30 km/h; the value is whole seconds (the app reads it with Integer.valueOf). */
    private static Map<String, Object> duration(double m) {
        // Google's Directions API bases durations on road and traffic data, but here every metre
        // costs the same. For example, 1000 m at 30/3.6 ≈ 8.33 m/s gives 120 s, shown as "2 mins".
        long s = Math.round(m / (30 / 3.6));
        long min = Math.max(1, Math.round(s / 60.0));
        return obj("text", min + (min == 1 ? " min" : " mins"), "value", s);
    }

    /** Google's encoded polyline algorithm (1e-5 degrees). */
    static String encode(List<double[]> path) {
        StringBuilder sb = new StringBuilder();
        long pLat = 0, pLng = 0;
        for (double[] p : path) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long d : new long[]{lat - pLat, lng - pLng}) {
                long v = d < 0 ? ~(d << 1) : d << 1;
                while (v >= 0x20) {
                    sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                sb.append((char) (v + 63));
            }
            pLat = lat;
            pLng = lng;
        }
        return sb.toString();
    }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371008.8, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }
}
