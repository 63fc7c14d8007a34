// Stands in for the app's backend (and its SMS gateway): a small in-memory HTTP server, JDK only.
// Run: java stubs/server/dornero/backend/BackendServer.java   (http://localhost:8765)
package dornero.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import javax.imageio.ImageIO;

public class BackendServer {
    public static final String COOKIE = "sid", SMS_SENDER = "DM-JUNKRT";
    static final int REDEEM_LIMIT = 30;
    static final String[] STATUS = {"", "Pending", "Under Process", "Cancelled", "Completed"};
    // name, price (Rs per unit), unit, icon colour
    static final Object[][] RATES = {{"Newspaper", 12, "kg", 0x9E9E9E}, {"Cardboard", 8, "kg", 0xC8A165},
            {"Plastic", 10, "kg", 0x42A5F5}, {"Iron", 25, "kg", 0x546E7A}, {"Aluminium", 90, "kg", 0xB0BEC5},
            {"Copper", 380, "kg", 0xD84315}};
    // pin code, locality, lat, lng, district (state Delhi)
    static final Object[][] PLACES = {
            {"110001", "Connaught Place", 28.6315, 77.2167, "New Delhi"}, {"110001", "Janpath", 28.6239, 77.2195, "New Delhi"},
            {"110001", "Barakhamba Road", 28.6297, 77.2244, "New Delhi"}, {"110001", "Gole Market", 28.6365, 77.2045, "New Delhi"},
            {"110016", "Hauz Khas", 28.5494, 77.2001, "South Delhi"}, {"110016", "Green Park", 28.5590, 77.2069, "South Delhi"},
            {"110016", "Safdarjung Development Area", 28.5527, 77.1968, "South Delhi"},
            {"110017", "Saket", 28.5245, 77.2066, "South Delhi"}, {"110017", "Malviya Nagar", 28.5355, 77.2097, "South Delhi"},
            {"110017", "Sheikh Sarai", 28.5318, 77.2236, "South Delhi"},
            {"110024", "Lajpat Nagar", 28.5677, 77.2433, "South East Delhi"}, {"110024", "Defence Colony", 28.5733, 77.2334, "South East Delhi"}};
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    static final Map<String, byte[]> ICONS = new HashMap<>();

    /** An answer other than 200; body is a JSON value or plain text. */
    static class Failure extends RuntimeException {
        final int status;
        final Object body;

        Failure(int status, Object body) {
            super(status + " " + body);
            this.status = status;
            this.body = body;
        }
    }

    record Page(String type, byte[] data) {}

    private final SecureRandom rnd = new SecureRandom();
    private final List<Map<String, Object>> users = new ArrayList<>(), addresses = new ArrayList<>(), requests = new ArrayList<>(),
            mails = new ArrayList<>(), crashReports = new ArrayList<>(), redemptions = new ArrayList<>(), sms = new ArrayList<>();
    private final Map<String, String> sessions = new HashMap<>(), loginOtps = new HashMap<>(), lastOtps = new HashMap<>();
    private final Map<String, String[]> phoneOtps = new HashMap<>();
    private int seq, version = 1;

    private BackendServer(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        start(8765);
        System.out.println("Backend stand-in listening on http://localhost:8765");
    }

    // ---- Java API for tests and the vendor side ----

    public synchronized void reset() {
        for (List<?> l : List.of(users, addresses, requests, mails, crashReports, redemptions, sms)) l.clear();
        for (Map<?, ?> m : List.of(sessions, loginOtps, lastOtps, phoneOtps)) m.clear();
        seq = 0;
        version = 1;
    }

    /** Last OTP sent by SMS to this phone (login, or phone change to this new phone). */
    public synchronized String lastOtp(String phone) {
        return lastOtps.get(phone);
    }

    public synchronized Map<String, Object> userByPhone(String phone) {
        Map<String, Object> u = find(users, "phone", phone);
        return u == null ? null : new LinkedHashMap<>(u);
    }

    public synchronized List<Map<String, Object>> users() { return copy(users); }
    public synchronized List<Map<String, Object>> requests() { return copy(requests); }
    public synchronized List<Map<String, Object>> addresses() { return copy(addresses); }
    public synchronized List<Map<String, Object>> mails() { return copy(mails); }
    public synchronized List<Map<String, Object>> crashReports() { return copy(crashReports); }
    public synchronized List<Map<String, Object>> redemptions() { return copy(redemptions); }
    public synchronized List<Map<String, Object>> sms() { return copy(sms); }

