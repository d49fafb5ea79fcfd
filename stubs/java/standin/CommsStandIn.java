// Stands in for the comms REST API (Retrofit base URL https://[<prefix>-]comms.alertservice.example/, built in
// UrlHelper.getActiveCommsApiUrl; paths under /v1/ and /v2/), hosted on ApiStandIn's server and answering from the
// state it keeps, seeded from the "comms" section of the seed file. Callers sign in with ApiStandIn's tokens
// ("Bearer <token>", sub = user uuid). It grants no comms licence: a member joins channels only while its
// canJoinChannels is set, and only a test's own call (setCanJoinChannels) sets it for a signed-in user's member.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * State kinds (arrays of JSON objects, kept in the shapes the app's Res* classes read): agencies (with their channels,
 * members, tones and radioBridgeConfigurations), users, radio_bridges, update_attempts, incident_hubs, messages
 * (hub messages, by chatRoomId), and what the server did: reservations (served fields plus memberId), muted
 * ({channelId, memberId}). Uploaded media bytes are kept by message id. Replies are {success, code, message, result};
 * failures carry an HTTP error status and the codes the app's ActiveCommsApiException names.
 */
public final class CommsStandIn {
    public static final String HOST = "comms.alertservice.example";
    /** Where reservations send the radio media: loopback only; the port is relayPort. */
    public static final String RELAY_ADDRESS = ApiStandIn.ADDRESS;

    /** One request as received; body is the text of a JSON body (null for media); userId is the token's sub, null without a valid token. */
    public record Request(String method, String host, String path, Map<String, String> query, String body, String userId) {}

    private record Media(String chatRoomId, String contentType, byte[] bytes) {}
    private record Call(String user, String[] g, Map<String, String> query, byte[] body, String host, String contentType) {
        JsonObject json() {
            try { return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject(); }
            catch (RuntimeException e) { throw new Fail(400, "HTTP_API_INVALID_REQUEST", "Body is not a JSON object"); }
        }
    }
    private interface Handler { Object handle(Call c); }
    private record Route(String method, Pattern path, boolean auth, Handler handler) {}
    private static final class Fail extends RuntimeException {
        final int status; final String code;
        Fail(int status, String code, String message) { super(message); this.status = status; this.code = code; }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String NOT_FOUND = "ACTIVECOMMS_API_ENTITY_NOT_FOUND_ERROR", INVALID = "HTTP_API_INVALID_REQUEST", FORBIDDEN = "HTTP_API_FORBIDDEN";
    private final ApiStandIn api;
    private final List<Route> routes = new ArrayList<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Media> media = new HashMap<>();
    private final byte[] xmppKey = new byte[32];
    private JsonObject state = new JsonObject();
    /** UDP port of the radio media relay that reservations name (on RELAY_ADDRESS). */
    public volatile int relayPort = 46000;
    /** Lifetime of the xmpp tokens generate-xmpp-token issues. */
    public volatile long xmppTokenLifetimeSeconds = 24 * 3600;
    /** The comms XMPP server, when one runs: each xmpp token issued becomes its subject's password there, and each hub message goes to the hub agency's users as a notice (the message's JSON). */
    public volatile XmppStandIn xmpp;

    /** Serves on the given ApiStandIn's server, seeded from its default seed file. */
    public static CommsStandIn start(ApiStandIn api) throws IOException { return start(api, ApiStandIn.DEFAULT_SEED); }

    /** Serves on the given ApiStandIn's server, seeded from the "comms" section of the given file (null: empty state). */
    public static CommsStandIn start(ApiStandIn api, Path seed) throws IOException {
        CommsStandIn s = new CommsStandIn(api);
        s.reset(seed);
        api.context("/v1/", s::serve);
        api.context("/v2/", s::serve);
        return s;
    }

