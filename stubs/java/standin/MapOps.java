// Stands in for the map operations of the app's HTTP API (android_api.php): location markers (get_locations,
// get_active_map_location_types_per_agency) and position reports (report_position), answered from ApiStandIn's state:
// "locations" (id, agency_id, name, description, lat, lon, icon_color, icon_filename, resources, expiration) and
// "positions" (what devices reported; the device record keeps its last position).
package standin;

import static standin.ApiStandIn.err;
import static standin.ApiStandIn.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class MapOps {
    private MapOps() { }

    public static void install(ApiStandIn api) {
        api.op("report_position", withDevice(api, (r, d) -> {
            double lat = Double.parseDouble(r.get("lat")), lon = Double.parseDouble(r.get("lon"));
            long now = System.currentTimeMillis() / 1000;
            d.addProperty("lat", lat);
            d.addProperty("lon", lon);
            d.addProperty("position_stamp", now);
            d.addProperty("position_expiration", now + 3600);
            JsonObject p = new JsonObject();
            p.add("device_id", d.get("id"));
            p.addProperty("lat", lat);
            p.addProperty("lon", lon);
            p.addProperty("acc", Double.parseDouble(r.get("acc")));
            p.addProperty("position_type", r.get("position_type"));
            p.addProperty("stamp", now);
            api.add("positions", p.toString());
            return ok(new JsonPrimitive("Position reported"));
        }));
        // Within the box (north/south/east/west) when given, else the max_locations closest within radius metres of the centre.
        api.op("get_locations", withDevice(api, (r, d) -> {
            double n = num(r.get("north")), s = num(r.get("south")), e = num(r.get("east")), w = num(r.get("west"));
            double lat = num(r.get("center_lat")), lon = num(r.get("center_lon")), radius = num(r.get("radius"));
            boolean box = n > -1000 && s > -1000 && e > -1000 && w > -1000;
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject l : visible(api, d)) {
                double la = l.get("lat").getAsDouble(), lo = l.get("lon").getAsDouble();
                boolean inLon = w <= e ? lo >= w && lo <= e : lo >= w || lo <= e; // a box across the 180th meridian has west > east
                if (box ? la <= n && la >= s && inLon : metres(lat, lon, la, lo) <= radius) found.add(l);
            }
            if (!box) found.sort(Comparator.comparingDouble(l -> metres(lat, lon, l.get("lat").getAsDouble(), l.get("lon").getAsDouble())));
            int max = (int) num(r.get("max_locations"));
            JsonArray out = new JsonArray();
            for (JsonObject l : found) if (max <= 0 || out.size() < max) out.add(l.deepCopy());
            JsonObject msg = new JsonObject();
            msg.add("locations", out);
            return ok(msg);
        }));
        // The icon files the device's agencies' locations use, per agency.
        api.op("get_active_map_location_types_per_agency", withDevice(api, (r, d) -> {
            JsonObject msg = new JsonObject();
            for (JsonObject l : visible(api, d)) {
                String agency = l.get("agency_id").getAsString();
                if (!msg.has(agency)) {
                    JsonObject a = new JsonObject();
                    a.add("location_types", new JsonArray());
                    a.add("related_agency_ids", new JsonArray());
                    msg.add(agency, a);
                }
                JsonArray types = msg.getAsJsonObject(agency).getAsJsonArray("location_types");
                JsonObject type = new JsonObject();
                type.add("filename", l.get("icon_filename"));
                if (!types.contains(type)) types.add(type);
            }
            return ok(msg);
        }));
    }

    /** The unexpired locations of the agencies the device is a member of. */
    private static List<JsonObject> visible(ApiStandIn api, JsonObject d) {
        List<JsonObject> out = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000;
        for (JsonObject l : api.all("locations")) {
            boolean member = false;
            for (JsonObject m : api.all("members"))
                member |= m.has("device_id") && m.get("device_id").getAsInt() == d.get("id").getAsInt() && m.get("agency_id").getAsInt() == l.get("agency_id").getAsInt();
            long expires = l.has("expiration") ? l.get("expiration").getAsLong() : 0;
            if (member && (expires <= 0 || expires > now)) out.add(l);
        }
        return out;
    }

    private static Function<ApiStandIn.Request, JsonObject> withDevice(ApiStandIn api, BiFunction<ApiStandIn.Request, JsonObject, JsonObject> op) {
        return r -> {
            JsonObject d = api.find("devices", "id", r.get("device_id"));
            if (d == null || !d.get("key").getAsString().equals(r.get("device_key"))) return err(11, "Device Not Found");
            return op.apply(r, d);
        };
    }

    private static double num(String s) {
        try { return s == null ? Double.NaN : Double.parseDouble(s); } catch (NumberFormatException e) { return Double.NaN; }
    }

    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