    public synchronized void setVersion(int v) {
        version = v;
    }

    /** Finds or creates the user with this phone (null: a new user without phone); returns a session id for cookie COOKIE. */
    public synchronized String createUser(String phone, String name, String email, int credit) {
        Map<String, Object> u = phone == null ? null : find(users, "phone", phone);
        if (u == null) u = newUser("phone", phone);
        u.put("name", name);
        u.put("email", email);
        u.put("dorneroCredit", credit);
        String sid = token();
        sessions.put(sid, (String) u.get("id"));
        return sid;
    }

    /** Vendor: a pending pickup goes under process. */
    public synchronized Map<String, Object> processRequest(String id) {
        Map<String, Object> r = request(id);
        if ((int) r.get("status") != 1) throw fail(409, "NOT_PENDING");
        r.put("status", 2);
        r.put("statusMessage", STATUS[2]);
        return new LinkedHashMap<>(r);
    }

    /** Vendor: completes a pickup with items [{name, quantity}] priced from the rate card; the amount is credited to the user. */
    public synchronized Map<String, Object> completeRequest(String id, List<?> items) {
        Map<String, Object> r = request(id);
        int s = (int) r.get("status");
        if (s != 1 && s != 2) throw fail(409, "NOT_OPEN");
        if (items == null || items.isEmpty()) throw fail(400, "ITEMS_REQUIRED");
        List<Object> lines = new ArrayList<>();
        double total = 0;
        for (Object o : items) {
            Map<?, ?> it = o instanceof Map<?, ?> m ? m : Map.of();
            Object[] rate = Arrays.stream(RATES).filter(x -> ((String) x[0]).equalsIgnoreCase(String.valueOf(it.get("name"))))
                    .findFirst().orElseThrow(() -> fail(400, "UNKNOWN_ITEM " + it.get("name")));
            double qty = num(it.get("quantity"));
            if (!(qty > 0)) throw fail(400, "BAD_QUANTITY");
            total += qty * (int) rate[1];
            lines.add(map("name", rate[0], "quantity", qty, "unit", rate[2], "unitPrice", rate[1]));
        }
        double amount = Math.round(total * 100) / 100.0;
        int credit = (int) Math.round(amount);
        r.putAll(map("status", 4, "statusMessage", STATUS[4], "items", lines, "amount", amount,
                "customerToVendor", map("value", credit), "completedAt", now()));
        Map<String, Object> u = find(users, "id", r.get("userId"));
        if (u != null) u.put("dorneroCredit", (int) u.get("dorneroCredit") + credit);
        return new LinkedHashMap<>(r);
    }

    // ---- HTTP ----