    private CommsStandIn(ApiStandIn api) {
        this.api = api;
        new SecureRandom().nextBytes(xmppKey);
        String a = "/v1/agencies/([^/]+)", ch = a + "/channels/([^/]+)", m = "/agencies/([^/]+)/members/([^/]+)";
        route("GET", "/v2/agencies", this::agencies);
        route("GET", "/v1/users/([^/]+)", this::user);
        route("PUT", "/v1/users/([^/]+)/unexpected_disconnect_notifications", this::setDisconnectNotifications);
        route("POST", "/v1/user/generate-xmpp-token", c -> xmppToken(c.user));
        route("POST", ch + "/reservations", this::reserve);
        route("GET", ch + "/muted-members", this::mutedMembers);
        route("POST", ch + "/mute/([^/]+)", c -> mute(c, true));
        route("POST", ch + "/unmute/([^/]+)", c -> mute(c, false));
        route("PUT", ch + "/channel-roles", this::channelRoles);
        route("POST", "/v1" + m + "/subscribe", c -> channelSubscription(c, true));
        route("POST", "/v1" + m + "/unsubscribe", c -> channelSubscription(c, false));
        route("POST", "/v1" + m + "/subscribe/radio-bridge-events", c -> bridgeEvents(c, true));
        route("POST", "/v1" + m + "/unsubscribe/radio-bridge-events", c -> bridgeEvents(c, false));
        route("POST", "/v1" + m + "/subscribe/chat-message-events", c -> { ownMember(c).addProperty("chatMessageNotificationsEnabled", true); return JsonNull.INSTANCE; });
        route("POST", "/v1" + m + "/unsubscribe/chat-message-events", c -> { ownMember(c).addProperty("chatMessageNotificationsEnabled", false); return JsonNull.INSTANCE; });
        route("POST", "/v2" + m + "/toneNotifications/subscribe", c -> toneSubscription(c, true));
        route("POST", "/v2" + m + "/toneNotifications/unsubscribe", c -> toneSubscription(c, false));
        route("POST", "/v1" + m + "/notifications", this::canReceiveNotifications);
        route("GET", "/v1/radio-bridges", this::bridges);
        route("GET", "/v1/radio-bridges/([^/]+)/current-update-attempt", c -> currentAttempt(bridge(c.user, c.g[0])));
        route("POST", "/v1/radio-bridges/([^/]+)/request-update", this::requestUpdate);
        route("POST", "/v1/incident-hubs/register", this::registerHubs);
        route("GET", "/v1/incident-hubs/([^/]+)/messages", this::messages);
        route("POST", "/v1/incident-hubs/([^/]+)/text", this::text);
        route("POST", "/v1/incident-hubs/([^/]+)/media", this::upload);
        route("GET", "/v1/media/([^/]+)", c -> { Media md = media(c.g[0], false); hub(c.user, hubByRoom(md.chatRoomId()).get("id").getAsString()); return md; });
        routes.add(new Route("GET", Pattern.compile("/v1/media/([^/]+)/thumbnail"), false, c -> media(c.g[0], true)));
    }

    private void route(String method, String path, Handler h) { routes.add(new Route(method, Pattern.compile(path), true, h)); }

    // ---- state for tests ----

    /** Empties the state (with uploads, reservations, mutes and the request log), then loads the "comms" section of the seed file (if any). */
    public synchronized void reset(Path seed) throws IOException {
        state = new JsonObject();
        media.clear();
        requests.clear();
        if (seed == null) return;
        JsonElement comms = JsonParser.parseString(Files.readString(seed)).getAsJsonObject().get("comms");
        if (comms != null) comms.getAsJsonObject().entrySet().forEach(e -> list(e.getKey()).addAll(e.getValue().getAsJsonArray()));
    }

