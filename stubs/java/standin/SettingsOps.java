// Stands in for the settings, account and personnel operations of the app's HTTP API (android_api.php): duty shifts,
// membership, pagegroup and device options, unit profile, unregister/logout, duty status and assignments. Added to
// ApiStandIn by install(); answers from the state ApiStandIn keeps (members, devices, agencies, push_tokens).
package standin;

import static standin.ApiStandIn.err;
import static standin.ApiStandIn.has;
import static standin.ApiStandIn.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

/**
 * Kept in the records: member "shift", "options" (membership option → true/false/null), "pagegroup_options"
 * (pagegroup id → {option → 0/1}), "pagegroups", "assignment_id", "assignment_override"; device "options"
 * (device option → boolean), "unit", "registration_id"; agency "assignments" and "capabilities".
 */
final class SettingsOps {
    private static final Set<String> SHIFTS = Set.of("on", "off", "off_available", "auto");
    private static final Set<String> MEMBERSHIP_OPTIONS = Set.of("continuous_repage", "continuous_repage_for_agencywide_alerts",
            "override_silent_enabled", "chat_enabled");
    private static final Set<String> DEVICE_OPTIONS = Set.of("continuous_repage_v2", "override_silent_v2");
    private static final String UNASSIGNED = "0000000000000000";

    private SettingsOps() { }

