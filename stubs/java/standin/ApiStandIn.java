// Stands in for the app's HTTP API (form POST to https://<prefix>access.alertservice.example/android_api.php, built in
// UrlHelper), answering from the state it keeps. Other paths on the same server (e.g. the comms REST API) are added
// with context(); other operations with op().
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * State kinds (arrays of JSON objects): agencies, devices, users, members, alerts (with their responses), chat,
 * and what the server did: sms, password_resets, push_tokens. Objects: tos (language → text), subscriptions
 * (device id → banner state). Failure replies are {result:"error", message, error_code}; codes follow the app's
 * CallbackErrors (2 no records, 3 invalid input, 4 limit, 5 unauthorized) and its own 11 (device not found) and
 * 15 (no migrated device).
 */
public final class ApiStandIn {
    public static final String API_PATH = "/android_api.php";
    public static final Path DEFAULT_SEED = Path.of("stubs/data/seed.json");

    /** One request as received: Host header, path, operation and all form fields (a repeated field keeps its last value). */
    public record Request(String host, String path, String operation, Map<String, String> fields) {
        public String get(String name) { return fields.get(name); }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpsServer server;
    private final Map<String, Function<Request, ?>> ops = new ConcurrentHashMap<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final byte[] jwtKey = new byte[32];
    private JsonObject state = new JsonObject();
    /** Lifetime of the tokens authenticate issues. */
    public volatile long tokenLifetimeSeconds = 30L * 24 * 3600;
    /** Device-code SMS allowed per phone number per hour. */
    public volatile int smsPerHour = 3;
    /** The agency chat server, when one runs: responses recorded are posted to the agency's room, as the server does. */
    public volatile XmppStandIn xmpp;

    /** The loopback address the stand-ins listen on (the build's standin.ip; stubs/hosts points the app's names at it). */
    public static final String ADDRESS = System.getProperty("standin.ip", "127.0.0.1");

    /** Starts on ADDRESS:443 with the default seed file. */
    public static ApiStandIn start() throws Exception { return start(DEFAULT_SEED); }

    /** Starts on ADDRESS:443 with the given seed file (null: empty state). */
    public static ApiStandIn start(Path seed) throws Exception {
        AndroidUrlHandlers.install();
        ApiStandIn s = new ApiStandIn();
        if (seed != null) s.load(seed);
        AlertOps.install(s);
        SettingsOps.install(s);
        MapOps.install(s);
        ChatOps.install(s);
        s.server.start();
        return s;
    }

    private ApiStandIn() throws Exception {
        new SecureRandom().nextBytes(jwtKey);
        char[] pw = System.getProperty("standin.keystore.password", "standin").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/stubs/server.p12"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "api-stand-in"); t.setDaemon(true); return t; }));
        context(API_PATH, this::serveApi);
        registerOperations();
    }

    public void stop() { server.stop(0); }

    /** Serves another path (and everything below it) on the same server; the handler may look at the Host header. */
    public void context(String path, HttpHandler handler) { server.createContext(path, handler); }

    /** Adds or replaces an operation of android_api.php; it answers with a JsonObject, or a FileReply for a file. */
    public void op(String operation, Function<Request, ?> handler) { ops.put(operation, handler); }

    /** A file sent as an operation's answer. */
    public record FileReply(String contentType, byte[] data) { }

    // ---- state for tests ----

    /** Adds the records of a seed file to the state (arrays are appended to, objects merged). */
    public synchronized void load(Path seed) throws IOException { merge(JsonParser.parseString(Files.readString(seed)).getAsJsonObject()); }

    /** Empties the state (with the SMS, resets and push tokens it recorded) and the request log, then loads the seed file (if any). */
    public synchronized void reset(Path seed) throws IOException { state = new JsonObject(); requests.clear(); if (seed != null) load(seed); }

    /** Adds one record of the given kind, written as JSON, and returns it (live: changes show in later replies). */
    public synchronized JsonObject add(String kind, String json) {
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        list(kind).add(o);
        return o;
    }