    private void handle(HttpExchange x) throws IOException {
        int code = 200;
        Object out;
        try {
            synchronized (this) {
                out = route(x);
            }
        } catch (Failure f) {
            code = f.status;
            out = f.body;
        } catch (IllegalArgumentException e) {
            code = 400;
            out = map("error", true, "msg", "BAD_REQUEST " + e.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            out = map("error", true, "msg", e.toString());
        }
        String type = "application/json; charset=utf-8";
        byte[] b;
        if (out instanceof Page p) {
            type = p.type();
            b = p.data();
        } else if (out instanceof String s) {
            type = "text/plain; charset=utf-8";
            b = s.getBytes(StandardCharsets.UTF_8);
        } else b = json(out).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    private Object route(HttpExchange x) throws IOException {
        String m = x.getRequestMethod(), p = x.getRequestURI().getPath();
        Map<String, String> q = query(x.getRequestURI().getRawQuery());
        Map<String, Object> u, b, a, r;
        if (m.equals("GET") && p.startsWith("/static/ratecard/")) return new Page("image/png", icon(p.substring(17)));
        if (m.equals("GET") && p.startsWith("/refer/")) {
            if (find(users, "referralCode", p.substring(7)) == null) throw fail(404, "UNKNOWN_REFERRAL_CODE");
            return new Page("text/html; charset=utf-8", ("<!DOCTYPE html><html><body><h1>You are invited</h1><p>Install the app and book a "
                    + "doorstep scrap pickup. Your friend's referral code: <b>" + p.substring(7) + "</b></p></body></html>").getBytes(StandardCharsets.UTF_8));
        }
        String[] dev = p.split("/");
        if (m.equals("POST") && p.startsWith("/dev/requests/") && dev.length == 5) {
            if (dev[4].equals("process")) return out(processRequest(dev[3]));
            if (dev[4].equals("complete")) return out(completeRequest(dev[3], body(x).get("items") instanceof List<?> l ? l : null));
        }
        switch (m + " " + p) {
            case "POST /dev/version":
                setVersion(integer(body(x).get("version")));
                return map("version", version);
            case "GET /api/auth/otp/generate": {
                String phone = q.getOrDefault("phone", "");
                if (!phone.matches("\\d{10}")) throw fail(400, "BAD_PHONE");
                loginOtps.put(phone, sendOtp(phone, "to sign in."));
                return ok();
            }
            case "GET /api/auth/otp/verify": {
                String phone = q.get("phone"), want = loginOtps.get(phone);
                if (want == null || !want.equals(q.get("otp"))) throw fail(401, "INVALID_OTP");
                loginOtps.remove(phone);
                u = find(users, "phone", phone);
                return map("error", false, "user", login(x, u == null ? newUser("phone", phone) : u));
            }
            case "GET /api/auth/facebook/token": {
                String h = x.getRequestHeaders().getFirst("Authorization");
                if (h == null || !h.startsWith("Bearer fb-") || h.length() == 10) throw fail(401, "BAD_FACEBOOK_TOKEN");
                u = find(users, "facebookId", h.substring(10));
                return login(x, u == null ? newUser("facebookId", h.substring(10)) : u);
            }
            case "GET /api/auth/google/token": {
                String t = q.getOrDefault("access_token", ""), email = t.substring(Math.min(7, t.length()));
                if (!t.startsWith("google-") || !email.contains("@")) throw fail(401, "BAD_GOOGLE_TOKEN");
                u = find(users, "googleEmail", email);
                if (u == null) u = find(users, "email", email);
                if (u == null) u = newUser("email", email);
                u.put("googleEmail", email);
                return login(x, u);
            }
            case "GET /api/user/details":
                return map("data", userJson(user(x)));
            case "GET /api/user/verify-email":
                checkEmail(user(x), q.get("email"));
                return ok();
            case "POST /account/profile": {
                u = user(x);
                b = body(x);
                String name = Objects.toString(b.get("name"), "").trim(), email = Objects.toString(b.get("email"), "").trim();
                if (name.isEmpty()) throw fail(400, "NAME_REQUIRED");
                checkEmail(u, email);
                u.put("name", name);
                u.put("email", email);
                return map("error", false, "message", "PROFILE_UPDATE_SUCCESS");
            }
            case "POST /api/user/phone/otp": {
                u = user(x);
                String phone = Objects.toString(body(x).get("newPhone"), "").trim();
                checkPhone(u, phone);
                phoneOtps.put(phone, new String[]{(String) u.get("id"), sendOtp(phone, "to confirm your new phone number.")});
                return ok();
            }
            case "POST /api/user/phone/change": {
                u = user(x);
                b = body(x);
                String phone = Objects.toString(b.get("newPhone"), "").trim();
                String[] want = phoneOtps.get(phone);
                if (want == null || !want[0].equals(u.get("id")) || !want[1].equals(Objects.toString(b.get("otp"), "").trim()))
                    throw fail(400, "INVALID_OTP");
                checkPhone(u, phone);
                phoneOtps.remove(phone);
                u.put("phone", phone);
                return ok();
            }
            case "GET /api/user/referral-code": {
                u = user(x);
                if (u.get("referralCode") == null) {
                    String base = (Objects.toString(u.get("name"), "").toUpperCase().replaceAll("[^A-Z]", "") + "REF").substring(0, 3), c;
                    do c = base + (1000 + rnd.nextInt(9000)); while (find(users, "referralCode", c) != null);
                    u.put("referralCode", c);
                }
                return map("error", false, "data", map("referralCode", u.get("referralCode")));
            }
            case "POST /api/user/credit/redeem": {
                u = user(x);
                int credit = (int) u.get("dorneroCredit");
                if (credit < REDEEM_LIMIT) throw fail(400, "You need at least Rs " + REDEEM_LIMIT + " of credit to redeem.");
                redemptions.add(map("userId", u.get("id"), "phone", u.get("phone"), "amount", credit, "at", now()));
                u.put("dorneroCredit", 0);
                return map("error", false, "msg", "Rs " + credit + " will be sent to your Paytm account.");
            }
            case "GET /api/user/addresses": {
                u = user(x);
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> o : addresses) if (o.get("userId").equals(u.get("id"))) l.add(out(o));
                return map("error", false, "data", l);
            }
            case "POST /api/user/addresses/add":
                u = user(x);
                a = map("_id", "", "userId", u.get("id"));
                fill(a, body(x), u);
                a.put("_id", "a" + ++seq);
                a.put("scrapReminderFrequency", 0);
                addresses.add(a);
                return map("error", false, "data", out(a));
            case "POST /api/user/addresses/update": {
                u = user(x);
                b = body(x);
                a = address(u, Objects.toString(b.get("_id"), null));
                Map<String, Object> n = new LinkedHashMap<>(a);
                fill(n, b, u);
                a.putAll(n);
                return map("error", false, "data", out(a));
            }
            case "POST /api/user/addresses/reminder": {
                u = user(x);
                b = body(x);
                a = address(u, Objects.toString(b.get("addressTagId"), null));
                int days = integer(b.get("scrapReminderFrequency"));
                if (days < 0) throw fail(400, "BAD_FREQUENCY");
                a.put("scrapReminderFrequency", days);
                return ok();
            }
            case "GET /api/user/addresses/delete":
                addresses.remove(address(user(x), q.get("_id")));
                return ok();
            case "GET /api/localities": {
                List<Object> l = new ArrayList<>();
                for (Object[] pl : PLACES) if (pl[0].equals(q.getOrDefault("pinCode", "").trim())) l.add(map("name", pl[1]));
                return map("error", false, "data", l);
            }
            case "POST /api/requests/create": {
                u = user(x);
                b = body(x);
                r = map("requestId", "r" + ++seq, "userId", u.get("id"), "status", 1, "statusMessage", STATUS[1]);
                for (String k : new String[]{"name", "phone", "email", "address", "locality", "pinCode", "msg", "estimatedWeight", "from"}) {
                    Object v = b.containsKey(k) ? b.get(k) : u.get(k);
                    if (v != null) r.put(k, v instanceof Number n && !k.equals("from") ? String.valueOf(n.longValue()) : v);
                }
                Object t = b.get("pickupTime");
                r.putAll(map("pickupTime", t == null ? now() : ISO.format(Instant.ofEpochMilli((long) num(t))), "createdAt", now(),
                        "amount", 0.0, "customerToVendor", map("value", 0), "items", new ArrayList<>(), "cancelReason", 0));
                requests.add(r);
                System.out.println("Pickup " + r.get("requestId") + " requested by user " + u.get("id") + " for " + r.get("pickupTime"));
                return map("error", false, "data", map("requestId", r.get("requestId")));
            }
            case "GET /api/requests/list": {
                u = user(x);
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> o : requests) if (o.get("userId").equals(u.get("id"))) l.add(0, out(o));
                return l;
            }
            case "GET /api/requests/cancel": {
                r = request(user(x), q.get("requestId"));
                int reason = integer(q.get("reason"));
                if ((int) r.get("status") > 2) throw fail(409, "NOT_OPEN");
                r.putAll(map("status", 3, "statusMessage", STATUS[3], "cancelReason", reason));
                return ok();
            }
            case "POST /api/requests/review": {
                b = body(x);
                r = request(user(x), Objects.toString(b.get("requestId"), null));
                int value = integer(b.get("value"));
                if (value < 1 || value > 5) throw fail(400, "BAD_RATING");
                if ((int) r.get("status") != 4 || r.containsKey("reviews")) throw fail(409, "NOT_REVIEWABLE");
                r.put("reviews", map("value", value, "comment", Objects.toString(b.get("comment"), ""), "createdAt", now()));
                return ok();
            }
            case "GET /api/requests/email": {
                u = user(x);
                r = request(u, q.get("requestId"));
                if ((int) r.get("status") != 4) throw fail(409, "NOT_COMPLETED");
                if (u.get("email") == null) throw fail(400, "NO_EMAIL");
                StringBuilder t = new StringBuilder("Pickup " + r.get("requestId") + " on " + r.get("pickupTime") + "\n");
                for (Object o : (List<?>) r.get("items")) {
                    Map<?, ?> it = (Map<?, ?>) o;
                    t.append(it.get("name")).append(": ").append(json(it.get("quantity"))).append(' ').append(it.get("unit"))
                            .append(" x Rs ").append(it.get("unitPrice")).append('\n');
                }
                t.append("Total: Rs ").append(json(r.get("amount")));
                String subject = "Invoice for pickup " + r.get("requestId");
                mails.add(map("to", u.get("email"), "subject", subject, "body", t.toString(), "requestId", r.get("requestId")));
                System.out.println("MAIL to " + u.get("email") + ": " + subject);
                return ok();
            }
            case "GET /api/app/version":
                return map("version", String.valueOf(version), "url", "market://details?id=in.dornero.dornero");
            case "GET /api/rateCard": {
                List<Object> l = new ArrayList<>();
                for (Object[] rc : RATES) l.add(map("name", rc[0], "icon", "/static/ratecard/" + slug(rc[0]) + ".png", "price", rc[1], "unit", rc[2]));
                return map("data", l);
            }
            case "POST /api/app/crash-report": {
                b = body(x);
                if (b.get("log") == null) throw fail(400, "LOG_REQUIRED");
                u = session(x);
                crashReports.add(map("log", b.get("log"), "msg", Objects.toString(b.get("msg"), ""), "userId", u == null ? null : u.get("id"), "at", now()));
                System.out.println("Crash report received (" + crashReports.size() + ")");
                return ok();
            }
            // This handler reads no key parameter, while Google's Geocoding service answers with
            // status REQUEST_DENIED when the key is missing or invalid.
            case "GET /maps/api/geocode/json": {
                double lat, lng;
                try {
                    String[] ll = q.get("latlng").split(",");
                    lat = Double.parseDouble(ll[0].trim());
                    lng = Double.parseDouble(ll[1].trim());
                } catch (RuntimeException e) {
                    throw new Failure(400, map("results", List.of(), "status", "INVALID_REQUEST"));
                }
                // The reply always holds exactly one result for any latlng that parses, with
                // status OK, even far outside Delhi. That result is the nearest of the twelve
                // PLACES rows, measured as a flat distance with the longitude gap scaled by
                // cos(latitude). It carries only address_components, formatted_address and
                // geometry.location. Google's reverse geocoding can return several results or
                // ZERO_RESULTS, and adds fields such as place_id, types and the viewport, which
                // are left out here.
                Object[] best = null;
                double bd = Double.MAX_VALUE;
                for (Object[] pl : PLACES) {
                    double dy = lat - (double) pl[2], dx = (lng - (double) pl[3]) * Math.cos(Math.toRadians(lat));
                    if (dx * dx + dy * dy < bd) {
                        bd = dx * dx + dy * dy;
                        best = pl;
                    }
                }
                Object pin = best[0], name = best[1], district = best[4];
                return map("results", List.of(map("address_components", List.of(comp(name, name, "sublocality", "political"),
                                comp(district, district, "administrative_area_level_2", "political"),
                                comp("Delhi", "DL", "administrative_area_level_1", "political"), comp("India", "IN", "country", "political"),
                                comp(pin, pin, "postal_code")),
                        "formatted_address", name + ", " + district + ", Delhi " + pin + ", India",
                        "geometry", map("location", map("lat", best[2], "lng", best[3])))), "status", "OK");
            }
            default:
                throw fail(404, "NOT_FOUND " + m + " " + p);
        }
    }

