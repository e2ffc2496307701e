package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import standin.State.Bus;
import standin.State.Route;
import standin.State.School;
import standin.State.Student;
import standin.State.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static standin.State.obj;
import static standin.State.str;

/**
 * Stand-in for the school-bus REST backend (/api/v1/..., the calls of ISchoolBusAPI plus the
 * check-link call, route selection and the image files). Success is 200 with a JSON body;
 * refusals are {"errors":{field: message}}; 401 only for a missing or unknown api_token.
 */
final class Backend {
    private interface Handler {
        Object handle(Http r, String[] g) throws Exception;
    }

    private final StandInServers srv;
    private final State st;
    private final List<Object[]> routes = new ArrayList<>();
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern UUID = Pattern.compile("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");
    private static final String ID = "(\\d+(?:\\.0+)?)";

    Backend(StandInServers srv) {
        this.srv = srv;
        this.st = srv.state;
        account();
        students();
        parent();
        driver();
    }

    private void on(String method, String path, Handler h) {
        routes.add(new Object[]{method, Pattern.compile("/api/v1" + path), h});
    }

    void handle(Http r) throws Exception {
        st.requests.add(r.method + " " + r.path);
        boolean pathKnown = false;
        for (Object[] route : routes) {
            Matcher m = ((Pattern) route[1]).matcher(r.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!((String) route[0]).contains(r.method)) continue;
            String[] g = new String[m.groupCount()];
            for (int i = 0; i < g.length; i++) g[i] = Http.decode(m.group(i + 1));
            Object body;
            try {
                synchronized (st) {
                    body = ((Handler) route[2]).handle(r, g);
                }
            } catch (Http.Fail f) {
                r.fail(f);
                return;
            }
            if (body instanceof byte[]) r.bytes(200, State.imageType((byte[]) body), (byte[]) body);
            else r.json(200, body);
            return;
        }
        r.fail(pathKnown ? new Http.Fail(405, "method", "Method not allowed.") : new Http.Fail(404, "url", "Not found."));
    }

    // ---- helpers --------------------------------------------------------------------------------

    private User me(Http r) {
        User u = st.userByToken(r.p("api_token"));
        if (u == null) throw new Http.Fail(401, "api_token", "Unauthenticated.");
        return u;
    }

    private User me(Http r, String role) {
        User u = me(r);
        if (!role.equals(u.role)) throw new Http.Fail(403, "role", "This action is for a " + role + " only.");
        return u;
    }

    private static int id(String s) {
        return (int) Double.parseDouble(s);
    }

    private static <T> T found(T t, String what) {
        if (t == null) throw new Http.Fail(404, "id", "The " + what + " was not found.");
        return t;
    }

