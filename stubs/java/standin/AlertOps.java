// Stands in for the alert operations of the app's HTTP API (android_api.php): responses, read marks, alert reports,
// external data, sending alerts and one agency's data, answered from ApiStandIn's state. A response recorded is posted
// to the agency's chat room (response:<device>:<action>:<alert>:<agency>:<response id>), the form XmppSingleton reads.
package standin;

import static standin.ApiStandIn.arr;
import static standin.ApiStandIn.err;
import static standin.ApiStandIn.now;
import static standin.ApiStandIn.ok;
import static standin.ApiStandIn.parseLong;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Alerts keep "responses" ({id, device_id, action, timestamp}), "reads" ({device_id, timestamp}) and optionally
 * "building_data" ({source, created (ms), buildings}, what get_alert_external_data answers). Operations on an alert or agency
 * need the device to be a member of its agency (error 5), an unknown alert is error 2.
 */
public final class AlertOps {
    private AlertOps() {}

    public static void install(ApiStandIn api) {
        api.op("get_responses_by_alert_id", onAlert(api, (r, d, a) -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : arr(a, "responses")) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.add("alert_id", a.get("id"));
                out.add(o);
            }
            return ok(out);
        }));
        api.op("response_action", onAlert(api, (r, d, a) -> {
            String action = r.get("action");
            if (action == null || action.isEmpty()) return err(3, "No response action");
            JsonArray responses = arr(a, "responses");
            long id = 0;
            for (JsonObject al : api.all("alerts")) for (JsonElement e : arr(al, "responses")) id = Math.max(id, e.getAsJsonObject().get("id").getAsLong());
            JsonObject resp = new JsonObject();
            resp.addProperty("id", id + 1);
            resp.add("device_id", d.get("id"));
            resp.addProperty("action", action);
            resp.addProperty("timestamp", now());
            responses.add(resp);
            a.add("responses", responses);
            XmppStandIn x = api.xmpp;
            if (x != null) for (String chat : XmppStandIn.CHAT) x.post(XmppStandIn.room(a.get("agency_id").getAsInt(), chat),
                    "response:" + d.get("id") + ":" + action + ":" + a.get("id") + ":" + a.get("agency_id") + ":" + (id + 1));
            return ok(new JsonPrimitive("Response recorded"));
        }));
        api.op("mark_messages_read_for_alert", onAlert(api, (r, d, a) -> {
            JsonArray reads = arr(a, "reads");
            for (JsonElement e : reads) if (e.getAsJsonObject().get("device_id").equals(d.get("id"))) return ok(new JsonPrimitive("Already read"));
            JsonObject read = new JsonObject();
            read.add("device_id", d.get("id"));
            read.addProperty("timestamp", now());
            reads.add(read);
            a.add("reads", reads);
            return ok(new JsonPrimitive("Marked read"));
        }));
        api.op("alert_report", onAlert(api, (r, d, a) -> {
            List<JsonObject> events = new ArrayList<>();
            for (JsonElement e : arr(a, "reads")) events.add(event(e.getAsJsonObject(), "read", ""));
            for (JsonElement e : arr(a, "responses")) events.add(event(e.getAsJsonObject(), "response", e.getAsJsonObject().get("action").getAsString()));
            events.sort(Comparator.comparingLong(o -> o.get("stamp").getAsLong()));
            JsonArray out = new JsonArray();
            events.forEach(out::add);
            JsonObject report = new JsonObject();
            report.add("alert_id", a.get("id"));
            report.add("events", out);
            return ok(report);
        }));
        api.op("get_alert_external_data", onAlert(api, (r, d, a) ->
                ok(a.has("building_data") ? a.get("building_data").deepCopy() : JsonNull.INSTANCE)));
        api.op("send_alert", api.withDevice((r, d) -> {
            int agencyId = (int) parseLong(r.get("agency_id"), 0);
            JsonObject agency = api.find("agencies", "id", agencyId);
            if (agency == null || api.member(d, agencyId) == null) return err(5, "Not a member of this agency");
            if (!arr(agency, "capabilities").contains(new JsonPrimitive("create_alert"))) return err(5, "This agency does not allow creating alerts");
            if (r.get("description") == null || r.get("description").isBlank()) return err(3, "No description");
            long id = parseLong(r.get("alert_id"), 0);
            JsonObject alert = id > 0 ? api.find("alerts", "id", id) : null;
            if (alert == null) {
                id = 0;
                for (JsonObject a : api.all("alerts")) id = Math.max(id, a.get("id").getAsLong());
                alert = api.add("alerts", "{}");
                alert.addProperty("id", ++id);
                alert.add("responses", new JsonArray());
            } else if (alert.get("agency_id").getAsInt() != agencyId) {
                return err(5, "Not an alert of this agency");
            }
            alert.addProperty("agency_id", agencyId);
            alert.addProperty("timestamp", now());
            for (String f : new String[]{"description", "details", "place", "address", "city", "state", "unit", "cad_code",
                    "priority", "cross_street", "map_code", "alert_type"}) {
                if (r.get(f) != null) alert.addProperty(f, r.get(f));
            }
            alert.addProperty("lat", Double.parseDouble(r.get("lat")));
            alert.addProperty("lon", Double.parseDouble(r.get("lon")));
            JsonArray pgs = new JsonArray();
            for (String pg : String.valueOf(r.get("pagegroups")).split(",")) if (!pg.isBlank()) pgs.add(Integer.parseInt(pg.trim()));
            alert.add("pagegroup_ids", pgs);
            alert.addProperty("non_emergency", 0);
            return ok(new JsonPrimitive(id));
        }));
        api.op("get_agency_data_by_id", api.withDevice((r, d) -> {
            for (JsonElement e : api.volatileData(d, 0).getAsJsonArray("agencies")) {
                if (e.getAsJsonObject().get("agency_id").getAsString().equals(r.get("agency_id"))) return ok(e);
            }
            return err(5, "Not a member of this agency");
        }));
    }

    private interface AlertOp { JsonObject apply(ApiStandIn.Request r, JsonObject device, JsonObject alert); }

    private static java.util.function.Function<ApiStandIn.Request, JsonObject> onAlert(ApiStandIn api, AlertOp op) {
        return api.withDevice((r, d) -> {
            JsonObject a = api.find("alerts", "id", parseLong(r.get("alert_id"), 0));
            if (a == null) return err(2, "No such alert");
            if (api.member(d, a.get("agency_id").getAsInt()) == null) return err(5, "Not a member of this agency");
            return op.apply(r, d, a);
        });
    }

    private static JsonObject event(JsonObject from, String type, String action) {
        JsonObject e = new JsonObject(), device = new JsonObject();
        device.add("id", from.get("device_id"));
        e.add("stamp", from.get("timestamp"));
        e.addProperty("type", type);
        e.addProperty("action_type", action);
        e.add("device", device);
        return e;
    }
}