    // ---- state helpers ----

    private Map<String, Object> newUser(String key, Object value) {
        Map<String, Object> u = map("id", "u" + ++seq, "dorneroCredit", 0);
        if (value != null) u.put(key, value);
        users.add(u);
        return u;
    }

    private Map<String, Object> login(HttpExchange x, Map<String, Object> u) {
        String sid = token();
        sessions.put(sid, (String) u.get("id"));
        x.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sid + "; Path=/; Max-Age=315360000");
        return userJson(u);
    }

    private static Map<String, Object> userJson(Map<String, Object> u) {
        Map<String, Object> j = map("_id", u.get("id"), "id", u.get("id"), "profile", u.get("name") == null ? map() : map("name", u.get("name")));
        for (String k : new String[]{"name", "email", "phone", "referralCode"}) if (u.get(k) != null) j.put(k, u.get(k));
        j.put("dorneroCredit", u.get("dorneroCredit"));
        return j;
    }

    private Map<String, Object> session(HttpExchange x) {
        for (String h : x.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String c : h.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE) && sessions.containsKey(kv[1])) return find(users, "id", sessions.get(kv[1]));
            }
        return null;
    }

    private Map<String, Object> user(HttpExchange x) {
        Map<String, Object> u = session(x);
        if (u == null) throw fail(401, "NOT_SIGNED_IN");
        return u;
    }

    private Map<String, Object> request(String id) {
        Map<String, Object> r = find(requests, "requestId", id);
        if (r == null) throw fail(404, "UNKNOWN_REQUEST");
        return r;
    }

    private Map<String, Object> request(Map<String, Object> u, String id) {
        Map<String, Object> r = request(id);
        if (!r.get("userId").equals(u.get("id"))) throw fail(404, "UNKNOWN_REQUEST");
        return r;
    }

    private Map<String, Object> address(Map<String, Object> u, String id) {
        Map<String, Object> a = find(addresses, "_id", id);
        if (a == null || !a.get("userId").equals(u.get("id"))) throw fail(404, "UNKNOWN_ADDRESS");
        return a;
    }

    /** Copies the posted address fields into a (keeping a's value for a key not posted) and checks them. */
    private void fill(Map<String, Object> a, Map<String, Object> b, Map<String, Object> u) {
        for (String k : new String[]{"tagName", "streetAddress", "pinCode", "state", "locality", "landmark"})
            if (b.containsKey(k) || !a.containsKey(k))
                a.put(k, b.get(k) instanceof Number n ? String.valueOf(n.longValue()) : Objects.toString(b.get(k), "").trim());
        Object c = b.get("coordinates");
        if (c != null || !a.containsKey("coordinates")) {
            List<?> l = c == null ? List.of(0.0, 0.0) : c instanceof List<?> li ? li : Arrays.asList(c.toString().split(","));
            if (l.size() != 2) throw fail(400, "BAD_COORDINATES");
            a.put("coordinates", num(l.get(0)) + "," + num(l.get(1)));
        }
        a.put("type", "point");
        String tag = (String) a.get("tagName");
        if (tag.isEmpty()) throw fail(400, "TAG_REQUIRED");
        if (!((String) a.get("pinCode")).matches("\\d{6}")) throw fail(400, "BAD_PIN_CODE");
        for (Map<String, Object> o : addresses)
            if ((tag.equals("Home") || tag.equals("Work")) && o.get("userId").equals(u.get("id")) && tag.equals(o.get("tagName"))
                    && !o.get("_id").equals(a.get("_id"))) throw fail(409, "TAG_IN_USE");
    }

    private void checkEmail(Map<String, Object> u, String email) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail(400, "BAD_EMAIL");
        Map<String, Object> o = find(users, "email", email);
        if (o != null && o != u) throw fail(409, "EMAIL_IN_USE");
    }

    private void checkPhone(Map<String, Object> u, String phone) {
        if (!phone.matches("\\d{10}")) throw fail(400, "BAD_PHONE");
        Map<String, Object> o = find(users, "phone", phone);
        if (o != null && o != u) throw fail(409, "PHONE_IN_USE");
    }

    /** The SMS gateway: sends (prints and keeps) a message starting with a new 4-digit OTP. */
    private String sendOtp(String phone, String purpose) {
        String otp = String.format("%04d", rnd.nextInt(10000)), text = otp + " is your OTP " + purpose;
        sms.add(map("to", phone, "from", SMS_SENDER, "body", text, "at", now()));
        lastOtps.put(phone, otp);
        System.out.println("SMS to " + phone + " from " + SMS_SENDER + ": " + text);
        return otp;
    }

    private String token() {
        byte[] b = new byte[16];
        rnd.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static byte[] icon(String file) {
        synchronized (ICONS) {
            if (ICONS.isEmpty())
                for (Object[] rc : RATES) {
                    BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
                    for (int i = 0; i < 48 * 48; i++) img.setRGB(i % 48, i / 48, (int) rc[3]);
                    ByteArrayOutputStream o = new ByteArrayOutputStream();
                    try {
                        ImageIO.write(img, "png", o);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                    ICONS.put(slug(rc[0]) + ".png", o.toByteArray());
                }
            if (!ICONS.containsKey(file)) throw fail(404, "NOT_FOUND");
            return ICONS.get(file);
        }
    }

    // ---- small utilities ----

    private static String slug(Object name) {
        return name.toString().toLowerCase().replaceAll("[^a-z0-9]+", "-");
    }

    private static String now() {
        return ISO.format(Instant.now());
    }

    private static Map<String, Object> comp(Object longName, Object shortName, String... types) {
        return map("long_name", longName, "short_name", shortName, "types", List.of(types));
    }

    private static Map<String, Object> out(Map<String, Object> record) {
        Map<String, Object> o = new LinkedHashMap<>(record);
        o.remove("userId");
        return o;
    }

    private static List<Map<String, Object>> copy(List<Map<String, Object>> l) {
        List<Map<String, Object>> c = new ArrayList<>();
        for (Map<String, Object> m : l) c.add(new LinkedHashMap<>(m));
        return c;
    }

    private static Map<String, Object> find(List<Map<String, Object>> l, String key, Object value) {
        for (Map<String, Object> m : l) if (value != null && value.equals(m.get(key))) return m;
        return null;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok() {
        return map("error", false);
    }

    private static Failure fail(int status, String msg) {
        return new Failure(status, map("error", true, "msg", msg));
    }

    private static double num(Object v) {
        if (v == null) throw fail(400, "NUMBER_REQUIRED");
        return v instanceof Number n ? n.doubleValue() : Double.parseDouble(v.toString().trim());
    }

    private static int integer(Object v) {
        if (v == null) throw fail(400, "NUMBER_REQUIRED");
        return v instanceof Number n ? n.intValue() : Integer.parseInt(v.toString().trim());
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String kv : raw.split("&")) {
                int e = kv.indexOf('=');
                if (e > 0) q.put(URLDecoder.decode(kv.substring(0, e), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
            }
        return q;
    }

    /** JSON object body, UTF-8 or else latin-1; an empty body is an empty object. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> body(HttpExchange x) throws IOException {
        byte[] raw = x.getRequestBody().readAllBytes();
        if (raw.length == 0) return new LinkedHashMap<>();
        String s;
        try {
            s = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(raw)).toString();
        } catch (CharacterCodingException e) {
            s = new String(raw, StandardCharsets.ISO_8859_1);
        }
        Object v;
        try {
            v = new Parser(s).read();
        } catch (RuntimeException e) {
            throw fail(400, "BAD_JSON");
        }
        if (v instanceof Map<?, ?>) return (Map<String, Object>) v;
        throw fail(400, "JSON_OBJECT_EXPECTED");
    }

    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v instanceof Map<?, ?> m) {
            String sep = "{";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                sb.append(sep);
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append(m.isEmpty() ? "{}" : "}");
        } else if (v instanceof Collection<?> c) {
            String sep = "[";
            for (Object o : c) {
                sb.append(sep);
                write(sb, o);
                sep = ",";
            }
            sb.append(c.isEmpty() ? "[]" : "]");
        } else if (v instanceof Double d && d == Math.rint(d) && Math.abs(d) < 1e15) sb.append(d.longValue());
        else if (v == null || v instanceof Number || v instanceof Boolean) sb.append(v);
        else {
            sb.append('"');
            for (char c : v.toString().toCharArray())
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            sb.append('"');
        }
    }

    /** Minimal JSON reader: objects become LinkedHashMap, arrays ArrayList, numbers Long or Double. */
    static final class Parser {
        private final String s;
        private int i;

        Parser(String s) {
            this.s = s;
        }

        Object read() {
            Object v = value();
            ws();
            if (i < s.length()) throw new IllegalStateException("trailing text");
            return v;
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private boolean next(char c) {
            ws();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!next(c)) throw new IllegalStateException("expected " + c + " at " + i);
        }

        private Object value() {
            if (next('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                if (next('}')) return m;
                do {
                    String k = string();
                    expect(':');
                    m.put(k, value());
                } while (next(','));
                expect('}');
                return m;
            }
            if (next('[')) {
                List<Object> l = new ArrayList<>();
                if (next(']')) return l;
                do l.add(value()); while (next(','));
                expect(']');
                return l;
            }
            if (s.charAt(i) == '"') return string();
            for (String w : new String[]{"true", "false", "null"})
                if (s.startsWith(w, i)) {
                    i += w.length();
                    return w.equals("null") ? null : Boolean.valueOf(w);
                }
            int st = i;
            while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(st, i);
            return n.matches("-?\\d{1,18}") ? (Object) Long.valueOf(n) : Double.valueOf(n);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else c = switch (c) { case 'n' -> '\n'; case 't' -> '\t'; case 'r' -> '\r'; case 'b' -> '\b'; case 'f' -> '\f'; default -> c; };
                }
                b.append(c);
            }
            return b.toString();
        }
    }
}