    private static Map<String, Object> success(String message) {
        return obj("success", message);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Collects field errors; throws 422 when any. */
    private static final class Check {
        final Map<String, String> errors = new LinkedHashMap<>();

        Check need(boolean ok, String field, String message) {
            if (!ok) errors.putIfAbsent(field, message);
            return this;
        }

        void done() {
            if (!errors.isEmpty()) throw new Http.Fail(422, errors);
        }
    }

    private static boolean phoneOk(String number) {
        return number != null && number.matches("[0-9]{5,14}");
    }

    private static boolean beaconNumberOk(String s) {
        return blank(s) || s.matches("\\d{1,5}") && Integer.parseInt(s) <= 65535;
    }

    /** null for "", "-200.0", "0.0" or any non-positive value: the app's "no location". */
    private static Double coordinate(String s) {
        try {
            double d = Double.parseDouble(s);
            return d > 0 ? d : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String orNull(String s) {
        return blank(s) ? null : s.trim();
    }

    private String replaceImage(String old, byte[] data) {
        if (data == null || data.length == 0) throw new Http.Fail(422, "photo", "The photo field is required.");
        if (old != null) st.images.remove(old);
        return st.newImage(data);
    }

    // ---- account: login, sign-up, password, profile, images, device, version ----------------------

    private void account() {
        on("POST", "/authenticate", (r, g) -> {
            User u = st.userByPhone(r.p("phone"));
            if (u == null || !u.password.equals(r.p("password")))
                throw new Http.Fail(422, "phone", "The phone number or password is incorrect.");
            return obj("api_token", st.issueToken(u), "role", u.role);
        });
        on("GET", "/logout", (r, g) -> {
            User u = me(r);
            st.tokens.remove(r.p("api_token"));
            u.devices.remove(r.p("api_token"));
            return success("You have been logged out.");
        });
        on("POST", "/sign-up", (r, g) -> {
            String phone = r.p("phone_code") + r.p("phone_number");
            List<Integer> schoolIds = r.all("school_ids[]").stream().map(Backend::id).collect(Collectors.toList());
            new Check().need(!blank(r.p("name")), "name", "The name field is required.")
                    .need(blank(r.p("email")) || EMAIL.matcher(r.p("email")).matches(), "email", "The email must be a valid email address.")
                    .need(phoneOk(r.p("phone_number")), "phone_number", "The phone number format is invalid.")
                    .need(st.userByPhone(phone) == null, "phone_number", "The phone number has already been taken.")
                    .need(!blank(r.p("password")), "password", "The password field is required.")
                    .need(r.p("password") == null || r.p("password").equals(r.p("password_retype")), "password_retype", "The passwords do not match.")
                    .need(schoolIds.stream().allMatch(st.schools::containsKey), "school_ids", "The selected school is invalid.")
                    .done();
            User u = new User();
            u.id = st.nextUserId();
            u.role = "parent";
            u.name = r.p("name").trim();
            u.email = orNull(r.p("email"));
            u.phoneCode = r.p("phone_code");
            u.phoneNumber = r.p("phone_number");
            u.password = r.p("password");
            u.schoolIds.addAll(schoolIds);
            st.users.put(u.id, u);
            return obj("success", "Welcome, " + u.name + "! Your account has been created.", "api_token", st.issueToken(u), "role", u.role);
        });
        on("POST", "/forgot-password", (r, g) -> {
            User u = st.userByPhone(r.p("phone"));
            if (u == null || (!blank(r.p("role")) && !r.p("role").equals(u.role)))
                throw new Http.Fail(422, "phone", "We can't find a user with that phone number.");
            String code = st.newCode(4, true);
            st.recoveryCodes.put(u.id, code);
            System.out.println("[stand-in] SMS to " + r.p("phone") + ": your recovery code is " + code);
            return success("A recovery code has been sent to " + r.p("phone") + ".");
        });
        on("POST", "/forgot-password/check-code", (r, g) -> {
            recoveringUser(r);
            return success("The code is valid.");
        });
        on("POST", "/reset-password", (r, g) -> {
            User u = recoveringUser(r);
            new Check().need(!blank(r.p("password")), "password", "The password field is required.")
                    .need(r.p("password") == null || r.p("password").equals(r.p("retype")), "retype", "The passwords do not match.").done();
            u.password = r.p("password");
            st.recoveryCodes.remove(u.id);
            srv.push(u.id, obj2("event", "LOGOUT", "message", "Your password has been changed. Please log in again."));
            st.revokeTokens(u);
            return success("Your password has been reset. You can log in with the new one.");
        });
        on("POST", "/change-password", (r, g) -> {
            User u = me(r);
            new Check().need(u.password.equals(r.p("old")), "old", "The old password is incorrect.")
                    .need(!blank(r.p("new")), "new", "The new password field is required.")
                    .need(r.p("new") == null || r.p("new").equals(r.p("retype")), "retype", "The passwords do not match.").done();
            u.password = r.p("new");
            return success("Your password has been changed.");
        });
        on("GET", "/profile", (r, g) -> st.userJson(me(r)));
        on("PUT", "/profile", (r, g) -> {
            User u = me(r);
            User other = r.p("phone_number") == null ? null
                    : st.userByPhone((r.p("phone_code") != null ? r.p("phone_code") : u.phoneCode) + r.p("phone_number"));
            new Check().need(r.p("name") == null || !blank(r.p("name")), "name", "The name field is required.")
                    .need(blank(r.p("email")) || EMAIL.matcher(r.p("email")).matches(), "email", "The email must be a valid email address.")
                    .need(r.p("phone_number") == null || phoneOk(r.p("phone_number")), "phone_number", "The phone number format is invalid.")
                    .need(other == null || other == u, "phone_number", "The phone number has already been taken.").done();
            if (r.p("name") != null) u.name = r.p("name").trim();
            if (r.p("email") != null) u.email = orNull(r.p("email"));
            if (r.p("phone_code") != null) u.phoneCode = r.p("phone_code");
            if (r.p("phone_number") != null) u.phoneNumber = r.p("phone_number");
            return st.userJson(u);
        });
        on("POST", "/profile/photo", (r, g) -> {
            User u = me(r);
            u.imageId = replaceImage(u.imageId, r.files.get("photo"));
            return obj("image_id", u.imageId);
        });
        on("PUT", "/profile/device", (r, g) -> {
            User u = me(r);
            if (blank(r.p("device_token"))) throw new Http.Fail(422, "device_token", "The device token field is required.");
            u.devices.put(r.p("api_token"), r.p("device_token"));
            return success("The device has been registered.");
        });
        on("DELETE", "/image/([^/]+)", (r, g) -> {
            User u = me(r);
            found(st.images.get(g[0]), "image");
            Student owner = st.students.values().stream().filter(s -> g[0].equals(s.imageId)).findFirst().orElse(null);
            boolean mine = g[0].equals(u.imageId) || owner != null && (owner.parentIds.contains(u.id) || Integer.valueOf(u.id).equals(owner.requestedBy));
            if (!mine) throw new Http.Fail(403, "id", "This image is not yours.");
            st.images.remove(g[0]);
            if (g[0].equals(u.imageId)) u.imageId = null;
            if (owner != null) owner.imageId = null;
            return success("The image has been deleted.");
        });
        on("GET", "/image/([^/]+)/(small|medium|large)", (r, g) -> {
            State.Image img = found(st.images.get(g[0]), "image");
            return img.sizes.isEmpty() ? img.data : img.sizes.get(g[1]);
        });
        on("GET", "/version/([^/]+)", (r, g) -> obj("platform", g[0], "version", st.appVersion));
    }

    private User recoveringUser(Http r) {
        User u = st.userByPhone(r.p("phone"));
        if (u == null || r.p("code") == null || !r.p("code").equals(st.recoveryCodes.get(u.id)))
            throw new Http.Fail(422, "code", "The recovery code is invalid.");
        return u;
    }

    static Map<String, String> obj2(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put(kv[i], kv[i + 1]);
        return m;
    }

    // ---- students -------------------------------------------------------------------------------

    /** A student the caller may see: linked, asked for by them, or on a driver's route. */
    private Student visible(User u, String id) {
        Student s = st.students.get(id(id));
        boolean ok = s != null && (s.parentIds.contains(u.id) || Integer.valueOf(u.id).equals(s.requestedBy)
                || "driver".equals(u.role) && driverStudents(u).contains(s));
        return found(ok ? s : null, "student");
    }

    private Student linked(User u, String id) {
        Student s = st.students.get(id(id));
        return found(s != null && s.parentIds.contains(u.id) ? s : null, "student");
    }

    private List<Student> driverStudents(User d) {
        List<Student> out = new ArrayList<>();
        for (Route route : st.routes.values())
            if (d.busIds.contains(route.busId) || Integer.valueOf(route.busId).equals(d.busId))
                for (Student s : st.studentsOn(route)) if (!out.contains(s)) out.add(s);
        return out;
    }

    private List<Map<String, Object>> list(List<Student> students, User viewer) {
        return students.stream().map(s -> st.studentJson(s, viewer)).collect(Collectors.toList());
    }

    private void students() {
        on("GET", "/student", (r, g) -> {
            User u = me(r);
            return list("parent".equals(u.role) ? st.children(u) : st.studentsOn(u.routeId == null ? null : st.routes.get(u.routeId)), u);
        });
        on("GET", "/student/" + ID, (r, g) -> st.studentJson(visible(me(r), g[0]), me(r)));
        on("POST", "/student/code", (r, g) -> {
            User u = me(r, "parent");
            Student s = st.students.values().stream().filter(x -> x.code != null && x.code.equalsIgnoreCase(String.valueOf(r.p("code")).trim())
                    && "approved".equals(x.status)).findFirst().orElse(null);
            new Check().need(s != null, "code", "No student has this code.").done();
            new Check().need(!s.parentIds.contains(u.id), "code", s.name + " is already linked to your account.").done();
            s.parentIds.add(u.id);
            s.linkRequests.remove(u.id);
            return st.studentJson(s, u);
        });
        on("POST", "/student", (r, g) -> {
            User u = me(r, "parent");
            String schoolId = r.p("school_id");
            validateStudent(r, null, true);
            new Check().need(schoolId != null && schoolId.matches("\\d+") && st.schools.containsKey(Integer.parseInt(schoolId)),
                    "school_id", "The selected school is invalid.").done();
            Student s = new Student();
            s.id = st.nextStudentId();
            s.status = "pending";
            s.requestedBy = u.id;
            s.schoolId = Integer.parseInt(schoolId);
            s.createdAt = State.utcNow();
            applyStudentFields(s, r);
            if (r.files.get("photo") != null) s.imageId = replaceImage(null, r.files.get("photo"));
            st.students.put(s.id, s);
            return obj("id", str(s.id), "message", "The registration of " + s.name + " has been sent to the school for approval.");
        });
        on("PUT", "/student/" + ID, (r, g) -> {
            User u = me(r, "parent");
            Student s = visible(u, g[0]);
            validateStudent(r, s, false);
            applyStudentFields(s, r);
            return st.studentJson(s, u);
        });
        on("DELETE", "/student/" + ID, (r, g) -> {
            User u = me(r, "parent");
            Student s = linked(u, g[0]);
            s.parentIds.remove(Integer.valueOf(u.id));
            return success(s.name + " has been removed from your account.");
        });
        on("POST", "/student/" + ID + "/clear-exclude-date", (r, g) -> {
            User u = me(r, "parent");
            Student s = linked(u, g[0]);
            s.fromExcludeDate = null;
            s.toExcludeDate = null;
            return st.studentJson(s, u);
        });
        on("POST", "/student/" + ID + "/photo", (r, g) -> {
            Student s = visible(me(r, "parent"), g[0]);
            s.imageId = replaceImage(s.imageId, r.files.get("photo"));
            return obj("image_id", s.imageId);
        });
        on("POST GET", "/student/check-link", (r, g) -> {
            User u = me(r, "parent");
            if (blank(r.p("national_id"))) throw new Http.Fail(422, "national_id", "The national id field is required.");
            Student s = st.studentByNationalId(r.p("national_id").trim());
            if (s == null) return obj();
            new Check().need(!s.parentIds.contains(u.id), "national_id", s.name + " is already linked to your account.")
                    .need("approved".equals(s.status), "national_id", "A registration for this national id is awaiting the school's approval.")
                    .need(!"pending".equals(s.linkRequests.get(u.id)), "national_id", "You have already asked to be linked to this student.").done();
            School school = st.schools.get(s.schoolId);
            return obj("id", str(s.id), "message", s.name + " (" + (school == null ? "" : school.title)
                    + ") is already registered with this national id. Ask the school to link this student to your account?");
        });
        on("POST", "/student/" + ID + "/link", (r, g) -> {
            User u = me(r, "parent");
            Student s = found(st.students.get(id(g[0])), "student");
            new Check().need("approved".equals(s.status) && !s.parentIds.contains(u.id), "id", "This student cannot be linked.").done();
            s.linkRequests.put(u.id, "pending");
            return obj("id", str(s.id), "message", "Your request to link " + s.name + " has been sent to the school for approval.");
        });
        on("GET", "/student/requested", (r, g) -> {
            User u = me(r, "parent");
            return list(st.students.values().stream().filter(s -> requested(u, s)).collect(Collectors.toList()), u);
        });
        on("PUT", "/student/requested/" + ID, (r, g) -> {
            User u = me(r, "parent");
            Student s = found(st.students.get(id(g[0])), "request");
            found(requested(u, s) ? s : null, "request");
            if (Integer.valueOf(u.id).equals(s.requestedBy) && !"approved".equals(s.status)) s.status = "pending";
            else s.linkRequests.put(u.id, "pending");
            return success("The request for " + s.name + " has been sent again.");
        });
        on("DELETE", "/student/requested/" + ID, (r, g) -> {
            User u = me(r, "parent");
            Student s = found(st.students.get(id(g[0])), "request");
            found(requested(u, s) ? s : null, "request");
            if (Integer.valueOf(u.id).equals(s.requestedBy) && !"approved".equals(s.status)) {
                st.students.remove(s.id);
                if (s.imageId != null) st.images.remove(s.imageId);
            } else s.linkRequests.remove(u.id);
            return success("The request for " + s.name + " has been removed.");
        });
    }

    /** A registration the parent asked for and the school has not approved, or a link request. */
    private static boolean requested(User u, Student s) {
        return Integer.valueOf(u.id).equals(s.requestedBy) && !"approved".equals(s.status) || s.linkRequests.containsKey(u.id);
    }

    /** Field checks for register (all fields) and update (only the fields sent). */
    private void validateStudent(Http r, Student self, boolean creating) {
        String nid = r.p("national_id");
        Student same = blank(nid) ? null : st.studentByNationalId(nid.trim());
        new Check().need(creating ? !blank(r.p("name")) : r.p("name") == null || !blank(r.p("name")), "name", "The name field is required.")
                .need(creating ? !blank(nid) : nid == null || !blank(nid), "national_id", "The national id field is required.")
                .need(same == null || (!creating && same == self), "national_id", "A student with this national id is already registered.")
                .need(blank(r.p("email")) || EMAIL.matcher(r.p("email")).matches(), "email", "The email must be a valid email address.")
                .need(blank(r.p("phone_number")) || phoneOk(r.p("phone_number")), "phone_number", "The phone number format is invalid.")
                .need(blank(r.p("uuid")) || UUID.matcher(r.p("uuid").trim()).matches(), "uuid", "The UUID format is invalid.")
                .need(beaconNumberOk(r.p("major")), "major", "The major must be a number from 0 to 65535.")
                .need(beaconNumberOk(r.p("minor")), "minor", "The minor must be a number from 0 to 65535.").done();
    }

    /** Sent fields only: "" clears, an absent field stays as it was. */
    private static void applyStudentFields(Student s, Http r) {
        if (r.p("name") != null) s.name = r.p("name").trim();
        if (r.p("national_id") != null) s.nationalId = r.p("national_id").trim();
        if (r.p("email") != null) s.email = orNull(r.p("email"));
        if (r.p("phone_code") != null) s.phoneCode = orNull(r.p("phone_code"));
        if (r.p("phone_number") != null) s.phoneNumber = orNull(r.p("phone_number"));
        if (r.p("address") != null) s.address = orNull(r.p("address"));
        if (r.p("lat") != null) s.lat = coordinate(r.p("lat"));
        if (r.p("lng") != null) s.lng = coordinate(r.p("lng"));
        if (r.p("uuid") != null) s.uuid = blank(r.p("uuid")) ? null : r.p("uuid").trim().toLowerCase();
        if (r.p("major") != null) s.major = blank(r.p("major")) ? 0 : Integer.parseInt(r.p("major"));
        if (r.p("minor") != null) s.minor = blank(r.p("minor")) ? 0 : Integer.parseInt(r.p("minor"));
        if (r.p("from_exclude_date") != null) s.fromExcludeDate = orNull(r.p("from_exclude_date"));
        if (r.p("to_exclude_date") != null) s.toExcludeDate = orNull(r.p("to_exclude_date"));
    }

    // ---- parent: settings, buses, schools, QR address ---------------------------------------------

    private Set<Integer> schoolIdsOf(User u) {
        Set<Integer> ids = new TreeSet<>();
        if ("parent".equals(u.role)) {
            ids.addAll(u.schoolIds);
            st.children(u).forEach(s -> ids.add(s.schoolId));
        } else if (u.busId != null && st.buses.containsKey(u.busId)) {
            ids.add(st.buses.get(u.busId).schoolId);
        }
        return ids;
    }

    private void parent() {
        on("GET", "/parent/settings", (r, g) -> {
            User u = me(r, "parent");
            return obj("distance", u.distance, "is_notify", u.isNotify);
        });
        on("PUT", "/parent/settings", (r, g) -> {
            User u = me(r, "parent");
            String d = r.p("distance"), n = r.p("is_notify");
            new Check().need(d == null || d.matches("\\d+") && Integer.parseInt(d) >= 100 && Integer.parseInt(d) <= 2000,
                    "distance", "The distance must be from 100 to 2000 metres.")
                    .need(n == null || n.matches("[01]"), "is_notify", "The notify field must be 0 or 1.").done();
            if (d != null) u.distance = Integer.parseInt(d);
            if (n != null) u.isNotify = Integer.parseInt(n);
            return obj("distance", u.distance, "is_notify", u.isNotify);
        });
        on("GET", "/parent/routes-buses", (r, g) -> {
            User u = me(r, "parent");
            Map<Integer, Object> out = new LinkedHashMap<>();
            for (Student s : st.children(u)) {
                Bus b = st.busOf(s);
                if (b == null || b.routeId == null || out.containsKey(b.id)) continue;
                Route route = st.routes.get(b.routeId);
                out.put(b.id, obj("route_id", str(b.routeId), "bus_id", str(b.id), "tracker_id", b.deviceTrackerUuid,
                        "route_status", route.status, "started_at", "start".equals(route.status) ? route.startedAt : null));
            }
            return new ArrayList<>(out.values());
        });
        on("POST", "/parent/parse-address", (r, g) -> {
            me(r, "parent");
            String url = Http.decode(String.valueOf(r.p("qr_url")));
            Matcher m = Pattern.compile("(\\d{1,2}\\.\\d+)\\s*,\\s*(\\d{1,3}\\.\\d+)").matcher(url);
            Matcher lat = Pattern.compile("[?&]lat=(\\d+\\.\\d+)").matcher(url), lng = Pattern.compile("[?&](?:lng|lon)=(\\d+\\.\\d+)").matcher(url);
            double[] p = m.find() ? new double[]{Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))}
                    : lat.find() && lng.find() ? new double[]{Double.parseDouble(lat.group(1)), Double.parseDouble(lng.group(1))} : null;
            if (p == null) throw new Http.Fail(422, "qr_url", "This QR code holds no location.");
            State.Place place = st.nearestPlace(p[0], p[1]);
            return obj("address", place == null ? p[0] + ", " + p[1] : place.formatted(), "lat", str(p[0]), "lng", str(p[1]));
        });
        on("GET", "/school", (r, g) -> {
            User u = me(r);
            return schoolIdsOf(u).stream().map(st.schools::get).filter(s -> s != null).map(st::schoolJson).collect(Collectors.toList());
        });
        on("GET", "/school/" + ID, (r, g) -> {
            me(r);
            return st.schoolJson(found(st.schools.get(id(g[0])), "school"));
        });
        on("GET", "/school/list/([^/]+)", (r, g) -> st.schools.values().stream()
                .filter(s -> s.title.toLowerCase().contains(g[0].trim().toLowerCase()))
                .map(s -> obj("id", str(s.id), "title", s.title)).collect(Collectors.toList()));
    }

    // ---- buses, routes and the driver -------------------------------------------------------------

    private void driver() {
        on("GET", "/bus/" + ID, (r, g) -> {
            me(r);
            return st.busJson(found(st.buses.get(id(g[0])), "bus"));
        });
        on("GET", "/bus/" + ID + "/routes", (r, g) -> {
            me(r);
            Bus b = found(st.buses.get(id(g[0])), "bus");
            return st.routes.values().stream().filter(x -> x.busId == b.id).map(x -> obj("id", str(x.id), "title", x.title)).collect(Collectors.toList());
        });
        on("GET", "/driver/" + ID, (r, g) -> {
            me(r);
            User d = st.users.get(id(g[0]));
            found(d != null && "driver".equals(d.role) ? d : null, "driver");
            return obj("name", d.name, "email", d.email, "phone_code", d.phoneCode, "phone_number", d.phoneNumber, "image_id", d.imageId);
        });
        on("GET", "/route/" + ID + "/json", (r, g) -> {
            me(r);
            return st.routeJson(found(st.routes.get(id(g[0])), "route"));
        });
        on("GET", "/driver/bus-route", (r, g) -> {
            User u = me(r, "driver");
            Route route = u.routeId == null ? null : st.routes.get(u.routeId);
            if (route == null) return obj("route_id", 0, "bus_id", 0);
            return obj("route_id", route.id, "bus_id", route.busId, "route_status", route.status,
                    "started_at", "start".equals(route.status) ? route.startedAt : null);
        });
        on("GET", "/driver/buses", (r, g) -> {
            User u = me(r, "driver");
            return st.buses.values().stream().filter(b -> u.busIds.contains(b.id) || Integer.valueOf(b.id).equals(u.busId))
                    .map(st::busJson).collect(Collectors.toList());
        });
        on("POST", "/route/" + ID + "/status/(start|finish|selected|completed)", (r, g) -> routeStatus(me(r, "driver"), id(g[0]), g[1]));
        on("POST", "/driver/students-in-bus", (r, g) -> {
            User u = me(r, "driver");
            List<Student> seen = beaconStudents(u, r.p("beacons"));
            Route route = u.routeId == null ? null : st.routes.get(u.routeId);
            for (Student s : seen)
                if (route != null && "start".equals(route.status) && route.inBus.add(s.id))
                    for (int parentId : s.parentIds)
                        srv.push(parentId, obj2("event", "STUDENT_IN_BUS", "student_id", str(s.id), "student_name", s.name,
                                "driverPhone", u.phoneCode + u.phoneNumber,
                                "driverMessage", s.name + " is in the bus.", "message", s.name + " is in the bus."));
            return success(seen.size() + " students in the bus.");
        });
        on("POST", "/driver/students", (r, g) -> {
            User u = me(r, "driver");
            return list(beaconStudents(u, r.p("beacons")), u);
        });
        on("GET", "/driver/student/" + ID + "/parents", (r, g) -> {
            User u = me(r, "driver");
            Student s = visible(u, g[0]);
            return s.parentIds.stream().map(st.users::get).map(st::userJson).collect(Collectors.toList());
        });
        on("POST", "/driver/parent/" + ID + "/student/" + ID + "/push", (r, g) -> {
            User u = me(r, "driver");
            Student s = visible(u, g[1]);
            int parentId = id(g[0]);
            found(s.parentIds.contains(parentId) ? s : null, "parent");
            String text = "The driver of " + s.name + "'s bus, " + u.name + ", asks you to call.";
            srv.push(parentId, obj2("event", "DRIVER_MESSAGE", "student_id", str(s.id), "student_name", s.name,
                    "driverPhone", u.phoneCode + u.phoneNumber, "driverMessage", text, "message", text));
            return success("The notification has been sent.");
        });
    }

    /** The approved students on the driver's buses whose beacon (uuid, major, minor) is in the list. */
    private List<Student> beaconStudents(User driver, String beacons) {
        JsonArray list;
        try {
            JsonElement e = JsonParser.parseString(String.valueOf(beacons));
            list = e.isJsonArray() ? e.getAsJsonArray() : null;
        } catch (Exception e) {
            list = null;
        }
        if (list == null) throw new Http.Fail(422, "beacons", "The beacons field must be a JSON array.");
        List<Student> out = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject b = e.getAsJsonObject();
            JsonElement uuid = b.has("UUID") ? b.get("UUID") : b.get("uuid");
            if (uuid == null || !b.has("major") || !b.has("minor")) continue;
            for (Student s : driverStudents(driver))
                if (uuid.getAsString().equalsIgnoreCase(s.uuid) && b.get("major").getAsInt() == s.major
                        && b.get("minor").getAsInt() == s.minor && !out.contains(s)) out.add(s);
        }
        return out;
    }