    /** The records of a kind (live objects: changes show in later replies). */
    public synchronized List<JsonObject> all(String kind) {
        List<JsonObject> out = new ArrayList<>();
        list(kind).forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    /** The agency with this comms id or account agency id (live); null if none. */
    public synchronized JsonObject agency(String id) {
        for (JsonObject a : all("agencies")) if (id.equals(str(a, "id")) || id.equals(str(a, "accountAgencyId"))) return a;
        return null;
    }

    /** The member with this id in any agency (live); null if none. */
    public synchronized JsonObject member(String memberId) {
        for (JsonObject a : all("agencies")) { JsonObject m = byId(a.getAsJsonArray("members"), memberId); if (m != null) return m; }
        return null;
    }

    /** Sets whether a member may join channels (its comms licence). */
    public synchronized void setCanJoinChannels(String memberId, boolean canJoin) { member(memberId).addProperty("canJoinChannels", canJoin); }

    /** The mux token of the reservation of the member with this accessor id on the channel with this room id; null if none (RadioRelayStandIn checks handshakes with it). */
    public synchronized String muxToken(int roomId, int accessorId) {
        for (JsonObject r : all("reservations")) {
            for (JsonObject ag : all("agencies")) {
                JsonObject ch = byId(ag.getAsJsonArray("channels"), str(r, "channelId")), m = byId(ag.getAsJsonArray("members"), str(r, "memberId"));
                if (ch != null && m != null && ch.get("roomId").getAsInt() == roomId && m.get("accessorId").getAsInt() == accessorId) return str(r.getAsJsonObject("mux"), "token");
            }
        }
        return null;
    }

    /** The incident hub of an alert (live); null if none was registered. */
    public synchronized JsonObject hubForAlert(int alertId) {
        for (JsonObject h : all("incident_hubs")) if (h.get("alertNumericId").getAsInt() == alertId) return h;
        return null;
    }

    /** The messages of a hub in posting order (live). */
    public synchronized List<JsonObject> messages(String hubId) {
        String room = byId(list("incident_hubs"), hubId).get("chatRoomId").getAsString();
        return all("messages").stream().filter(m -> room.equals(str(m, "chatRoomId"))).toList();
    }

    /** Posts a text message to a hub as the given user (another member speaking) and returns it. */
    public synchronized JsonObject addMessage(String hubId, String senderUserId, String text) {
        return notice(post(byId(list("incident_hubs"), hubId), senderUserId, text, null));
    }

    /** The bytes uploaded with a media message; null if none. */
    public synchronized byte[] mediaBytes(String messageId) { Media m = media.get(messageId); return m == null ? null : m.bytes().clone(); }

    /** Moves the current update attempt of a bridge on: in_progress, completed (the bridge then runs the target version) or failed. */
    public synchronized void setUpdateAttemptStatus(String mac, String status) {
        JsonObject b = find("radio_bridges", "mac", mac), at = currentAttemptOf(b);
        at.addProperty("status", status);
        if (status.equals("in_progress")) at.addProperty("acknowledgedAt", now());
        if (status.equals("completed") || status.equals("failed")) at.addProperty("completedAt", now());
        if (status.equals("completed")) b.add("version", at.get("targetVersion"));
    }

    public List<Request> requests() { synchronized (requests) { return new ArrayList<>(requests); } }

    public void clearRequests() { requests.clear(); }

    /** The payload of an xmpp token this server signed and that has not expired; null otherwise. */
    public JsonObject verifyXmppToken(String token) {
        String[] p = token == null ? new String[0] : token.split("\\.");
        if (p.length != 3 || !MessageDigest.isEqual(sign(p[0] + "." + p[1]).getBytes(StandardCharsets.US_ASCII), p[2].getBytes(StandardCharsets.US_ASCII))) return null;
        JsonObject payload = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(p[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        return payload.get("exp").getAsLong() > Instant.now().getEpochSecond() ? payload : null;
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath(), type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> query = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        JsonObject claims = auth != null && auth.startsWith("Bearer ") ? api.verifyToken(auth.substring(7).trim()) : null;
        String user = claims == null ? null : claims.get("sub").getAsString();
        boolean json = type == null || type.startsWith("application/json");
        requests.add(new Request(method, host, path, query, json ? new String(body, StandardCharsets.UTF_8) : null, user));
        Object out;
        int status = 200;
        try {
            if (!host.equals(HOST) && !host.endsWith("-" + HOST)) throw new Fail(404, "HTTP_API_NOT_FOUND", "Unknown host " + host);
            Route route = null;
            Matcher m = null;
            for (Route r : routes) if (r.method().equals(method) && (m = r.path().matcher(path)).matches()) { route = r; break; }
            if (route == null) throw new Fail(404, "HTTP_API_NOT_FOUND", "No route for " + method + " " + path);
            if (route.auth() && user == null) throw new Fail(401, "HTTP_API_UNAUTHORIZED", "Missing, invalid or expired token");
            String[] g = new String[m.groupCount()];
            for (int i = 0; i < g.length; i++) g[i] = m.group(i + 1);
            synchronized (this) { out = route.handler().handle(new Call(user, g, query, body, host, type)); }
        } catch (Fail f) {
            status = f.status;
            out = reply(false, f.code, f.getMessage(), JsonNull.INSTANCE);
        } catch (RuntimeException e) {
            status = 500;
            out = reply(false, "UNKNOWN_ERROR", e.toString(), JsonNull.INSTANCE);
        }
        if (out instanceof Media md) { send(ex, status, md.contentType(), md.bytes()); return; }
        if (status == 200) out = reply(true, null, null, (JsonElement) out);
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static JsonObject reply(boolean success, String code, String message, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("result", result);
        return o;
    }

    // ---- user, agencies, members ----

    private JsonElement agencies(Call c) {
        String ids = c.query().get("account_agency_ids");
        List<String> filter = ids == null ? null : List.of(ids.split(","));
        JsonArray out = new JsonArray();
        for (JsonObject a : all("agencies")) if (myMember(a, c.user()) != null && (filter == null || filter.contains(str(a, "accountAgencyId")))) out.add(a.deepCopy());
        return out;
    }

    private JsonElement user(Call c) {
        if (!c.g()[0].equals(c.user())) throw new Fail(403, FORBIDDEN, "Only your own user can be read");
        JsonObject u = find("users", "id", c.user());
        if (u == null) throw new Fail(404, NOT_FOUND, "No user " + c.user());
        return u.deepCopy();
    }

    private JsonElement setDisconnectNotifications(Call c) {
        if (!c.g()[0].equals(c.user())) throw new Fail(403, FORBIDDEN, "Only your own user can be changed");
        JsonElement enabled = c.json().get("enabled");
        if (enabled == null || !enabled.isJsonPrimitive() || !enabled.getAsJsonPrimitive().isBoolean()) throw new Fail(400, INVALID, "enabled must be true or false");
        JsonObject u = find("users", "id", c.user());
        if (u == null) { u = new JsonObject(); u.addProperty("id", c.user()); list("users").add(u); }
        u.add("unexpectedDisconnectNotifications", enabled);
        return JsonNull.INSTANCE;
    }

    private JsonElement xmppToken(String user) {
        long now = Instant.now().getEpochSecond();
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", user);
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + xmppTokenLifetimeSeconds);
        Base64.Encoder b = Base64.getUrlEncoder().withoutPadding();
        String body = b.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b.encodeToString(GSON.toJson(claims).getBytes(StandardCharsets.UTF_8));
        String token = body + "." + sign(body);
        XmppStandIn server = xmpp;
        if (server != null) server.addAccount(XmppStandIn.COMMS, user, token);
        return GSON.toJsonTree(token);
    }

    /** The agency of the path's first id, where the caller has a member. */
    private JsonObject myAgency(Call c) {
        JsonObject a = byId(list("agencies"), c.g()[0]);
        if (a == null) throw new Fail(404, NOT_FOUND, "No agency " + c.g()[0]);
        if (myMember(a, c.user()) == null) throw new Fail(403, FORBIDDEN, "Not a member of agency " + c.g()[0]);
        return a;
    }

    /** The path's member (second id), which must be the caller's own member in the path's agency. */
    private JsonObject ownMember(Call c) {
        JsonObject me = myMember(myAgency(c), c.user());
        if (!me.get("id").getAsString().equals(c.g()[1])) throw new Fail(403, FORBIDDEN, "Member " + c.g()[1] + " is not yours");
        return me;
    }

    private JsonElement canReceiveNotifications(Call c) {
        JsonObject me = ownMember(c);
        JsonElement allow = c.json().get("allow");
        if (allow == null || !allow.isJsonPrimitive() || !allow.getAsJsonPrimitive().isBoolean()) throw new Fail(400, INVALID, "allow must be true or false");
        me.add("canReceiveNotifications", allow);
        return JsonNull.INSTANCE;
    }

    private JsonElement bridgeEvents(Call c, boolean subscribe) {
        JsonObject me = ownMember(c);
        if (!me.get("admin").getAsBoolean()) throw new Fail(403, FORBIDDEN, "Radio bridge events are for admins");
        setIn(arr(myAgency(c), "radioBridgeEventSubscribers"), me.get("id"), subscribe);
        return JsonNull.INSTANCE;
    }

    private JsonElement channelSubscription(Call c, boolean subscribe) {
        JsonObject me = ownMember(c), a = myAgency(c), body = c.json();
        String type = body.has("subscription_type") ? body.get("subscription_type").getAsString() : "channel_activity";
        List<JsonObject> channels = new ArrayList<>();
        for (JsonElement id : ids(body, "channel_ids")) channels.add(channel(a, id.getAsString()));
        JsonObject sub = new JsonObject();
        sub.add("memberId", me.get("id"));
        sub.addProperty("type", type);
        for (JsonObject ch : channels) setIn(arr(ch, "channelSubscriptions"), sub, subscribe);
        return JsonNull.INSTANCE;
    }

    private JsonElement toneSubscription(Call c, boolean subscribe) {
        JsonObject me = ownMember(c), a = myAgency(c);
        List<JsonObject> tones = new ArrayList<>();
        for (JsonElement id : ids(c.json(), "tone_ids")) {
            JsonObject t = byId(a.getAsJsonArray("tones"), id.getAsString());
            if (t == null) throw new Fail(404, NOT_FOUND, "No tone " + id.getAsString());
            tones.add(t);
        }
        JsonObject sub = new JsonObject();
        sub.add("memberId", me.get("id"));
        for (JsonObject t : tones) setIn(arr(t, "toneSubscriptions"), sub, subscribe);
        return JsonNull.INSTANCE;
    }

    // ---- channels ----

    private JsonElement reserve(Call c) {
        JsonObject a = myAgency(c), ch = channel(a, c.g()[1]), me = myMember(a, c.user()), body = c.json();
        if (!me.get("id").getAsString().equals(str(body, "member_id"))) throw new Fail(403, FORBIDDEN, "member_id is not your member");
        if (str(body, "device_identifier") == null) throw new Fail(400, INVALID, "device_identifier is required");
        if (!canJoin(me, ch.get("id").getAsString())) throw new Fail(403, FORBIDDEN, "Member may not join this channel");
        JsonArray rs = list("reservations");
        for (int i = rs.size() - 1; i >= 0; i--) {
            JsonObject r = rs.get(i).getAsJsonObject();
            if (me.get("id").equals(r.get("memberId")) && ch.get("id").equals(r.get("channelId"))) rs.remove(i);
        }
        JsonObject r = new JsonObject(), mux = new JsonObject();
        r.addProperty("id", UUID.randomUUID().toString());
        r.add("channelId", ch.get("id"));
        r.add("deviceIdentifier", body.get("device_identifier"));
        r.addProperty("port", relayPort);
        r.addProperty("address", RELAY_ADDRESS);
        r.addProperty("muted", muted(ch.get("id").getAsString(), me.get("id").getAsString()));
        r.addProperty("rtpToken", UUID.randomUUID().toString());
        r.addProperty("rtcpToken", UUID.randomUUID().toString());
        mux.addProperty("channel_type", "mux/udp");
        mux.addProperty("token", UUID.randomUUID().toString());
        r.add("mux", mux);
        r.add("memberId", me.get("id"));
        rs.add(r);
        JsonObject out = r.deepCopy();
        out.remove("memberId");
        return out;
    }

    private JsonElement mutedMembers(Call c) {
        JsonObject a = myAgency(c);
        String ch = channel(a, c.g()[1]).get("id").getAsString();
        JsonArray out = new JsonArray();
        for (JsonElement m : a.getAsJsonArray("members")) if (muted(ch, m.getAsJsonObject().get("id").getAsString())) out.add(m.deepCopy());
        return out;
    }

    private JsonElement mute(Call c, boolean mute) {
        JsonObject a = myAgency(c), ch = channel(a, c.g()[1]), me = myMember(a, c.user()), target = byId(a.getAsJsonArray("members"), c.g()[2]);
        if (target == null) throw new Fail(404, NOT_FOUND, "No member " + c.g()[2]);
        if (!me.get("admin").getAsBoolean()) throw new Fail(403, FORBIDDEN, "Only admins set speaking permissions");
        if (target == me) throw new Fail(400, mute ? "ACTIVECOMMS_API_CANNOT_MUTE_SELF_ERROR" : "ACTIVECOMMS_API_CANNOT_UNMUTE_SELF_ERROR", "You cannot change your own speaking permission");
        JsonObject entry = new JsonObject();
        entry.add("channelId", ch.get("id"));
        entry.add("memberId", target.get("id"));
        setIn(list("muted"), entry, mute);
        for (JsonObject r : all("reservations")) if (entry.get("channelId").equals(r.get("channelId")) && entry.get("memberId").equals(r.get("memberId"))) r.addProperty("muted", mute);
        return JsonNull.INSTANCE;
    }

    private JsonElement channelRoles(Call c) {
        JsonObject a = myAgency(c), ch = channel(a, c.g()[1]);
        if (!myMember(a, c.user()).get("admin").getAsBoolean()) throw new Fail(403, FORBIDDEN, "Only admins set channel roles");
        JsonElement perms = c.json().get("permissions");
        if (perms == null || !perms.isJsonObject()) throw new Fail(400, INVALID, "permissions is required");
        int successes = 0;
        JsonArray failures = new JsonArray();
        for (String role : new String[]{"speak_and_listen", "listen_only", "none"}) {
            for (JsonElement id : ids(perms.getAsJsonObject(), role)) {
                JsonObject m = byId(a.getAsJsonArray("members"), id.getAsString());
                if (m == null) {
                    JsonObject f = new JsonObject();
                    f.add("id", id);
                    f.addProperty("code", NOT_FOUND);
                    f.addProperty("errorMessage", "No member " + id.getAsString() + " in this agency");
                    failures.add(f);
                    continue;
                }
                JsonArray roles = arr(m, "channelRoles");
                roles.asList().removeIf(r -> ch.get("id").equals(r.getAsJsonObject().get("channelId")));
                if (!role.equals("none")) { JsonObject r = new JsonObject(); r.addProperty("role", role); r.add("channelId", ch.get("id")); roles.add(r); }
                successes++;
            }
        }
        JsonObject report = new JsonObject();
        report.addProperty("successes", successes);
        report.add("failures", failures);
        return report;
    }

    // ---- radio bridges ----

    private JsonElement bridges(Call c) {
        String mac = c.query().get("mac"), configs = c.query().get("radio_bridge_configuration_ids");
        if (mac == null && configs == null) throw new Fail(400, INVALID, "mac or radio_bridge_configuration_ids is required");
        List<String> wanted = configs == null ? null : List.of(configs.split(","));
        JsonArray out = new JsonArray();
        for (JsonObject b : all("radio_bridges")) {
            String config = str(b, "radioBridgeConfigurationId");
            if ((mac == null || mac.equalsIgnoreCase(str(b, "mac"))) && (wanted == null || wanted.contains(config)) && adminOfConfig(c.user(), config)) out.add(b.deepCopy());
        }
        return out;
    }

    /** The bridge with this mac, whose configuration belongs to an agency where the caller is admin. */
    private JsonObject bridge(String user, String mac) {
        JsonObject b = null;
        for (JsonObject x : all("radio_bridges")) if (mac.equalsIgnoreCase(str(x, "mac"))) b = x;
        if (b == null) throw new Fail(404, NOT_FOUND, "No radio bridge " + mac);
        if (!adminOfConfig(user, str(b, "radioBridgeConfigurationId"))) throw new Fail(403, FORBIDDEN, "Radio bridges are for admins of their agency");
        return b;
    }

    private JsonObject currentAttemptOf(JsonObject bridge) {
        JsonObject current = null;
        for (JsonObject at : all("update_attempts")) if (bridge.get("id").equals(at.get("bridgeId"))) current = at;
        return current;
    }

    private JsonElement currentAttempt(JsonObject bridge) {
        JsonObject at = currentAttemptOf(bridge);
        return at == null ? JsonNull.INSTANCE : at.deepCopy();
    }

    private JsonElement requestUpdate(Call c) {
        JsonObject b = bridge(c.user(), c.g()[0]);
        if (String.valueOf(str(b, "latestAvailableVersion")).equals(str(b, "version"))) throw new Fail(400, INVALID, "The bridge already runs the latest version");
        JsonObject at = new JsonObject();
        at.add("bridgeId", b.get("id"));
        at.addProperty("status", "requested");
        at.add("targetVersion", b.get("latestAvailableVersion"));
        at.addProperty("requestedAt", now());
        at.add("acknowledgedAt", JsonNull.INSTANCE);
        at.add("completedAt", JsonNull.INSTANCE);
        list("update_attempts").add(at);
        b.add("updateRequestedAt", at.get("requestedAt"));
        return JsonNull.INSTANCE;
    }

    // ---- incident hubs ----

    private JsonElement registerHubs(Call c) {
        JsonArray out = new JsonArray();
        for (JsonElement e : ids(c.json(), "alert_numeric_ids")) {
            int alertId = e.getAsInt();
            JsonObject hub = hubForAlert(alertId), agency;
            if (hub != null) agency = agency(hub.get("agencyId").getAsString());
            else {
                JsonObject alert = api.find("alerts", "id", alertId);
                JsonObject accountAgency = alert == null ? null : api.find("agencies", "id", alert.get("agency_id").getAsString());
                agency = accountAgency == null ? null : agency(accountAgency.get("uuid").getAsString());
                if (agency == null || !arr(agency, "featureFlags").contains(GSON.toJsonTree("IncidentHub"))) continue;
            }
            if (agency == null || myMember(agency, c.user()) == null) continue;
            if (hub == null) {
                hub = new JsonObject();
                hub.addProperty("id", UUID.randomUUID().toString());
                hub.addProperty("created", now());
                hub.addProperty("chatRoomId", UUID.randomUUID().toString());
                hub.add("agencyId", agency.get("accountAgencyId"));
                hub.add("lastMessageSent", hub.get("created"));
                hub.addProperty("alertNumericId", alertId);
                list("incident_hubs").add(hub);
            }
            out.add(hub.deepCopy());
        }
        return out;
    }

    /** The hub with this id, in an agency where the caller has a member. */
    private JsonObject hub(String user, String hubId) {
        JsonObject h = byId(list("incident_hubs"), hubId);
        if (h == null) throw new Fail(404, NOT_FOUND, "No incident hub " + hubId);
        JsonObject a = agency(h.get("agencyId").getAsString());
        if (a == null || myMember(a, user) == null) throw new Fail(403, FORBIDDEN, "Not a member of the hub's agency");
        return h;
    }

    private JsonObject hubByRoom(String chatRoomId) { return find("incident_hubs", "chatRoomId", chatRoomId); }

    private JsonElement messages(Call c) {
        JsonObject h = hub(c.user(), c.g()[0]);
        long start;
        try { start = Long.parseLong(c.query().getOrDefault("starting_pagination_id", "0")); }
        catch (NumberFormatException e) { throw new Fail(400, INVALID, "starting_pagination_id must be a number"); }
        JsonArray msgs = new JsonArray();
        List<JsonObject> all = messages(h.get("id").getAsString());
        for (JsonObject m : all) if (m.get("paginationId").getAsLong() >= start) msgs.add(m.deepCopy());
        JsonObject out = new JsonObject();
        out.addProperty("totalMessages", all.size());
        out.add("messages", msgs);
        return out;
    }

    private JsonElement text(Call c) {
        JsonObject h = hub(c.user(), c.g()[0]);
        String text = str(c.json(), "text");
        if (text == null || text.isBlank()) throw new Fail(400, INVALID, "text is required");
        return notice(post(h, c.user(), text, null)).deepCopy();
    }

    private JsonElement upload(Call c) {
        JsonObject h = hub(c.user(), c.g()[0]);
        String name = c.query().get("file"), type = c.contentType(), ratio = c.query().get("thumbnail_aspect_ratio");
        if (name == null || name.isBlank()) throw new Fail(400, INVALID, "file is required");
        if (type == null || !type.matches("[\\w.+-]+/[\\w.+-]+.*")) throw new Fail(415, "HTTP_API_UNSUPPORTED_MEDIA_TYPE", "Content-Type must be a MIME type");
        if (c.body().length == 0) throw new Fail(400, INVALID, "Empty upload");
        Float aspectRatio;
        try { aspectRatio = ratio == null ? null : Float.valueOf(ratio); }
        catch (NumberFormatException e) { throw new Fail(400, INVALID, "thumbnail_aspect_ratio must be a number"); }
        return notice(postMedia(h, c.user(), c.host(), name, type.split(";")[0].trim(), aspectRatio, c.body())).deepCopy();
    }

    /** Posts a file to a hub as the given user (another member sending it) and returns the message. */
    public synchronized JsonObject addMedia(String hubId, String senderUserId, String fileName, String contentType, byte[] bytes) {
        return notice(postMedia(byId(list("incident_hubs"), hubId), senderUserId, HOST, fileName, contentType, null, bytes));
    }

    private JsonObject postMedia(JsonObject h, String user, String host, String name, String type, Float aspectRatio, byte[] bytes) {
        String id = UUID.randomUUID().toString(), url = "https://" + host + "/v1/media/" + id;
        JsonObject md = new JsonObject();
        md.addProperty("fileName", name);
        md.addProperty("fileType", type);
        md.addProperty("thumbnailAspectRatio", aspectRatio);
        md.addProperty("thumbnailUrl", type.startsWith("image/") ? url + "/thumbnail" : null);
        md.addProperty("assetUrl", url);
        md.addProperty("fileSize", bytes.length);
        media.put(id, new Media(h.get("chatRoomId").getAsString(), type, bytes.clone()));
        JsonObject m = post(h, user, null, md);
        m.addProperty("id", id);
        return m;
    }

    private JsonObject post(JsonObject hub, String senderId, String text, JsonObject mediaMetadata) {
        String room = hub.get("chatRoomId").getAsString();
        JsonObject m = new JsonObject();
        m.addProperty("id", UUID.randomUUID().toString());
        m.addProperty("created", now());
        m.addProperty("chatRoomId", room);
        m.addProperty("senderId", senderId);
        m.addProperty("text", text);
        m.add("mediaMetadata", mediaMetadata == null ? JsonNull.INSTANCE : mediaMetadata);
        m.addProperty("paginationId", messages(hub.get("id").getAsString()).size() + 1);
        list("messages").add(m);
        hub.add("lastMessageSent", m.get("created"));
        return m;
    }

    /** Sends a hub message to the XMPP accounts of its agency's users. */
    private JsonObject notice(JsonObject message) {
        XmppStandIn x = xmpp;
        if (x == null) return message;
        JsonObject a = agency(hubByRoom(message.get("chatRoomId").getAsString()).get("agencyId").getAsString());
        for (JsonElement m : a.getAsJsonArray("members")) {
            String user = str(m.getAsJsonObject(), "userId");
            if (user != null) x.notify(XmppStandIn.COMMS, user, GSON.toJson(message));
        }
        return message;
    }

    private Media media(String id, boolean thumbnail) {
        Media m = media.get(id);
        if (m == null || (thumbnail && !m.contentType().startsWith("image/"))) throw new Fail(404, NOT_FOUND, "No media " + id);
        return m;
    }

    // ---- helpers ----

    private static JsonObject myMember(JsonObject agency, String user) {
        for (JsonElement m : agency.getAsJsonArray("members")) if (user != null && user.equals(str(m.getAsJsonObject(), "userId"))) return m.getAsJsonObject();
        return null;
    }

    private static boolean canJoin(JsonObject member, String channelId) {
        if (!member.get("canJoinChannels").getAsBoolean()) return false;
        for (JsonElement r : arr(member, "channelRoles")) if (channelId.equals(str(r.getAsJsonObject(), "channelId"))) return true;
        return false;
    }

    private boolean muted(String channelId, String memberId) {
        for (JsonObject m : all("muted")) if (channelId.equals(str(m, "channelId")) && memberId.equals(str(m, "memberId"))) return true;
        return false;
    }

    private boolean adminOfConfig(String user, String configId) {
        for (JsonObject a : all("agencies")) {
            JsonObject me = myMember(a, user);
            if (me != null && me.get("admin").getAsBoolean() && byId(arr(a, "radioBridgeConfigurations"), configId) != null) return true;
        }
        return false;
    }

    private static JsonObject channel(JsonObject agency, String channelId) {
        JsonObject ch = byId(agency.getAsJsonArray("channels"), channelId);
        if (ch == null) throw new Fail(404, NOT_FOUND, "No channel " + channelId + " in this agency");
        return ch;
    }

    /** The array field of a request body, required. */
    private static JsonArray ids(JsonObject body, String field) {
        JsonElement e = body.get(field);
        if (e == null || !e.isJsonArray()) throw new Fail(400, INVALID, field + " must be a list");
        return e.getAsJsonArray();
    }

    /** Adds value to the array if absent, or removes it. */
    private static void setIn(JsonArray a, JsonElement value, boolean present) {
        if (!present) a.remove(value);
        else if (!a.contains(value)) a.add(value);
    }

    private JsonObject find(String kind, String field, String value) {
        for (JsonObject o : all(kind)) if (value.equals(str(o, field))) return o;
        return null;
    }

    private static JsonObject byId(JsonArray a, String id) {
        if (a != null) for (JsonElement e : a) if (id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        return null;
    }

    private static JsonArray arr(JsonObject o, String f) {
        if (!o.has(f) || !o.get(f).isJsonArray()) o.add(f, new JsonArray());
        return o.getAsJsonArray(f);
    }

    private static String str(JsonObject o, String f) { return o.has(f) && !o.get(f).isJsonNull() ? o.get(f).getAsString() : null; }

    private JsonArray list(String kind) {
        if (!state.has(kind)) state.add(kind, new JsonArray());
        return state.getAsJsonArray(kind);
    }

    private static String now() { return Instant.now().truncatedTo(ChronoUnit.MILLIS).toString(); }

    private String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(xmppKey, "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
