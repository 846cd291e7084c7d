/*
 * Stand-in for the Pico app's backend (the service behind URLConstants.BASE_URL): a small working
 * in-memory server on the JDK's com.sun.net.httpserver implementing the 34 endpoints the app calls
 * (POST {base}/api/appapi/{Name}, JSON in, JSON object out, always
 * HTTP 200): accounts and api keys, profile images, devices, air reports, sharing requests and
 * grants, favourites; data-driven content is delegated to Content.
 * Also serves GET {base}/img/profile/... (uploaded images) and GET {base}/img/weather/{sky}.png.
 */
package pico.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    public static final String STATUS_OK = "OK", STATUS_ERROR = "ERROR", MSG_SUCCESS = "Success";
    public static final int SEARCH_PAGE_SIZE = 10, SHARED_USER_PAGE_DEFAULT = 30, FAVORITE_MAX = 5;
    /** Reports within this distance and age are averaged into GetPublicWeatherInfo (PM always, temperature/humidity only when indoor="N"). */
    public static final double NEARBY_KM = 10;
    public static final long NEARBY_HOURS = 6;
    static final DateTimeFormatter T_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter LOCAL_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final int MAX_BODY = 16 << 20, MAX_REPORTS_PER_SERIAL = 20000;
    private static final Set<String> NO_AUTH = new HashSet<>(Arrays.asList("SignUp", "Login"));
    /** Auth checked only when userId/apiKey are sent (pre-login and content calls). */
    private static final Set<String> OPTIONAL_AUTH = new HashSet<>(Arrays.asList("GetPolicies", "GetStoreUrl",
            "GetFaqUrl", "GetLevelTable", "GetPublicWeatherInfo", "GetWeatherForecast", "GetSimpleGuideMsg", "GetDetailGuideMsg"));
    private static final Set<String> AUTH = new HashSet<>(Arrays.asList("UpdateProfile", "UploadProfileImg", "GetProfile",
            "Logout", "Withdrawal", "IsRegisteredDevice", "RegisterDevice", "UnregisterDevice", "GetDevInfo", "UpdateDeviceInfo",
            "ReportAirInfo", "SearchSharableDevice", "RequestDeviceSharing", "GetSharingResults", "CancelDevSharing",
            "GetWaitingListForDevice", "GrantDeviceSharing", "GetSharedUserList", "ReleaseDevSharing", "GetSharedDevList",
            "GetFavoriteDeviceList", "SetFavoriteDeviceList", "GetLatestInfoOfSharedDev", "GetAirInfoOfSharedDev"));
    static final String REQUEST = "Request", GRANTED = "Granted", REJECTED = "Rejected";

    static final class Err extends RuntimeException {
        Err(String msg) { super(msg, null, false, false); }
    }

    static final class User {
        long id; int imgVer;
        String kind, loginId, password, email = "", name = "", gender = "", birthday = "", apiKey, phoneType, phoneToken;
        String imgPath, imgType; byte[] img;
        final LinkedHashSet<Long> favs = new LinkedHashSet<>();
    }

    static final class Device { long id, owner; String serial, model, firmware, desc; }

    static final class Share { long id, dev, requester; String msg, state; }

    static final class Report {
        double lat = Double.NaN, lon = Double.NaN; Instant at; boolean indoor;
        final Map<String, String> vals = new LinkedHashMap<>();
    }

    static final class Part { String name, filename, type; byte[] data; }

    private final HttpServer server;
    private final ExecutorService pool;
    private final Content content = new Content();
    private final TreeMap<Long, User> users = new TreeMap<>();
    private final Map<String, User> logins = new HashMap<>();
    private final TreeMap<Long, Device> devices = new TreeMap<>();
    private final TreeMap<Long, Share> shares = new TreeMap<>();
    private final Map<String, List<Report>> reports = new HashMap<>();
    private final Map<String, byte[]> icons = new HashMap<>();
    private long nextUser = 1001, nextDevice = 1, nextShare = 1;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "pico-backend"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Throwable t) {
                try { send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8)); } catch (Throwable ignored) { }
            } finally {
                ex.close();
            }
        });
        server.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start backend on port " + port, e);
        }
    }

    public int getPort() { return server.getAddress().getPort(); }

    public String getBaseUrl() { return "http://127.0.0.1:" + getPort(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.getBaseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/api/appapi/")) {
            JsonObject reply;
            try {
                byte[] body = readBody(ex.getRequestBody());
                JsonObject p = new JsonObject();
                Part file = parseParams(ex.getRequestHeaders().getFirst("Content-Type"), body, p);
                query(ex.getRequestURI().getRawQuery(), p);
                synchronized (this) {
                    reply = call(path.substring("/api/appapi/".length()), p, file);
                }
            } catch (Err e) {
                reply = obj("Status", STATUS_ERROR, "Msg", e.getMessage());
            } catch (RuntimeException e) {
                reply = obj("Status", STATUS_ERROR, "Msg", "err_server: " + e);
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.startsWith("/img/profile/")) {
            synchronized (this) {
                for (User u : users.values()) {
                    if (path.equals(u.imgPath)) { send(ex, 200, u.imgType, u.img); return; }
                }
            }
        } else if (path.matches("/img/weather/[a-z]+\\.png")) {
            send(ex, 200, "image/png", icon(path.substring(13, path.length() - 4)));
            return;
        }
        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : data.length);
        if (!head) ex.getResponseBody().write(data);
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
            if (out.size() > MAX_BODY) throw new Err("err_too_large");
        }
        return out.toByteArray();
    }

    /** Fills p from a JSON, form-encoded or multipart body; returns the uploaded file part, if any. */
    private static Part parseParams(String ct, byte[] body, JsonObject p) {
        String type = ct == null ? "" : ct.toLowerCase(Locale.ROOT);
        if (type.startsWith("multipart/")) return multipart(ct, body, p);
        if (type.startsWith("image/") || type.startsWith("application/octet-stream")) {
            Part f = new Part();
            f.name = "file"; f.type = ct; f.data = body;
            return f;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            JsonElement e;
            try { e = JsonParser.parseString(text); } catch (RuntimeException x) { throw new Err("err_invalid_json"); }
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) p.add(en.getKey(), en.getValue());
        } else if (!text.isEmpty()) {
            query(text, p);
        }
        return null;
    }

    private static void query(String q, JsonObject p) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            try {
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
                if (!k.isEmpty() && !p.has(k)) p.addProperty(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (Exception ignored) { }
        }
    }

    /** multipart/form-data: text parts go into p; the file is the part named "file", else any part with a filename or image type. */
    private static Part multipart(String ct, byte[] body, JsonObject p) {
        String boundary = null;
        for (String s : ct.split(";")) {
            s = s.trim();
            if (s.toLowerCase(Locale.ROOT).startsWith("boundary=")) boundary = s.substring(9).replace("\"", "");
        }
        if (boundary == null) throw new Err("err_invalid_multipart");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> at = new ArrayList<>();
        for (int i = indexOf(body, delim, 0); i >= 0; i = indexOf(body, delim, i + delim.length)) at.add(i);
        Part file = null, named = null;
        for (int k = 0; k + 1 < at.size(); k++) {
            int from = at.get(k) + delim.length, to = at.get(k + 1);
            if (from + 2 <= to && body[from] == '\r' && body[from + 1] == '\n') from += 2;
            int hEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
            if (hEnd < 0 || hEnd > to) continue;
            int dEnd = to >= 2 && body[to - 2] == '\r' && body[to - 1] == '\n' ? to - 2 : to;
            Part part = new Part();
            part.data = Arrays.copyOfRange(body, hEnd + 4, Math.max(hEnd + 4, dEnd));
            for (String h : new String(body, from, hEnd - from, StandardCharsets.UTF_8).split("\r\n")) {
                String lh = h.toLowerCase(Locale.ROOT);
                if (lh.startsWith("content-disposition:")) {
                    part.name = headerParam(h, "name");
                    part.filename = headerParam(h, "filename");
                } else if (lh.startsWith("content-type:")) {
                    part.type = h.substring(13).trim();
                }
            }
            boolean binary = part.filename != null || (part.type != null && !part.type.toLowerCase(Locale.ROOT).startsWith("text/"));
            if (binary) {
                if ("file".equals(part.name)) named = part;
                else if (file == null) file = part;
            } else if (part.name != null) {
                p.addProperty(part.name, new String(part.data, StandardCharsets.UTF_8));
            }
        }
        return named != null ? named : file;
    }

    private static String headerParam(String header, String key) {
        for (String s : header.split(";")) {
            s = s.trim();
            int i = s.indexOf('=');
            if (i > 0 && s.substring(0, i).trim().equalsIgnoreCase(key)) {
                String v = s.substring(i + 1).trim();
                return v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private synchronized byte[] icon(String sky) throws IOException {
        byte[] png = icons.get(sky);
        if (png == null) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(sky.equals("sunny") ? new Color(255, 196, 0) : sky.equals("rain") ? new Color(40, 110, 230) : new Color(150, 150, 160));
            g.fillOval(8, 8, 48, 48);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", out);
            icons.put(sky, png = out.toByteArray());
        }
        return png;
    }

    // ---------------------------------------------------------------- JSON helpers

    /** JSON object from key/value pairs; strings and numbers become JSON strings, null becomes JSON null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static JsonObject ok(Object... kv) {
        JsonObject o = obj("Status", STATUS_OK, "Msg", MSG_SUCCESS);
        for (Map.Entry<String, JsonElement> e : obj(kv).entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    /** String value of a parameter (numbers/booleans as text), null when absent or JSON null. */
    static String str(JsonObject p, String key) {
        JsonElement e = p.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static Double dbl(JsonObject p, String key) {
        String s = str(p, key);
        try { return s == null || s.trim().isEmpty() ? null : Double.valueOf(s.trim()); } catch (NumberFormatException e) { return null; }
    }

    private static String need(JsonObject p, String key) {
        String s = str(p, key);
        if (s == null || s.trim().isEmpty()) throw new Err("err_missing_param:" + key);
        return s.trim();
    }

    private static long id(String s, String err) {
        try { return Long.parseLong(s.trim()); } catch (RuntimeException e) { throw new Err(err); }
    }

    /** Cursor value: number or numeric string; absent/empty/invalid = 0. */
    private static long cursor(JsonObject p, String key) {
        Double d = dbl(p, key);
        return d == null ? 0 : d.longValue();
    }

    /** Comma-separated id list (a JSON array is accepted too). */
    private static List<Long> ids(JsonObject p, String key, String err) {
        List<Long> out = new ArrayList<>();
        JsonElement e = p.get(key);
        if (e == null || e.isJsonNull()) return out;
        List<String> parts = new ArrayList<>();
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) parts.add(x.getAsString());
        else parts.addAll(Arrays.asList(e.getAsString().split(",")));
        for (String s : parts) if (!s.trim().isEmpty() && !out.contains(id(s, err))) out.add(id(s, err));
        return out;
    }

    static String utc(Instant t) { return T_FMT.format(t.atOffset(ZoneOffset.UTC)); }

    /** Parses "yyyy-MM-dd HH:mm:ss" (or with 'T'); null when absent or invalid. */
    static LocalDateTime localTime(String s) {
        if (s == null) return null;
        try {
            String t = s.trim().replace('T', ' ');
            return LocalDateTime.parse(t.length() > 19 ? t.substring(0, 19) : t, LOCAL_FMT);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private String abs(User u) { return u == null || u.imgPath == null ? "" : getBaseUrl() + u.imgPath; }

    private static String nz(String s) { return s == null ? "" : s; }

    private static String serial(String s) { return s.trim().replace(":", "").replace("-", "").toLowerCase(Locale.ROOT); }

    // ---------------------------------------------------------------- dispatch

    private JsonObject call(String name, JsonObject p, Part file) {
        if (name.equals("SignUp")) return signUp(p);
        if (name.equals("Login")) return login(p);
        if (!AUTH.contains(name) && !OPTIONAL_AUTH.contains(name)) throw new Err("err_unknown_api");
        User u = auth(p, AUTH.contains(name));
        switch (name) {
            case "UpdateProfile": return updateProfile(u, p);
            case "UploadProfileImg": return uploadImg(u, file);
            case "GetProfile":
                return ok("Profile", obj("Email", nz(u.email), "Name", nz(u.name), "Gender", nz(u.gender),
                        "Birthday", nz(u.birthday), "ProfileImg", nz(u.imgPath)));
            case "Logout": u.apiKey = null; return ok();
            case "Withdrawal": return withdraw(u);
            case "IsRegisteredDevice": {
                Device d = bySerial(need(p, "serialNum"));
                if (d == null) throw new Err("err_unregistered_device");
                return ok("Info", obj("OwnerId", d.owner, "DeviceId", d.id, "Description", d.desc));
            }
            case "RegisterDevice": return register(u, p);
            case "UnregisterDevice": {
                Device d = bySerial(need(p, "serialNum"));
                if (d == null) throw new Err("err_unregistered_device");
                if (d.owner != u.id) throw new Err("err_not_device_owner");
                removeDevice(d);
                return ok();
            }
            case "GetDevInfo": {
                JsonArray list = new JsonArray();
                for (Device d : devices.values()) if (d.owner == u.id) {
                    list.add(obj("DeviceId", d.id, "Description", d.desc, "SerialNum", d.serial, "ModelName", nz(d.model),
                            "FirmwareVersion", nz(d.firmware)));
                }
                return ok("Info", obj("Devices", list));
            }
            case "UpdateDeviceInfo": {
                Device d = ownDevice(u, p);
                String desc = need(p, "description");
                checkDesc(u, desc, d.id);
                d.desc = desc;
                return ok();
            }
            case "ReportAirInfo": return report(p);
            case "SearchSharableDevice": return search(u, p);
            case "RequestDeviceSharing": return requestSharing(u, p);
            case "GetSharingResults": {
                JsonArray list = new JsonArray();
                for (Share s : shares.values()) if (s.requester == u.id) {
                    Device d = devices.get(s.dev);
                    User o = users.get(d.owner);
                    list.add(obj("SharedId", s.id, "Sharing", s.state, "UserId", o.id, "Email", nz(o.email), "Name", nz(o.name),
                            "RequestMsg", nz(s.msg), "DeviceId", d.id, "DeviceDesc", d.desc, "ProfileImg", abs(o)));
                }
                return ok("Info", obj("ShareDeviceStatusList", list));
            }
            case "CancelDevSharing": {
                List<Share> list = sharesOf(p);
                for (Share s : list) if (s.requester != u.id) throw new Err("err_invalid_share_id");
                for (Share s : list) removeShare(s);
                return ok();
            }
            case "GetWaitingListForDevice": {
                Device d = ownDevice(u, p);
                JsonArray list = new JsonArray();
                for (Share s : shares.values()) if (s.dev == d.id && REQUEST.equals(s.state)) {
                    User r = users.get(s.requester);
                    list.add(obj("userId", r.id, "ProfileImg", abs(r), "Name", nz(r.name), "Email", nz(r.email),
                            "RequestMsg", nz(s.msg), "SharedId", s.id));
                }
                return ok("Info", obj("DeviceInfo", obj("DeviceId", d.id, "DeviceDesc", d.desc), "WatingUsers", list));
            }
            case "GrantDeviceSharing": {
                Share s = shares.get(id(need(p, "shareId"), "err_invalid_share_id"));
                if (s == null) throw new Err("err_invalid_share_id");
                if (devices.get(s.dev).owner != u.id) throw new Err("err_not_device_owner");
                if (!REQUEST.equals(s.state)) throw new Err("err_invalid_share_state");
                String g = need(p, "grant");
                if (g.equalsIgnoreCase("Y")) s.state = GRANTED;
                else if (g.equalsIgnoreCase("N")) s.state = REJECTED;
                else throw new Err("err_invalid_param:grant");
                return ok();
            }
            case "GetSharedUserList": return sharedUsers(u, p);
            case "ReleaseDevSharing": {
                List<Share> list = sharesOf(p);
                for (Share s : list) if (devices.get(s.dev).owner != u.id) throw new Err("err_invalid_share_id");
                for (Share s : list) removeShare(s);
                return ok();
            }
            case "GetSharedDevList": {
                JsonArray list = new JsonArray();
                for (Share s : shares.values()) if (s.requester == u.id && GRANTED.equals(s.state)) {
                    Device d = devices.get(s.dev);
                    list.add(obj("SharedId", s.id, "OwnerUserId", d.owner, "OwnerProfileImg", abs(users.get(d.owner)),
                            "DeviceId", d.id, "Description", d.desc, "ModelName", nz(d.model)));
                }
                return ok("Info", obj("Devices", list));
            }
            case "GetFavoriteDeviceList": {
                StringBuilder sb = new StringBuilder();
                for (Long f : u.favs) sb.append(sb.length() == 0 ? "" : ",").append(f);
                return ok("Info", obj("DeviceList", sb.length() == 0 ? null : sb.toString()));
            }
            case "SetFavoriteDeviceList": {
                List<Long> list = ids(p, "deviceIdList", "err_invalid_device");
                if (list.size() > FAVORITE_MAX) throw new Err("err_too_many_favorites");
                for (Long d : list) if (granted(u.id, d) == null) throw new Err("err_invalid_device");
                u.favs.clear();
                u.favs.addAll(list);
                return ok();
            }
            case "GetLatestInfoOfSharedDev": {
                Device d = readableDevice(u, p);
                JsonObject info = obj("DeviceId", d.id, "DeviceDesc", d.desc);
                List<Report> list = reports.get(d.serial);
                if (list != null && !list.isEmpty()) {
                    Report r = list.get(list.size() - 1);
                    for (String[] k : new String[][]{{"Pm25", "pm25"}, {"Pm10", "pm10"}, {"Temperature", "temperature"},
                            {"Humid", "humid"}, {"Tvoc", "tvoc"}, {"Co2", "co2"}}) {
                        if (r.vals.containsKey(k[1])) info.addProperty(k[0], r.vals.get(k[1]));
                    }
                    info.addProperty("LastReportTime", utc(r.at));
                }
                return ok("Info", info);
            }
            case "GetAirInfoOfSharedDev": return airInfo(u, p);
            case "GetLevelTable": return ok("LevelTable", content.levelTable(str(p, "lang")));
            case "GetSimpleGuideMsg": return ok("Info", content.simpleGuide(p));
            case "GetDetailGuideMsg": return ok("Info", content.detailGuide(p));
            case "GetPublicWeatherInfo": return publicWeather(p);
            case "GetWeatherForecast": return ok("Info", content.forecast(p, getBaseUrl()));
            case "GetPolicies": return ok("Info", content.policies(str(p, "lang")));
            case "GetStoreUrl": return ok("Info", obj("Url", content.url("StoreUrl", str(p, "lang"))));
            case "GetFaqUrl": return ok("Info", obj("Url", content.url("FaqUrl", str(p, "lang"))));
            default: throw new Err("err_unknown_api");
        }
    }

    /** Checks userId/apiKey when sent; when required and absent: err_invalid_api_key. */
    private User auth(JsonObject p, boolean required) {
        String uid = str(p, "userId"), key = str(p, "apiKey");
        if (uid == null && key == null) {
            if (required) throw new Err("err_invalid_api_key");
            return null;
        }
        User u = null;
        try { u = uid == null ? null : users.get(Long.parseLong(uid.trim())); } catch (NumberFormatException ignored) { }
        if (u == null || u.apiKey == null || !u.apiKey.equals(key)) throw new Err("err_invalid_api_key");
        return u;
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject signUp(JsonObject p) {
        String id = need(p, "id"), pw = need(p, "password");
        String key = "bandi:" + id.toLowerCase(Locale.ROOT);
        if (logins.containsKey(key)) throw new Err("err_duplicated_id");
        User u = newUser("bandi", id, key);
        u.password = pw;
        u.email = id;
        return ok();
    }

    private User newUser(String kind, String loginId, String key) {
        User u = new User();
        u.id = nextUser++;
        u.kind = kind;
        u.loginId = loginId;
        users.put(u.id, u);
        logins.put(key, u);
        return u;
    }

    private JsonObject login(JsonObject p) {
        String id = need(p, "id");
        String kind = str(p, "kind") == null ? "bandi" : str(p, "kind").trim().toLowerCase(Locale.ROOT);
        User u;
        if (kind.equals("bandi")) {
            u = logins.get("bandi:" + id.toLowerCase(Locale.ROOT));
            if (u == null) throw new Err("err_unregistered_user");
            if (!u.password.equals(str(p, "password"))) throw new Err("err_invalid_password");
        } else if (kind.equals("facebook") || kind.equals("kakao") || kind.equals("naver")) {
            String key = kind + ":" + id;
            u = logins.get(key);
            if (u == null) u = newUser(kind, id, key);
            String email = str(p, "email");
            if (email != null && !email.trim().isEmpty()) u.email = email.trim();
        } else {
            throw new Err("err_invalid_kind");
        }
        if (str(p, "phoneType") != null) u.phoneType = str(p, "phoneType");
        if (str(p, "phoneToken") != null) u.phoneToken = str(p, "phoneToken");
        if (u.apiKey == null) u.apiKey = UUID.randomUUID().toString().replace("-", "");
        return ok("Info", obj("userid", u.id, "apiKey", u.apiKey));
    }

    private JsonObject updateProfile(User u, JsonObject p) {
        String np = str(p, "newPassword");
        if (np != null) {
            if (u.password == null || !u.password.equals(str(p, "currentPassword"))) throw new Err("err_invalid_password");
            if (np.isEmpty()) throw new Err("err_missing_param:newPassword");
            u.password = np;
        }
        if (str(p, "email") != null) u.email = str(p, "email");
        if (str(p, "name") != null) u.name = str(p, "name");
        if (str(p, "gender") != null) u.gender = str(p, "gender");
        if (str(p, "birthday") != null) u.birthday = str(p, "birthday");
        return ok();
    }

    private JsonObject uploadImg(User u, Part file) {
        if (file == null || file.data == null || file.data.length == 0) throw new Err("err_no_file");
        byte[] b = file.data;
        String type, ext;
        if (b.length > 3 && (b[0] & 255) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') { type = "image/png"; ext = "png"; }
        else if (b.length > 2 && (b[0] & 255) == 0xFF && (b[1] & 255) == 0xD8) { type = "image/jpeg"; ext = "jpg"; }
        else if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') { type = "image/gif"; ext = "gif"; }
        else if (b.length > 11 && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') { type = "image/webp"; ext = "webp"; }
        else if (file.type != null && file.type.toLowerCase(Locale.ROOT).startsWith("image/")) { type = file.type; ext = "img"; }
        else { type = "image/jpeg"; ext = "jpg"; }
        u.img = b;
        u.imgType = type;
        u.imgPath = "/img/profile/" + u.id + "_" + (++u.imgVer) + "." + ext;
        return ok("Info", obj("ProfileImg", u.imgPath));
    }

    private JsonObject withdraw(User u) {
        for (Device d : new ArrayList<>(devices.values())) if (d.owner == u.id) removeDevice(d);
        for (Share s : new ArrayList<>(shares.values())) if (s.requester == u.id) removeShare(s);
        users.remove(u.id);
        logins.values().remove(u);
        u.apiKey = null;
        return ok();
    }

    // ---------------------------------------------------------------- devices

    private Device bySerial(String serial) {
        String s = serial(serial);
        for (Device d : devices.values()) if (d.serial.equals(s)) return d;
        return null;
    }

    private void checkDesc(User u, String desc, long except) {
        for (Device d : devices.values()) {
            if (d.owner == u.id && d.id != except && d.desc.equalsIgnoreCase(desc)) throw new Err("err_duplicated_dev_description");
        }
    }

    private JsonObject register(User u, JsonObject p) {
        String serial = serial(need(p, "serialNum"));
        String desc = need(p, "description");
        if (bySerial(serial) != null) throw new Err("err_already_registered_deivice");
        checkDesc(u, desc, -1);
        Device d = new Device();
        d.id = nextDevice++;
        d.owner = u.id;
        d.serial = serial;
        d.desc = desc;
        d.model = str(p, "modelName");
        d.firmware = str(p, "firmwareVersion");
        devices.put(d.id, d);
        return ok("Info", obj("DeviceId", d.id));
    }

    private Device device(JsonObject p) {
        Device d = devices.get(id(need(p, "deviceId"), "err_invalid_device"));
        if (d == null) throw new Err("err_invalid_device");
        return d;
    }

    private Device ownDevice(User u, JsonObject p) {
        Device d = device(p);
        if (d.owner != u.id) throw new Err("err_not_device_owner");
        return d;
    }

    /** The owner or a user with a granted share may read a device's reports. */
    private Device readableDevice(User u, JsonObject p) {
        Device d = device(p);
        if (d.owner != u.id && granted(u.id, d.id) == null) throw new Err("err_not_shared_device");
        return d;
    }

    private void removeDevice(Device d) {
        for (Share s : new ArrayList<>(shares.values())) if (s.dev == d.id) removeShare(s);
        for (User x : users.values()) x.favs.remove(d.id);
        devices.remove(d.id);
        reports.remove(d.serial);
    }

    private JsonObject report(JsonObject p) {
        Report r = new Report();
        String serial = serial(need(p, "serialNum"));
        r.at = Instant.now();
        Double lat = dbl(p, "latitude"), lon = dbl(p, "longitude");
        if (lat != null && lon != null) { r.lat = lat; r.lon = lon; }
        r.indoor = !"N".equalsIgnoreCase(str(p, "indoor"));
        for (String k : new String[]{"pm25", "pm10", "co2", "tvoc", "temperature", "humid"}) {
            if (dbl(p, k) != null) r.vals.put(k, str(p, k).trim());
        }
        List<Report> list = reports.get(serial);
        if (list == null) reports.put(serial, list = new ArrayList<>());
        list.add(r);
        if (list.size() > MAX_REPORTS_PER_SERIAL) list.remove(0);
        return ok();
    }

    private JsonObject airInfo(User u, JsonObject p) {
        Device d = readableDevice(u, p);
        LocalDateTime s = localTime(str(p, "startTime")), e = localTime(str(p, "endTime"));
        Instant now = Instant.now();
        Instant from = s == null ? now.minusSeconds(86400) : s.atZone(ZoneId.systemDefault()).toInstant();
        // endTime has whole seconds: the reports within its last second belong to the window too
        Instant to = e == null ? now : e.atZone(ZoneId.systemDefault()).toInstant().plusMillis(999);
        JsonArray list = new JsonArray();
        List<Report> all = reports.get(d.serial);
        if (all != null) for (Report r : all) {
            if (r.at.isBefore(from) || r.at.isAfter(to)) continue;
            list.add(obj("ReportTime", utc(r.at), "Pm25", r.vals.get("pm25"), "Pm10", r.vals.get("pm10"), "Co2", r.vals.get("co2"),
                    "Tvoc", r.vals.get("tvoc"), "Humid", r.vals.get("humid"),
                    "Latitude", Double.isNaN(r.lat) ? null : Content.num(r.lat), "Longitude", Double.isNaN(r.lon) ? null : Content.num(r.lon),
                    "Temperature", r.vals.get("temperature")));
        }
        return ok("Info", obj("OwnerId", d.owner, "DeviceId", d.id, "DeviceDesc", d.desc, "AirInfo", list));
    }

    private JsonObject publicWeather(JsonObject p) {
        Double lat = dbl(p, "latitude"), lon = dbl(p, "longitude");
        List<double[]> near = new ArrayList<>();
        Instant since = Instant.now().minusSeconds(NEARBY_HOURS * 3600);
        if (lat != null && lon != null) for (List<Report> list : reports.values()) for (Report r : list) {
            if (Double.isNaN(r.lat) || r.at.isBefore(since) || Content.distKm(lat, lon, r.lat, r.lon) > NEARBY_KM) continue;
            double[] row = new double[4];
            String[] keys = {"pm25", "pm10", "temperature", "humid"};
            for (int k = 0; k < 4; k++) {
                boolean use = r.vals.containsKey(keys[k]) && (k < 2 || !r.indoor);
                row[k] = use ? Double.parseDouble(r.vals.get(keys[k])) : Double.NaN;
            }
            near.add(row);
        }
        return ok("Info", content.publicWeather(lat, lon, near));
    }

    // ---------------------------------------------------------------- sharing

    private Share granted(long user, long dev) {
        for (Share s : shares.values()) if (s.requester == user && s.dev == dev && GRANTED.equals(s.state)) return s;
        return null;
    }

    private List<Share> sharesOf(JsonObject p) {
        List<Share> out = new ArrayList<>();
        for (Long i : ids(p, "shareIdList", "err_invalid_share_id")) {
            Share s = shares.get(i);
            if (s == null) throw new Err("err_invalid_share_id");
            out.add(s);
        }
        if (out.isEmpty()) throw new Err("err_missing_param:shareIdList");
        return out;
    }

    private void removeShare(Share s) {
        shares.remove(s.id);
        User r = users.get(s.requester);
        if (r != null) r.favs.remove(s.dev);
    }

    private JsonObject search(User u, JsonObject p) {
        String desc = nz(str(p, "deviceDesc")).trim().toLowerCase(Locale.ROOT);
        String email = nz(str(p, "email")).trim().toLowerCase(Locale.ROOT), name = nz(str(p, "name")).trim().toLowerCase(Locale.ROOT);
        long start = cursor(p, "startIdx");
        int total = 0;
        JsonArray page = new JsonArray();
        for (Device d : devices.values()) {
            User o = users.get(d.owner);
            if (d.owner == u.id || !d.desc.toLowerCase(Locale.ROOT).contains(desc)
                    || !nz(o.email).toLowerCase(Locale.ROOT).contains(email) || !nz(o.name).toLowerCase(Locale.ROOT).contains(name)) continue;
            total++;
            if (d.id > start && page.size() < SEARCH_PAGE_SIZE) {
                page.add(obj("OwnerUserId", o.id, "OwnerEmail", nz(o.email), "OwnerName", nz(o.name), "ProfileImg", abs(o),
                        "DeviceId", d.id, "DeviceDesc", d.desc));
            }
        }
        return ok("Info", obj("TotalRecordNum", total, "SegmentNum", page.size(), "StartIdx", start, "DeviceList", page));
    }

    private JsonObject requestSharing(User u, JsonObject p) {
        Device d = device(p);
        if (d.owner == u.id) throw new Err("err_own_device");
        for (Iterator<Share> it = shares.values().iterator(); it.hasNext(); ) {
            Share s = it.next();
            if (s.dev != d.id || s.requester != u.id) continue;
            if (REQUEST.equals(s.state)) throw new Err("err_already_requested");
            if (GRANTED.equals(s.state)) throw new Err("err_already_shared");
            it.remove();
        }
        Share s = new Share();
        s.id = nextShare++;
        s.dev = d.id;
        s.requester = u.id;
        s.msg = nz(str(p, "Msg"));
        s.state = REQUEST;
        shares.put(s.id, s);
        return ok("Info", obj("SharedId", s.id));
    }

    private JsonObject sharedUsers(User u, JsonObject p) {
        Device d = ownDevice(u, p);
        long start = cursor(p, "startIdx");
        Double n = dbl(p, "ItemNum");
        int max = n == null || n < 1 ? SHARED_USER_PAGE_DEFAULT : (int) Math.min(100, n);
        int total = 0;
        JsonArray list = new JsonArray();
        for (Share s : shares.values()) if (s.dev == d.id && GRANTED.equals(s.state)) {
            total++;
            if (s.id > start && list.size() < max) {
                User r = users.get(s.requester);
                list.add(obj("UserId", r.id, "Name", nz(r.name), "ProfileImg", abs(r), "SharedId", s.id));
            }
        }
        return ok("Info", obj("DeviceId", d.id, "DeviceDesc", d.desc, "Users",
                obj("TotalUserNum", total, "SegmentNum", list.size(), "startIdx", start, "UserList", list)));
    }
}