    /**
     * start / finish: the trip (socket updateBus to the bus's drivers, and finish to its parents too;
     * a ROUTE_UPDATE push to its parents). selected / completed: the driver picks the route (its bus
     * becomes the driver's and the route the bus's current one) or drops the pick.
     */
    private Object routeStatus(User u, int routeId, String status) {
        Route route = found(st.routes.get(routeId), "route");
        Bus bus = st.buses.get(route.busId);
        boolean mayDrive = u.busIds.contains(bus.id) || Integer.valueOf(u.id).equals(bus.driverId);
        if (!mayDrive) throw new Http.Fail(403, "route", "You are not a driver of this route's bus.");
        switch (status) {
            case "selected": {
                Route running = bus.routeId == null ? null : st.routes.get(bus.routeId);
                if (running != null && running.id != route.id && "start".equals(running.status))
                    throw new Http.Fail(422, "route", "Finish the route " + running.title + " first.");
                boolean changed = !Integer.valueOf(route.id).equals(bus.routeId);
                u.busId = bus.id;
                u.routeId = route.id;
                bus.driverId = u.id;
                bus.routeId = route.id;
                if (changed) for (int parentId : st.parentsOf(bus))
                    srv.push(parentId, obj2("event", "ROUTE_UPDATE", "route_id", str(route.id), "bus_id", str(bus.id),
                            "message", "Bus " + bus.number + " now runs the route " + route.title + "."));
                return obj("success", "The route " + route.title + " has been selected.", "id", route.id, "status", status);
            }
            case "completed":
                if (Integer.valueOf(route.id).equals(u.routeId)) {
                    u.routeId = null;
                    u.busId = null;
                }
                return obj("success", "The route " + route.title + " is no longer selected.", "id", route.id, "status", status);
            default:
                if (!Integer.valueOf(u.id).equals(bus.driverId)) throw new Http.Fail(403, "route", "You are not the driver of this route's bus.");
                if ("start".equals(status) && !"start".equals(route.status)) {
                    route.startedAt = State.utcNow();
                    route.inBus.clear();
                }
                route.status = status;
                bus.routeId = route.id;
                u.busId = bus.id;
                u.routeId = route.id;
                srv.emit(st.audienceOf(bus, "finish".equals(status)), "updateBus", st.routeStatusJson(route));
                for (int parentId : st.parentsOf(bus))
                    srv.push(parentId, obj2("event", "ROUTE_UPDATE", "route_id", str(route.id), "bus_id", str(bus.id),
                            "route_status", status, "message", "start".equals(status)
                                    ? "Bus " + bus.number + " has started the route " + route.title + "."
                                    : "Bus " + bus.number + " has finished the route " + route.title + "."));
                return obj("id", route.id, "status", status);
        }
    }
}