    /** Removes a record (the live object) of a kind. */
    public synchronized void remove(String kind, JsonObject record) { list(kind).remove(record); }

    /** The records of a kind (live objects). */
    public synchronized List<JsonObject> all(String kind) {
        List<JsonObject> out = new ArrayList<>();
        list(kind).forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    /** The first record of a kind whose field, read as text, equals value; null if none. */
    public synchronized JsonObject find(String kind, String field, Object value) {
        for (JsonElement e : list(kind)) {
            JsonElement f = e.getAsJsonObject().get(field);
            if (f != null && !f.isJsonNull() && f.getAsString().equals(String.valueOf(value))) return e.getAsJsonObject();
        }
        return null;
    }

    /** Sets what get_individual_subscription_state answers for a device (otherwise: no banner, no buy button). */
    public synchronized void setSubscriptionState(int deviceId, int buyButtonState, int bannerState, Integer daysTilExpiry) {
        JsonObject s = new JsonObject();
        s.addProperty("buy_button_state", buyButtonState);
        s.addProperty("banner_state", bannerState);
        s.add("days_til_expiry", daysTilExpiry == null ? JsonNull.INSTANCE : GSON.toJsonTree(daysTilExpiry));
        obj("subscriptions").add(String.valueOf(deviceId), s);
    }

    public List<Request> requests() { synchronized (requests) { return new ArrayList<>(requests); } }

    public List<Request> requests(String operation) {
        return requests().stream().filter(r -> operation.equals(r.operation())).toList();
    }

    public void clearRequests() { requests.clear(); }

    /** The payload of a token this server signed and that has not expired; null otherwise. */
    public JsonObject verifyToken(String token) {
        String[] p = token == null ? new String[0] : token.split("\\.");
        if (p.length != 3 || !MessageDigest.isEqual(sign(p[0] + "." + p[1]).getBytes(StandardCharsets.US_ASCII), p[2].getBytes(StandardCharsets.US_ASCII))) return null;
        JsonObject payload = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(p[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        return payload.get("exp").getAsLong() > now() ? payload : null;
    }

    // ---- HTTP ----

    private void serveApi(HttpExchange ex) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(ex.getRequestBody().readAllBytes(), type.startsWith("multipart/") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
        // multipart/form-data: each part's content is its field's value, one char per byte (a file part's bytes).
        if (type.startsWith("multipart/")) readParts(body, type.substring(type.indexOf("boundary=") + 9), fields);
        else for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            fields.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        Request r = new Request(ex.getRequestHeaders().getFirst("Host"), ex.getRequestURI().getPath(), fields.get("operation"), fields);
        requests.add(r);
        Object reply;
        Function<Request, ?> op = r.operation() == null ? null : ops.get(r.operation());
        synchronized (this) {
            if (!has(list("api_keys"), r.get("api_key"))) reply = err(5, "Invalid API key");
            else if (op == null) reply = err(3, "Unknown operation: " + r.operation());
            else reply = op.apply(r);
        }
        byte[] out = reply instanceof FileReply f ? f.data() : GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply instanceof FileReply f ? f.contentType() : "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    /** Puts the parts of a multipart body into fields. */
    private static void readParts(String body, String boundary, Map<String, String> fields) {
        for (String part : body.split("--" + Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (name.find()) fields.put(name.group(1), part.substring(head + 4, Math.max(head + 4, part.length() - 2)));
        }
    }

    // ---- operations ----

    private void registerOperations() {
        op("register", withDevice((r, d) -> {
            d.addProperty("registration_id", r.get("registration_id"));
            d.addProperty("version", r.get("version"));
            d.addProperty("notification_type", r.get("notification_type"));
            return ok(volatileData(d, 0));
        }));
        op("get_all_volatile_data", withDevice((r, d) -> ok(volatileData(d, parseLong(r.get("last_updated"), 0)))));
        op("bulk_fetch_alerts", withDevice((r, d) -> {
            long minId = parseLong(r.get("minimum_message_id"), -1), minStamp = parseLong(r.get("minimum_unix_timestamp"), 0);
            JsonArray alerts = new JsonArray(), ids = new JsonArray();
            for (JsonObject a : all("alerts")) {
                JsonObject m = member(d, a.get("agency_id").getAsInt());
                if (m == null || (minId >= 0 ? a.get("id").getAsLong() <= minId : a.get("timestamp").getAsLong() < minStamp)) continue;
                JsonArray pgs = a.has("pagegroup_ids") ? a.getAsJsonArray("pagegroup_ids") : new JsonArray();
                if (!pgs.isEmpty() && pgs.asList().stream().noneMatch(pg -> has(arr(m, "pagegroups"), pg.getAsString()))) continue;
                JsonObject out = a.deepCopy();
                out.remove("id");
                out.remove("responses");
                out.remove("reads");
                out.remove("building_data");
                out.add("alert_id", a.get("id"));
                alerts.add(out);
                ids.add(a.get("id"));
            }
            JsonObject msg = new JsonObject();
            msg.add("alerts", alerts);
            JsonArray idLists = new JsonArray();
            idLists.add(ids);
            msg.add("message_ids", idLists);
            return ok(msg);
        }));
        op("authenticate", r -> {
            JsonObject u = null;
            for (JsonObject x : all("users")) if (x.get("email").getAsString().equalsIgnoreCase(String.valueOf(r.get("email")))) u = x;
            if (u == null || !u.get("password").getAsString().equals(r.get("password"))) return err(5, "Invalid e-mail or password");
            JsonObject d = u.has("device_id") && !u.get("device_id").isJsonNull() ? find("devices", "id", u.get("device_id").getAsString()) : null;
            if (d == null) return err(15, "No migrated device for this user");
            String uuid = u.get("uuid").getAsString();
            if (r.get("push_token") != null) putPushToken(uuid, r.get("hardware_id"), r.get("push_token"));
            JsonObject claims = new JsonObject();
            claims.addProperty("sub", uuid);
            claims.addProperty("email", u.get("email").getAsString());
            claims.addProperty("iat", now());
            claims.addProperty("exp", now() + tokenLifetimeSeconds);
            JsonObject msg = new JsonObject();
            msg.addProperty("userId", uuid);
            msg.addProperty("authToken", token(claims));
            msg.addProperty("deviceId", d.get("id").getAsInt());
            msg.addProperty("deviceKey", d.get("key").getAsString());
            return ok(msg);
        });
        op("send_password_reset", r -> {
            JsonObject u = null;
            for (JsonObject x : all("users")) if (x.get("email").getAsString().equalsIgnoreCase(String.valueOf(r.get("email")))) u = x;
            if (u == null) return err(2, "No user with that e-mail");
            JsonObject reset = new JsonObject();
            reset.addProperty("email", u.get("email").getAsString());
            reset.addProperty("user_uuid", u.get("uuid").getAsString());
            reset.addProperty("reset_token", UUID.randomUUID().toString());
            reset.addProperty("requested_at", now());
            list("password_resets").add(reset);
            return ok(new JsonPrimitive("Password reset e-mail sent"));
        });
        op("send_device_code_via_sms", r -> {
            String phone = digits(r.get("phone_number"));
            if (phone.length() < 7) return err(3, "Invalid phone number");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject d : all("devices")) {
                String p = d.has("phone") ? digits(d.get("phone").getAsString()) : "";
                if (p.length() >= 7 && (p.endsWith(phone) || phone.endsWith(p))) found.add(d);
            }
            if (found.isEmpty()) return err(2, "No device with that phone number");
            long recent = all("sms").stream().filter(s -> s.get("phone").getAsString().equals(phone) && s.get("sent_at").getAsLong() > now() - 3600).count();
            if (recent >= smsPerHour) return err(4, "Too many requests for this phone number");
            StringBuilder text = new StringBuilder("Your device code:");
            for (JsonObject d : found) text.append(' ').append(d.get("id").getAsString()).append('-').append(d.get("key").getAsString());
            JsonObject sms = new JsonObject();
            sms.addProperty("phone", phone);
            sms.addProperty("country_code", r.get("country_code"));
            sms.addProperty("text", text.toString());
            sms.addProperty("sent_at", now());
            list("sms").add(sms);
            return ok(new JsonPrimitive("SMS sent"));
        });
        op("get_user_id_by_device", withDevice((r, d) -> d.has("user_id") && !d.get("user_id").isJsonNull()
                ? ok(d.get("user_id")) : err(2, "No user for this device")));
        op("update_push_token", r -> {
            JsonObject claims = verifyToken(r.get("auth_token"));
            if (claims == null || !claims.get("sub").getAsString().equals(r.get("uuid"))) return err(5, "Invalid or expired token");
            if (r.get("push_token") == null || r.get("push_token").isEmpty()) return err(3, "No push token");
            putPushToken(r.get("uuid"), r.get("hardware_id"), r.get("push_token"));
            return ok(new JsonPrimitive("Push token updated"));
        });
        op("get_account_agencies", withDevice((r, d) -> {
            JsonArray out = new JsonArray();
            for (JsonObject a : agenciesOf(d)) {
                JsonObject o = new JsonObject();
                o.add("agency_id", a.get("id"));
                o.add("name", a.get("name"));
                o.add("enabledFeatures", arr(a, "enabled_features"));
                JsonArray members = new JsonArray();
                for (JsonObject m : all("members")) {
                    if (m.get("agency_id").getAsInt() != a.get("id").getAsInt()) continue;
                    JsonObject mo = new JsonObject();
                    mo.add("id", m.get("uuid"));
                    mo.add("name", m.get("name"));
                    members.add(mo);
                }
                o.add("members", members);
                out.add(o);
            }
            return ok(out);
        }));
        op("get_licenses", r -> err(5, "No license for this device"));
        op("get_user_by_uuid", r -> {
            JsonObject u = find("users", "uuid", r.get("uuid"));
            if (u == null) return err(2, "No such user");
            JsonObject o = new JsonObject();
            o.add("uuid", u.get("uuid"));
            o.add("email", u.get("email"));
            return ok(o);
        });
        op("get_individual_subscription_state", withDevice((r, d) -> {
            JsonElement s = obj("subscriptions").get(d.get("id").getAsString());
            if (s != null) return ok(s.deepCopy());
            JsonObject none = new JsonObject();
            none.addProperty("buy_button_state", 0);
            none.addProperty("banner_state", 0);
            none.add("days_til_expiry", JsonNull.INSTANCE);
            return ok(none);
        }));
        op("get_tos_text", r -> {
            JsonObject tos = obj("tos");
            JsonElement text = tos.get(String.valueOf(r.get("language_code")));
            if (text == null) text = tos.get("en");
            return text == null ? err(2, "No terms of service") : ok(text);
        });
    }

    Function<Request, JsonObject> withDevice(BiFunction<Request, JsonObject, JsonObject> op) {
        return r -> {
            JsonObject d = find("devices", "id", r.get("device_id"));
            if (d == null || !d.get("key").getAsString().equals(r.get("device_key"))) return err(11, "Device Not Found");
            return op.apply(r, d);
        };
    }

    /** What register and get_all_volatile_data answer: the device's agencies, the devices sharing them, responses since a time. */
    JsonObject volatileData(JsonObject d, long since) {
        List<JsonObject> agencies = agenciesOf(d);
        JsonArray agencyOut = new JsonArray(), deviceOut = new JsonArray(), responses = new JsonArray();
        List<Integer> agencyIds = new ArrayList<>();
        for (JsonObject a : agencies) {
            int id = a.get("id").getAsInt();
            agencyIds.add(id);
            JsonObject m = member(d, id);
            JsonObject o = new JsonObject();
            o.addProperty("agency_id", id);
            o.add("agency_uuid", a.get("uuid"));
            o.add("name", a.get("name"));
            o.addProperty("shift", m.has("shift") ? m.get("shift").getAsString() : "");
            o.addProperty("lock_shift", a.has("lock_shift") ? a.get("lock_shift").getAsInt() : 0);
            o.add("default_pagegroup_id", a.get("default_pagegroup_id"));
            o.add("response_vocabulary", arr(a, "response_vocabulary"));
            o.add("capabilities", arr(a, "capabilities"));
            o.addProperty("opt_everyone_chat", a.has("opt_everyone_chat") ? a.get("opt_everyone_chat").getAsInt() : 0);
            JsonArray pgs = new JsonArray();
            for (JsonElement e : arr(a, "pagegroups")) {
                JsonObject p = e.getAsJsonObject(), po = new JsonObject();
                po.add("pagegroup_id", p.get("id"));
                po.add("title", p.get("title"));
                po.addProperty("member", has(arr(m, "pagegroups"), p.get("id").getAsString()) ? 1 : 0);
                po.addProperty("locked", p.has("locked") ? p.get("locked").getAsInt() : 0);
                po.addProperty("chat_disabled", p.has("chat_disabled") ? p.get("chat_disabled").getAsInt() : 0);
                pgs.add(po);
            }
            o.add("pagegroups", pgs);
            o.add("assignments", arr(a, "assignments"));
            agencyOut.add(o);
        }
        for (JsonObject other : all("devices")) {
            JsonArray memberships = new JsonArray();
            for (JsonObject m : all("members")) {
                if (!m.has("device_id") || m.get("device_id").getAsInt() != other.get("id").getAsInt() || !agencyIds.contains(m.get("agency_id").getAsInt())) continue;
                JsonObject mo = new JsonObject();
                mo.add("agency_id", m.get("agency_id"));
                mo.add("member_uuid", m.get("uuid"));
                mo.add("agency_device_name", m.get("name"));
                for (String f : new String[]{"icon_color", "icon_filename"}) if (m.has(f)) mo.add(f, m.get(f));
                // A member without an assignment of its own is on the unassigned one, by calendar (no override).
                mo.addProperty("assignment_id", m.has("assignment_id") ? m.get("assignment_id").getAsString() : "0000000000000000");
                mo.addProperty("assignment_override", m.has("assignment_override") && m.get("assignment_override").getAsBoolean());
                memberships.add(mo);
            }
            if (memberships.isEmpty()) continue;
            JsonObject last = null, lastAlert = null;
            for (JsonObject a : all("alerts")) for (JsonElement e : arr(a, "responses")) {
                JsonObject resp = e.getAsJsonObject();
                if (resp.get("device_id").getAsInt() == other.get("id").getAsInt() && (last == null || resp.get("timestamp").getAsLong() > last.get("timestamp").getAsLong())) { last = resp; lastAlert = a; }
            }
            JsonObject o = new JsonObject();
            o.add("device_id", other.get("id"));
            o.add("name", other.get("name"));
            o.addProperty("response_action", last == null ? "" : last.get("action").getAsString());
            o.addProperty("response_stamp", last == null ? 0 : last.get("timestamp").getAsLong());
            o.addProperty("response_alert_id", lastAlert == null ? 0 : lastAlert.get("id").getAsInt());
            o.addProperty("response_agency_id", lastAlert == null ? 0 : lastAlert.get("agency_id").getAsInt());
            for (String f : new String[]{"lat", "lon", "position_stamp", "position_expiration"}) o.add(f, other.has(f) ? other.get(f) : GSON.toJsonTree(0));
            o.addProperty("is_vehicle", other.has("is_vehicle") && other.get("is_vehicle").getAsBoolean());
            o.addProperty("is_unit", other.has("unit"));
            if (other.has("unit")) o.add("unit", other.get("unit"));
            o.add("membership", memberships);
            deviceOut.add(o);
        }
        for (JsonObject a : all("alerts")) {
            if (!agencyIds.contains(a.get("agency_id").getAsInt())) continue;
            for (JsonElement e : arr(a, "responses")) {
                JsonObject resp = e.getAsJsonObject();
                if (resp.get("timestamp").getAsLong() <= since) continue;
                JsonObject o = resp.deepCopy();
                o.add("alert_id", a.get("id"));
                responses.add(o);
            }
        }
        JsonObject device = new JsonObject(), info = new JsonObject();
        device.addProperty("notifications_connected", d.has("registration_id") && !d.get("registration_id").isJsonNull());
        JsonObject user = d.has("user_id") && !d.get("user_id").isJsonNull() ? find("users", "id", d.get("user_id").getAsString()) : null;
        if (user != null) { info.add("user_uuid", user.get("uuid")); info.add("email", user.get("email")); }
        if (d.has("phone")) info.add("phone", d.get("phone"));
        device.add("info", info);
        JsonObject msg = new JsonObject();
        msg.add("agencies", agencyOut);
        msg.add("devices", deviceOut);
        msg.add("responses", responses);
        msg.add("device", device);
        if (user != null) { JsonObject top = new JsonObject(); top.add("user_id", user.get("id")); msg.add("info", top); }
        return msg;
    }

    // ---- helpers ----

    private List<JsonObject> agenciesOf(JsonObject d) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : all("agencies")) if (member(d, a.get("id").getAsInt()) != null) out.add(a);
        return out;
    }

    JsonObject member(JsonObject d, int agencyId) {
        for (JsonObject m : all("members"))
            if (m.has("device_id") && m.get("device_id").getAsInt() == d.get("id").getAsInt() && m.get("agency_id").getAsInt() == agencyId) return m;
        return null;
    }

    private void putPushToken(String uuid, String hardwareId, String token) {
        JsonArray tokens = list("push_tokens");
        for (int i = tokens.size() - 1; i >= 0; i--) {
            JsonObject t = tokens.get(i).getAsJsonObject();
            if (t.get("user_uuid").getAsString().equals(uuid) && String.valueOf(hardwareId).equals(t.get("hardware_id").getAsString())) tokens.remove(i);
        }
        JsonObject t = new JsonObject();
        t.addProperty("user_uuid", uuid);
        t.addProperty("hardware_id", String.valueOf(hardwareId));
        t.addProperty("push_token", token);
        t.addProperty("updated_at", now());
        tokens.add(t);
    }

    private String token(JsonObject claims) {
        Base64.Encoder b = Base64.getUrlEncoder().withoutPadding();
        String body = b.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b.encodeToString(GSON.toJson(claims).getBytes(StandardCharsets.UTF_8));
        return body + "." + sign(body);
    }

    private String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(jwtKey, "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void merge(JsonObject seed) {
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getValue().isJsonArray()) list(e.getKey()).addAll(e.getValue().getAsJsonArray());
            else e.getValue().getAsJsonObject().entrySet().forEach(x -> obj(e.getKey()).add(x.getKey(), x.getValue()));
        }
    }

    private JsonArray list(String kind) {
        if (!state.has(kind)) state.add(kind, new JsonArray());
        return state.getAsJsonArray(kind);
    }

    private JsonObject obj(String kind) {
        if (!state.has(kind)) state.add(kind, new JsonObject());
        return state.getAsJsonObject(kind);
    }

    static JsonArray arr(JsonObject o, String f) { return o.has(f) && o.get(f).isJsonArray() ? o.getAsJsonArray(f) : new JsonArray(); }

    static boolean has(JsonArray a, String value) {
        for (JsonElement e : a) if (!e.isJsonNull() && e.getAsString().equals(value)) return true;
        return false;
    }

    static long parseLong(String s, long def) {
        try { return s == null || s.isEmpty() ? def : Long.parseLong(s.trim()); } catch (NumberFormatException e) { return def; }
    }

    private static String digits(String s) { return s == null ? "" : s.replaceAll("\\D", ""); }

    static long now() { return System.currentTimeMillis() / 1000; }

    static JsonObject ok(JsonElement message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "success");
        o.add("message", message);
        return o;
    }

    static JsonObject err(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "error");
        o.addProperty("message", message);
        o.addProperty("error_code", code);
        return o;
    }
}