    static void install(ApiStandIn api) {
        api.op("set_shift", member(api, (r, d, m) -> {
            if (!SHIFTS.contains(r.get("shift"))) return err(3, "Invalid shift");
            JsonObject a = api.find("agencies", "id", r.get("agency_id"));
            if (a.has("lock_shift") && a.get("lock_shift").getAsInt() == 1) return err(5, "Shift is locked for this agency");
            m.addProperty("shift", r.get("shift"));
            return ok(new JsonPrimitive("Shift set"));
        }));
        api.op("get_membership_options", api.withDevice((r, d) -> {
            JsonArray out = new JsonArray();
            for (JsonObject m : membersOf(api, d)) {
                JsonObject kept = obj(m, "options"), o = new JsonObject();
                JsonArray options = new JsonArray();
                for (String name : List.of("continuous_repage", "continuous_repage_for_agencywide_alerts", "override_silent_enabled")) {
                    JsonElement v = kept.get(name);
                    boolean isNull = v == null || v.isJsonNull();
                    JsonObject opt = new JsonObject();
                    opt.addProperty("name", name);
                    opt.add("setting", isNull ? JsonNull.INSTANCE : v);
                    opt.addProperty("is_null", isNull);
                    options.add(opt);
                }
                o.add("agency_id", m.get("agency_id"));
                o.add("options", options);
                out.add(o);
            }
            return ok(out);
        }));
        api.op("change_membership_option", member(api, (r, d, m) -> {
            if (!MEMBERSHIP_OPTIONS.contains(r.get("option"))) return err(3, "Unknown option");
            String s = r.get("setting");
            if (!"true".equals(s) && !"false".equals(s) && !"null".equals(s)) return err(3, "Invalid setting");
            obj(m, "options").add(r.get("option"), "null".equals(s) ? JsonNull.INSTANCE : new JsonPrimitive(Boolean.parseBoolean(s)));
            return ok(new JsonPrimitive("Option changed"));
        }));
        api.op("get_membership_pagegroups_options", api.withDevice((r, d) -> {
            JsonArray out = new JsonArray();
            for (JsonObject m : membersOf(api, d)) for (JsonElement pg : arr(m, "pagegroups")) {
                JsonObject o = new JsonObject();
                JsonElement v = obj(obj(m, "pagegroup_options"), pg.getAsString()).get("continuous_repage");
                o.addProperty("pagegroup_id", pg.getAsInt());
                o.addProperty("continuous_repage", v == null ? 0 : v.getAsInt());
                out.add(o);
            }
            return ok(out);
        }));
        api.op("set_membership_pagegroups_option", member(api, (r, d, m) -> {
            if (!"continuous_repage".equals(r.get("option"))) return err(3, "Unknown option");
            if (!has(arr(m, "pagegroups"), r.get("pagegroup_id"))) return err(5, "Not a member of this pagegroup");
            if (!"0".equals(r.get("value")) && !"1".equals(r.get("value"))) return err(3, "Invalid value");
            obj(obj(m, "pagegroup_options"), r.get("pagegroup_id")).addProperty(r.get("option"), Integer.parseInt(r.get("value")));
            return ok(new JsonPrimitive("Option changed"));
        }));
        api.op("set_pagegroup", member(api, (r, d, m) -> {
            JsonObject pg = null;
            for (JsonElement e : arr(api.find("agencies", "id", r.get("agency_id")), "pagegroups"))
                if (e.getAsJsonObject().get("id").getAsString().equals(r.get("pagegroup_id"))) pg = e.getAsJsonObject();
            if (pg == null) return err(2, "No such pagegroup");
            if (pg.has("locked") && pg.get("locked").getAsInt() == 1) return err(5, "This pagegroup is locked");
            JsonArray mine = arr(m, "pagegroups");
            boolean join = "1".equals(r.get("member"));
            if (join && !has(mine, r.get("pagegroup_id"))) mine.add(pg.get("id"));
            if (!join) for (int i = mine.size() - 1; i >= 0; i--) if (mine.get(i).getAsString().equals(r.get("pagegroup_id"))) mine.remove(i);
            m.add("pagegroups", mine);
            return ok(new JsonPrimitive("Pagegroup changed"));
        }));
        api.op("get_device_options", api.withDevice((r, d) -> {
            JsonObject out = new JsonObject(), kept = obj(d, "options");
            for (String name : DEVICE_OPTIONS) out.addProperty(name, kept.has(name) && kept.get(name).getAsBoolean());
            return ok(out);
        }));
        api.op("set_device_option", api.withDevice((r, d) -> {
            if (!DEVICE_OPTIONS.contains(r.get("option"))) return err(3, "Unknown option");
            obj(d, "options").addProperty(r.get("option"), Boolean.parseBoolean(r.get("enabled")));
            return ok(new JsonPrimitive("Option changed"));
        }));
        api.op("set_unit_profile", api.withDevice((r, d) -> {
            if (!d.has("unit")) return err(5, "This device is not a unit");
            JsonObject unit = d.getAsJsonObject("unit");
            if (r.get("service_status") != null) unit.addProperty("service_status", r.get("service_status"));
            if (r.get("life_support_level") != null) unit.addProperty("life_support_level", r.get("life_support_level"));
            return ok(new JsonPrimitive("Unit profile set"));
        }));
        api.op("unregister", api.withDevice((r, d) -> {
            d.add("registration_id", JsonNull.INSTANCE);
            return ok(new JsonPrimitive("Unregistered"));
        }));
        api.op("logout_activealert", r -> {
            if (api.find("users", "uuid", r.get("uuid")) == null) return err(2, "No such user");
            api.all("push_tokens").stream()
                    .filter(t -> t.get("user_uuid").getAsString().equals(r.get("uuid")) && t.get("hardware_id").getAsString().equals(String.valueOf(r.get("hardware_id"))))
                    .forEach(t -> t.addProperty("logged_out", true));
            return ok(new JsonPrimitive("Logged out"));
        });
        api.op("get_duty_status_for_devices", api.withDevice((r, d) -> {
            JsonObject out = new JsonObject();
            for (JsonObject mine : membersOf(api, d)) {
                JsonArray devices = new JsonArray();
                for (JsonObject m : api.all("members")) {
                    if (!m.has("device_id") || m.get("agency_id").getAsInt() != mine.get("agency_id").getAsInt()) continue;
                    JsonObject o = new JsonObject();
                    o.add("device_id", m.get("device_id"));
                    o.addProperty("on_duty", m.has("shift") && m.get("shift").getAsString().equals("on"));
                    devices.add(o);
                }
                out.add(mine.get("agency_id").getAsString(), devices);
            }
            return ok(out);
        }));
        api.op("override_assignments", member(api, (r, d, m) -> {
            JsonObject a = api.find("agencies", "id", r.get("agency_id"));
            if (!has(arr(a, "capabilities"), "override_assignments")) return err(5, "Not allowed to override assignments");
            String id = r.get("assignment_id"), title = r.get("title");
            if (id == null) {
                if (title == null || title.isBlank()) return err(3, "An assignment needs a title");
                JsonObject created = new JsonObject();
                id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                created.addProperty("id", id);
                created.addProperty("title", title.trim());
                created.addProperty("description", "");
                JsonArray list = arr(a, "assignments");
                list.add(created);
                a.add("assignments", list);
            } else if (!id.equals(UNASSIGNED) && assignment(a, id) == null) return err(2, "No such assignment");
            for (String deviceId : String.valueOf(r.get("device_ids")).split(",")) {
                JsonObject target = null;
                for (JsonObject x : api.all("members"))
                    if (x.has("device_id") && x.get("device_id").getAsString().equals(deviceId.trim()) && x.get("agency_id").equals(a.get("id"))) target = x;
                if (target == null) return err(3, "Device " + deviceId + " is not in this agency");
                target.addProperty("assignment_id", id);
                target.addProperty("assignment_override", !id.equals(UNASSIGNED));
            }
            return ok(new JsonPrimitive(id));
        }));
        api.op("call_get_assignment", member(api, (r, d, m) -> {
            JsonObject found = assignment(api.find("agencies", "id", r.get("agency_id")), r.get("assignment_id"));
            return found == null ? err(2, "No such assignment") : ok(found.deepCopy());
        }));
        api.op("set_assignment", member(api, (r, d, m) -> {
            String id = r.get("assignment_id");
            boolean automatic = "0".equals(id);
            if (!automatic && assignment(api.find("agencies", "id", r.get("agency_id")), id) == null) return err(2, "No such assignment");
            m.addProperty("assignment_id", automatic ? UNASSIGNED : id);
            m.addProperty("assignment_override", !automatic);
            return ok(new JsonPrimitive("Assignment set"));
        }));
    }

    private interface MemberOp { JsonObject apply(ApiStandIn.Request r, JsonObject device, JsonObject member); }

    /** The request's device and its membership in the request's agency_id. */
    private static Function<ApiStandIn.Request, JsonObject> member(ApiStandIn api, MemberOp op) {
        return api.withDevice((r, d) -> {
            for (JsonObject m : membersOf(api, d)) if (m.get("agency_id").getAsString().equals(r.get("agency_id"))) return op.apply(r, d, m);
            return err(5, "Not a member of this agency");
        });
    }

    private static List<JsonObject> membersOf(ApiStandIn api, JsonObject d) {
        return api.all("members").stream().filter(m -> m.has("device_id") && m.get("device_id").equals(d.get("id"))).toList();
    }

    private static JsonObject assignment(JsonObject agency, String id) {
        for (JsonElement e : arr(agency, "assignments")) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** The object under a field, created empty when missing. */
    private static JsonObject obj(JsonObject o, String f) {
        if (!o.has(f) || !o.get(f).isJsonObject()) o.add(f, new JsonObject());
        return o.getAsJsonObject(f);
    }

    private static JsonArray arr(JsonObject o, String f) { return o != null && o.has(f) && o.get(f).isJsonArray() ? o.getAsJsonArray(f) : new JsonArray(); }
}
