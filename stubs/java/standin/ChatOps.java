// Stands in for the agency chat operations of the app's HTTP API (android_api.php): chat history per room
// (get_chat_history) and per agency (get_chatrooms_history), sending and deleting messages (send_chat_message,
// delete_chat_message) and a device's favourite rooms (add_chat_favorite, remove_chat_favorite), answered from
// ApiStandIn's state: "chat" (id, agency_id, subcollection "groupchat" or "pagegroup<id>", device_id, stamp, message)
// and "chat_favorites" (device_id, subtype, subtype_id). The live messages themselves go through the XMPP rooms.
package standin;

import static standin.ApiStandIn.err;
import static standin.ApiStandIn.ok;
import static standin.ApiStandIn.parseLong;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ChatOps {
    private ChatOps() { }

    public static void install(ApiStandIn api) {
        // The newest `limit` messages of each room of the agency, older than `timestamp` (seconds) when given.
        api.op("get_chatrooms_history", api.withDevice((r, d) -> {
            int agencyId = (int) parseLong(r.get("agency_id"), 0);
            if (api.member(d, agencyId) == null) return err(5, "Not a member of this agency");
            long limit = parseLong(r.get("limit"), 100), before = parseLong(r.get("timestamp"), Long.MAX_VALUE);
            Map<String, JsonArray> rooms = new LinkedHashMap<>();
            for (JsonObject c : newestFirst(api, agencyId, null)) {
                JsonArray room = rooms.computeIfAbsent(c.get("subcollection").getAsString(), k -> new JsonArray());
                if (c.get("stamp").getAsLong() < before && room.size() < limit) room.add(out(c));
            }
            JsonArray out = new JsonArray();
            rooms.forEach((sub, msgs) -> { JsonObject o = new JsonObject(); o.addProperty("subcollection", sub); o.add("messages", msgs); out.add(o); });
            JsonObject msg = new JsonObject();
            msg.add("messages", out);
            return ok(msg);
        }));
        // One room's newest `limit` messages, older than the message `id` or else than `timestamp` (seconds) when given.
        api.op("get_chat_history", api.withDevice((r, d) -> {
            int agencyId = (int) parseLong(r.get("agency_id"), 0);
            String room = room(api, d, agencyId, r.get("subtype"), r.get("subtype_id"));
            if (room == null) return err(5, "No such chat room for this device");
            List<JsonObject> chat = newestFirst(api, agencyId, room);
            int from = 0;
            if (r.get("id") != null) {
                while (from < chat.size() && !chat.get(from).get("id").getAsString().equals(r.get("id"))) from++;
                if (from == chat.size()) return err(2, "No such message");
                from++;
            } else {
                long before = parseLong(r.get("timestamp"), Long.MAX_VALUE);
                while (from < chat.size() && chat.get(from).get("stamp").getAsLong() >= before) from++;
            }
            JsonArray msgs = new JsonArray();
            for (int i = from; i < chat.size() && msgs.size() < parseLong(r.get("limit"), 100); i++) msgs.add(out(chat.get(i)));
            JsonObject msg = new JsonObject();
            msg.add("messages", msgs);
            return ok(msg);
        }));
        // Keeps the message and answers its new id.
        api.op("send_chat_message", api.withDevice((r, d) -> {
            int agencyId = (int) parseLong(r.get("agency_id"), 0);
            String room = room(api, d, agencyId, r.get("subtype"), r.get("subtype_id"));
            if (room == null) return err(5, "No such chat room for this device");
            if (r.get("message") == null || r.get("message").isBlank()) return err(3, "Empty message");
            JsonObject pg = pagegroup(api, agencyId, r.get("subtype_id"));
            JsonObject m = api.member(d, agencyId);
            if (pg != null && pg.has("locked") && pg.get("locked").getAsInt() > 0 && !ApiStandIn.arr(m, "pagegroups").contains(pg.get("id")))
                return err(5, "Only members may write in this locked group");
            JsonObject c = new JsonObject();
            c.addProperty("id", UUID.randomUUID().toString());
            c.addProperty("agency_id", agencyId);
            c.addProperty("subcollection", room);
            c.add("device_id", d.get("id"));
            c.addProperty("stamp", System.currentTimeMillis() / 1000);
            c.addProperty("message", r.get("message"));
            api.add("chat", c.toString());
            return ok(c.get("id"));
        }));
        // The author may delete a message; other members only where the agency has the edit_chat capability.
        api.op("delete_chat_message", api.withDevice((r, d) -> {
            int agencyId = (int) parseLong(r.get("agency_id"), 0);
            String room = room(api, d, agencyId, r.get("subtype"), r.get("subtype_id"));
            JsonObject c = api.find("chat", "id", r.get("message_id"));
            if (room == null || c == null || c.get("agency_id").getAsInt() != agencyId || !c.get("subcollection").getAsString().equals(room))
                return err(2, "No such message");
            JsonObject agency = api.find("agencies", "id", agencyId);
            if (c.get("device_id").getAsInt() != d.get("id").getAsInt() && !ApiStandIn.arr(agency, "capabilities").contains(new JsonPrimitive("edit_chat")))
                return err(5, "Not allowed to delete this message");
            api.remove("chat", c);
            return ok(new JsonPrimitive("Message deleted"));
        }));
        api.op("add_chat_favorite", api.withDevice((r, d) -> {
            if (favoriteRoom(api, d, r) == null) return err(3, "No such chat room");
            if (favorite(api, d, r) == null) {
                JsonObject f = new JsonObject();
                f.add("device_id", d.get("id"));
                f.addProperty("subtype", r.get("subtype"));
                f.addProperty("subtype_id", r.get("subtype_id"));
                api.add("chat_favorites", f.toString());
            }
            return ok(new JsonPrimitive("Favorite added"));
        }));
        api.op("remove_chat_favorite", api.withDevice((r, d) -> {
            if (favoriteRoom(api, d, r) == null) return err(3, "No such chat room");
            JsonObject f = favorite(api, d, r);
            if (f != null) api.remove("chat_favorites", f);
            return ok(new JsonPrimitive("Favorite removed"));
        }));
    }

    /** The subcollection of a room the device may use: the agency room ("groupchat") or a pagegroup room with chat on. */
    private static String room(ApiStandIn api, JsonObject d, int agencyId, String subtype, String subtypeId) {
        if (api.member(d, agencyId) == null) return null;
        if (subtype == null || subtype.equals("agency")) return "groupchat";
        JsonObject pg = pagegroup(api, agencyId, subtypeId);
        if (!subtype.equals("pagegroup") || pg == null || (pg.has("chat_disabled") && pg.get("chat_disabled").getAsInt() > 0)) return null;
        return "pagegroup" + subtypeId;
    }

    private static JsonObject pagegroup(ApiStandIn api, int agencyId, String id) {
        JsonObject agency = api.find("agencies", "id", agencyId);
        for (JsonElement p : ApiStandIn.arr(agency, "pagegroups"))
            if (p.getAsJsonObject().get("id").getAsString().equals(id)) return p.getAsJsonObject();
        return null;
    }

    /** The room a favourite names (favourites carry no agency: the pagegroup is looked up in the device's agencies). */
    private static String favoriteRoom(ApiStandIn api, JsonObject d, ApiStandIn.Request r) {
        for (JsonObject a : api.all("agencies")) {
            String room = room(api, d, a.get("id").getAsInt(), r.get("subtype"), r.get("subtype_id"));
            if (room != null && !room.equals("groupchat")) return room;
        }
        return null;
    }

    private static JsonObject favorite(ApiStandIn api, JsonObject d, ApiStandIn.Request r) {
        for (JsonObject f : api.all("chat_favorites"))
            if (f.get("device_id").equals(d.get("id")) && f.get("subtype").getAsString().equals(r.get("subtype"))
                    && f.get("subtype_id").getAsString().equals(r.get("subtype_id"))) return f;
        return null;
    }

    /** The agency's messages (of one room when room is given), newest first. */
    private static List<JsonObject> newestFirst(ApiStandIn api, int agencyId, String room) {
        List<JsonObject> chat = new ArrayList<>();
        for (JsonObject c : api.all("chat")) // later ones first among those of one second
            if (c.get("agency_id").getAsInt() == agencyId && (room == null || c.get("subcollection").getAsString().equals(room))) chat.add(0, c);
        chat.sort((x, y) -> Long.compare(y.get("stamp").getAsLong(), x.get("stamp").getAsLong()));
        return chat;
    }

    private static JsonObject out(JsonObject c) {
        JsonObject o = new JsonObject();
        o.add("id", c.get("id"));
        o.add("deviceId", c.get("device_id"));
        o.add("stamp", c.get("stamp"));
        o.add("message", c.get("message"));
        return o;
    }
}
