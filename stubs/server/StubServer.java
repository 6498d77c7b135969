/*
 * Stand-in for the app's server: the .aspx pages that the app calls on ports 8883 and 8888, which
 * can't be had here. It answers them from the places and users of stubs/data.txt and from what it
 * is sent, and keeps what is saved in memory. The app's hosts reach it through stubs/hosts.
 * Run it alone from the project's root: java stubs/server/StubServer.java [data file]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.Function;

public class StubServer {

    /** The kinds of place from the top down; a user of level L sits at KINDS[5 - L], level 6 above all. */
    static final String[] KINDS = {"region", "circle", "division", "subdivision", "dc", "ss", "feeder"};
    /** The login reply's key for each kind down to the substation. */
    static final String[] LOGIN_KEYS = {"region", "circle", "division", "sub_division", "dc", "sub_station"};
    static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");

    public static class Place {
        public final int kind;
        public final String code, name;
        public final Place parent;

        Place(int kind, String code, String name, Place parent) {
            this.kind = kind;
            this.code = code;
            this.name = name;
            this.parent = parent;
        }
    }

    public static class Shutdown {
        public final int id;
        public final Place feeder;
        public final String type, tt, remark;
        public final LocalDate day;
        public final LocalDateTime start;
        public LocalDateTime end;
        /** 0 not yet restored, 1 a planned shutdown under way, 2 restored. */
        public String active = "0";

        Shutdown(int id, Place feeder, String type, LocalDate day, LocalDateTime start, LocalDateTime end, String tt, String remark) {
            this.id = id;
            this.feeder = feeder;
            this.type = type;
            this.day = day;
            this.start = start;
            this.end = end;
            this.tt = tt;
            this.remark = remark;
        }
    }

    private final Map<String, Place> places = new LinkedHashMap<>();
    /** user id: password, level, code of the user's place. */
    private final Map<String, String[]> users = new HashMap<>();
    public final List<Shutdown> shutdowns = new ArrayList<>();
    /** The feeder readings and hourly loads, each with the page that took it. */
    public final List<Map<String, String>> readings = new ArrayList<>();
    private final List<HttpServer> servers = new ArrayList<>();

    public StubServer(Path data) throws IOException {
        for (String line : Files.readAllLines(data)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            if (f[0].equals("user")) {
                users.put(f[1], new String[]{f[2], f[3], f[4]});
            } else {
                int kind = List.of(KINDS).indexOf(f[0]);
                places.put(kind + ":" + f[1], new Place(kind, f[1], f[2], kind == 0 ? null : places.get((kind - 1) + ":" + f[3])));
            }
        }
    }

    public static void main(String[] args) throws IOException {
        new StubServer(Path.of(args.length > 0 ? args[0] : "stubs/data.txt")).start();
        System.out.println("Stand-in server on 127.0.0.1, ports 8883 and 8888");
    }

    public synchronized void start() throws IOException {
        Map<String, Function<Map<String, String>, String>> pages = new LinkedHashMap<>();
        pages.put("login_app", this::login);
        String[] userPages = {"get_region_user", "get_circle_user", "get_division_user", "get_sd_user", "get_dc_user", "get_ss_user"};
        String[] childPages = {"get_circle", "get_division", "get_subdivision", "get_dc", "get_ss", "get_feeder"};
        for (int k = 0; k < 6; k++) {
            final int kind = k;
            pages.put(userPages[k], q -> list(userPlace(q.get("user_code"), kind)));
            pages.put(childPages[k], q -> children(kind, q.get(KINDS[kind])));
        }
        // a head office user (level 6) has every region
        pages.put("get_region_user", q -> users.containsKey(q.get("user_code")) && users.get(q.get("user_code"))[1].equals("6")
                ? children(-1, null) : list(userPlace(q.get("user_code"), 0)));
        pages.put("saveShutdown_shms", this::saveShutdown);
        pages.put("saveShutdown_shms1", this::saveShutdown);
        pages.put("save_feederinput", q -> saveReading(q, "cr", "Current reading " + q.get("cr"), q.get("dt")));
        pages.put("save_feeder_hourly_load_v1", q -> saveReading(q, "hourly_load_amp",
                "Hourly load " + q.get("hourly_load_amp") + " A", "hour " + q.get("hour") + " of " + q.get("date")));
        pages.put("searchShutdown_shms", q -> search(q, false));
        pages.put("updateShutdown_et", this::restore);
        serve(8883, pages);

        Map<String, Function<Map<String, String>, String>> planned = new LinkedHashMap<>();
        planned.put("searchShutdown_shms_planned_isampark", q -> search(q, true));
        planned.put("activeRestorePlanned", this::activeRestorePlanned);
        serve(8888, planned);
    }

    /** Not under the lock that the pages answer in: stop waits for a page that is being answered. */
    public void stop() {
        List<HttpServer> stopping;
        synchronized (this) {
            stopping = new ArrayList<>(servers);
            servers.clear();
        }
        for (HttpServer server : stopping) {
            server.stop(0);
        }
    }

    private void serve(int port, Map<String, Function<Map<String, String>, String>> pages) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        for (Map.Entry<String, Function<Map<String, String>, String>> page : pages.entrySet()) {
            server.createContext("/" + page.getKey() + ".aspx", exchange -> answer(exchange, page.getValue()));
        }
        server.start();
        servers.add(server);
    }

    private void answer(HttpExchange exchange, Function<Map<String, String>, String> page) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        String reply;
        synchronized (this) {
            reply = page.apply(query);
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (reply.startsWith("{") ? "application/json" : "text/plain") + "; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String login(Map<String, String> q) {
        String[] user = users.get(q.get("user_code"));
        if (user == null || !user[0].equals(q.get("password"))) {
            return "{\"success\":0}";
        }
        StringBuilder reply = new StringBuilder("{\"success\":1,\"level\":" + user[1]);
        for (int k = 0; k < 6; k++) {
            Place p = userPlace(q.get("user_code"), k);
            reply.append(",\"").append(LOGIN_KEYS[k]).append("_code\":").append(json(p == null ? "" : p.code));
            reply.append(",\"").append(LOGIN_KEYS[k]).append("_name\":").append(json(p == null ? "" : p.name));
        }
        return reply.append("}").toString();
    }

    /** The user's own place of the given kind: the user's place or one above it, null if none. */
    private Place userPlace(String userCode, int kind) {
        String[] user = users.get(userCode);
        if (user == null || user[1].equals("6")) {
            return null;
        }
        Place p = places.get((5 - Integer.parseInt(user[1])) + ":" + user[2]);
        while (p != null && p.kind != kind) {
            p = p.parent;
        }
        return p;
    }

    private String children(int kind, String parentCode) {
        List<Place> found = new ArrayList<>();
        for (Place p : places.values()) {
            if (p.kind == kind + 1 && (p.parent == null ? parentCode == null : p.parent.code.equals(parentCode))) {
                found.add(p);
            }
        }
        return list(found.toArray(new Place[0]));
    }

    private String list(Place... found) {
        StringJoiner names = new StringJoiner(",", "[", "]");
        for (Place p : found) {
            if (p != null) {
                names.add("{\"circle_name\":" + json(p.name) + ",\"circle_code\":" + json(p.code) + "}");
            }
        }
        return names.length() == 2 ? "{\"success\":0}" : "{\"success\":1,\"Name\":" + names + "}";
    }

    private String saveShutdown(Map<String, String> q) {
        Place feeder = places.get("6:" + q.get("feeder"));
        LocalDate day = day(q.get("dt"));
        LocalTime st = time(q.get("st")), et = time(q.get("et"));
        if (feeder == null) {
            return "Feeder " + q.get("feeder") + " not found, shutdown not saved";
        }
        if (day == null || st == null) {
            return "Invalid date or start time, shutdown not saved";
        }
        Shutdown s = new Shutdown(shutdowns.size() + 1, feeder, q.get("type"), day, day.atTime(st),
                et == null ? null : day.atTime(et), q.get("tt"), q.get("rem"));
        shutdowns.add(s);
        return "Shutdown of " + feeder.name + " on " + day + " saved as record " + s.id;
    }

    private String saveReading(Map<String, String> q, String valueKey, String what, String when) {
        Place feeder = places.get("6:" + q.get("feeder"));
        if (feeder == null) {
            return "Feeder " + q.get("feeder") + " not found, data not saved";
        }
        try {
            Double.parseDouble(q.get(valueKey));
        } catch (RuntimeException e) {
            return "Invalid value " + q.get(valueKey) + ", data not saved";
        }
        readings.add(q);
        return what + " of " + feeder.name + " saved for " + when;
    }

    /** Planned shutdowns (type 1) live on the planned server, the others on the main one. */
    private String search(Map<String, String> q, boolean planned) {
        LocalDate day = day(q.get("dt"));
        String type = q.get("type"), feeder = q.get("feeder");
        StringJoiner found = new StringJoiner(",", "[", "]");
        for (Shutdown s : shutdowns) {
            if (s.type.equals(type) && type.equals("1") == planned && s.day.equals(day)
                    && s.feeder.parent.code.equals(q.get("ss")) && (feeder.equals("0") || s.feeder.code.equals(feeder))) {
                found.add("{\"feeder\":" + json(s.feeder.name) + ",\"st\":" + json(FORMAT.format(s.start))
                        + ",\"et\":" + json(s.end == null ? "" : FORMAT.format(s.end)) + ",\"ss\":" + json(s.feeder.parent.name)
                        + ",\"duration\":" + json(s.end == null ? "" : duration(s.start, s.end)) + ",\"tt\":" + json(s.tt)
                        + ",\"remark\":" + json(s.remark) + ",\"active\":" + json(s.active) + ",\"r_id\":" + json("" + s.id)
                        + ",\"type\":" + json(s.type) + "}");
            }
        }
        return found.length() == 2 ? "{\"success\":0}" : "{\"success\":1,\"Name\":" + found + "}";
    }

    private String restore(Map<String, String> q) {
        Shutdown s = shutdown(q.get("r_id"));
        String[] dt = q.getOrDefault("dt", "").trim().split("\\s+", 2);
        LocalDate day = day(dt[0]);
        LocalTime time = dt.length < 2 ? null : time(dt[1]);
        if (s == null) {
            return "No shutdown with r_id " + q.get("r_id");
        }
        if (day == null || time == null) {
            return "Invalid restore date and time " + q.get("dt");
        }
        s.end = day.atTime(time);
        s.active = "2";
        return "Feeder " + s.feeder.name + " restored on " + FORMAT.format(s.end);
    }

    private String activeRestorePlanned(Map<String, String> q) {
        Shutdown s = shutdown(q.get("r_id"));
        String active = q.get("active");
        if (s == null || !s.type.equals("1")) {
            return "No planned shutdown with r_id " + q.get("r_id");
        }
        if (!"1".equals(active) && !"2".equals(active)) {
            return "Invalid state " + active;
        }
        s.active = active;
        return "Planned shutdown of " + s.feeder.name + (active.equals("1") ? " is active" : " is restored");
    }

    private Shutdown shutdown(String id) {
        for (Shutdown s : shutdowns) {
            if (("" + s.id).equals(id)) {
                return s;
            }
        }
        return null;
    }

    /** A day sent as yyyy-M-d, yyyy/MM/dd or M/d/yyyy; null when it is none of these. */
    static LocalDate day(String text) {
        try {
            String[] f = text.trim().split("[-/]");
            return f[0].length() == 4 ? LocalDate.of(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]))
                    : LocalDate.of(Integer.parseInt(f[2]), Integer.parseInt(f[0]), Integer.parseInt(f[1]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A time sent as H:m or H:m:s; null when it is none of these. */
    static LocalTime time(String text) {
        try {
            String[] f = text.trim().split(":");
            return LocalTime.of(Integer.parseInt(f[0]), Integer.parseInt(f[1]), f.length > 2 ? Integer.parseInt(f[2]) : 0);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String duration(LocalDateTime start, LocalDateTime end) {
        long minutes = Duration.between(start, end).toMinutes();
        return String.format("%d:%02d", minutes / 60, minutes % 60);
    }

    static String json(String text) {
        return "\"" + (text == null ? "" : text.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
    }
}
