// Stands in for the map operations of the app's HTTP API (android_api.php): location markers (get_locations,
// get_active_map_location_types_per_agency, save_location, delete_location), their resources (save_resource, a multipart
// upload; get_resource, the file), directions (get_directions) and position reports (report_position), answered from
// ApiStandIn's state: "locations" (id, agency_id, name, description, lat, lon, icon_color, icon_filename, expiration,
// deleted), "location_types" (id, filename: the icons save_location's icon_id names), "resources" (id, location_id,
// extension, size, title, details, data in base64) and "positions" (what devices reported; the device record keeps its
// last position). Editing needs the agency's edit_locations capability. Directions are the straight way from origin to
// destination, in the shape of the directions answer the app parses, naming the alert at the destination if any.
package standin;

import static standin.ApiStandIn.err;
import static standin.ApiStandIn.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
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
            for (JsonObject l : found) if (max <= 0 || out.size() < max) out.add(out(api, l));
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
        // Creates (location_id 0) or changes a location of an agency the device may edit locations of.
        api.op("save_location", withDevice(api, (r, d) -> {
            int agency = (int) num(r.get("agency_id"));
            JsonObject type = api.find("location_types", "id", r.get("icon_id"));
            JsonObject l = num(r.get("location_id")) > 0 ? editable(api, d, r.get("location_id")) : null;
            if (!canEdit(api, d, agency) || (l != null && l.get("agency_id").getAsInt() != agency)) return err(5, "Not allowed to edit this agency's locations");
            if (type == null) return err(3, "Unknown location type");
            if (num(r.get("location_id")) > 0 && l == null) return err(2, "Location not found");
            if (l == null) l = api.add("locations", "{id: " + nextId(api, "locations") + "}");
            l.addProperty("agency_id", agency);
            l.addProperty("name", r.get("name"));
            l.addProperty("description", r.get("description"));
            l.addProperty("lat", num(r.get("lat")));
            l.addProperty("lon", num(r.get("lon")));
            l.addProperty("icon_color", r.get("icon_color"));
            l.add("icon_filename", type.get("filename"));
            l.addProperty("expiration", (long) num(r.get("expiration_timestamp")));
            return ok(out(api, l));
        }));
        api.op("delete_location", withDevice(api, (r, d) -> {
            JsonObject l = editable(api, d, r.get("location_id"));
            if (l == null) return err(5, "Not allowed to delete this location");
            l.addProperty("deleted", true);
            return ok(new JsonPrimitive("Location deleted"));
        }));
        // A file (multipart part "file") added to a location the device may edit.
        api.op("save_resource", withDevice(api, (r, d) -> {
            JsonObject l = editable(api, d, r.get("location_id"));
            if (l == null) return err(5, "Not allowed to add resources to this location");
            if (r.get("file") == null || r.get("filename") == null) return err(3, "No file");
            byte[] data = r.get("file").getBytes(StandardCharsets.ISO_8859_1);
            String name = r.get("filename");
            JsonObject res = api.add("resources", "{id: " + nextId(api, "resources") + "}");
            res.add("location_id", l.get("id"));
            res.addProperty("extension", name.substring(name.lastIndexOf('.') + 1).toLowerCase());
            res.addProperty("size", data.length);
            res.addProperty("title", r.get("title"));
            res.addProperty("details", r.get("details") == null ? "" : r.get("details"));
            res.addProperty("data", Base64.getEncoder().encodeToString(data));
            return ok(resource(res));
        }));
        // The file itself, for a resource of a location the device sees.
        api.op("get_resource", withDevice(api, (r, d) -> {
            JsonObject res = api.find("resources", "id", r.get("resource_id"));
            if (res == null || visible(api, d).stream().noneMatch(l -> l.get("id").equals(res.get("location_id")))) return err(2, "Resource not found");
            String type = URLConnection.guessContentTypeFromName("file." + res.get("extension").getAsString());
            return new ApiStandIn.FileReply(type == null ? "application/octet-stream" : type, Base64.getDecoder().decode(res.get("data").getAsString()));
        }));
        api.op("get_directions", withDevice(api, (r, d) -> {
            double la1 = num(r.get("origin_lat")), lo1 = num(r.get("origin_lon")), la2 = num(r.get("destination_lat")), lo2 = num(r.get("destination_lon"));
            if (Double.isNaN(la1 + lo1 + la2 + lo2)) return err(3, "Origin and destination needed");
            double p1 = Math.toRadians(la1), p2 = Math.toRadians(la2), dl = Math.toRadians(lo2 - lo1);
            double bearing = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(p2), Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl)));
            String heading = new String[]{"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"}[(int) Math.round((bearing + 360) / 45) % 8];
            String place = la2 + ", " + lo2;
            for (JsonObject a : api.all("alerts"))
                if (a.has("address") && metres(la2, lo2, a.get("lat").getAsDouble(), a.get("lon").getAsDouble()) < 50) place = a.get("address").getAsString();
            JsonObject distance = distance(metres(la1, lo1, la2, lo2));
            JsonObject step = new JsonObject();
            step.addProperty("html_instructions", "Head <b>" + heading + "</b> to <b>" + place + "</b>");
            step.add("distance", distance);
            JsonObject leg = new JsonObject();
            leg.add("steps", new JsonArray());
            leg.getAsJsonArray("steps").add(step);
            leg.add("distance", distance);
            JsonObject route = new JsonObject();
            route.add("overview_polyline", new JsonObject());
            route.getAsJsonObject("overview_polyline").addProperty("points", polyline(la1, lo1, la2, lo2));
            route.add("legs", new JsonArray());
            route.getAsJsonArray("legs").add(leg);
            JsonObject msg = new JsonObject();
            msg.add("routes", new JsonArray());
            msg.getAsJsonArray("routes").add(route);
            return ok(msg);
        }));
    }

    /** The unexpired, undeleted locations of the agencies the device is a member of. */
    private static List<JsonObject> visible(ApiStandIn api, JsonObject d) {
        List<JsonObject> out = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000;
        for (JsonObject l : api.all("locations")) {
            boolean member = false;
            for (JsonObject m : api.all("members"))
                member |= m.has("device_id") && m.get("device_id").getAsInt() == d.get("id").getAsInt() && m.get("agency_id").getAsInt() == l.get("agency_id").getAsInt();
            long expires = l.has("expiration") ? l.get("expiration").getAsLong() : 0;
            if (member && (expires <= 0 || expires > now) && !l.has("deleted")) out.add(l);
        }
        return out;
    }

    private static Function<ApiStandIn.Request, Object> withDevice(ApiStandIn api, BiFunction<ApiStandIn.Request, JsonObject, Object> op) {
        return r -> {
            JsonObject d = api.find("devices", "id", r.get("device_id"));
            if (d == null || !d.get("key").getAsString().equals(r.get("device_key"))) return err(11, "Device Not Found");
            return op.apply(r, d);
        };
    }

    /** A location as the app reads it: its fields and its resources (without their files). */
    private static JsonObject out(ApiStandIn api, JsonObject l) {
        JsonObject o = l.deepCopy();
        o.remove("deleted");
        JsonArray resources = new JsonArray();
        for (JsonObject res : api.all("resources")) if (res.get("location_id").equals(l.get("id"))) resources.add(resource(res));
        o.add("resources", resources);
        return o;
    }

    private static JsonObject resource(JsonObject res) {
        JsonObject o = res.deepCopy();
        o.remove("data");
        o.remove("location_id");
        return o;
    }

    /** Whether the device is a member of the agency and the agency has the edit_locations capability. */
    private static boolean canEdit(ApiStandIn api, JsonObject d, int agencyId) {
        JsonObject agency = api.find("agencies", "id", agencyId);
        boolean member = false;
        for (JsonObject m : api.all("members"))
            member |= m.has("device_id") && m.get("device_id").getAsInt() == d.get("id").getAsInt() && m.get("agency_id").getAsInt() == agencyId;
        return member && agency != null && agency.getAsJsonArray("capabilities").contains(new JsonPrimitive("edit_locations"));
    }

    /** The visible location with that id if the device may edit it, else null. */
    private static JsonObject editable(ApiStandIn api, JsonObject d, String id) {
        for (JsonObject l : visible(api, d))
            if (l.get("id").getAsString().equals(id) && canEdit(api, d, l.get("agency_id").getAsInt())) return l;
        return null;
    }

    private static int nextId(ApiStandIn api, String kind) {
        int max = 0;
        for (JsonObject o : api.all(kind)) max = Math.max(max, o.get("id").getAsInt());
        return max + 1;
    }

    /** A distance as the directions answer gives it: metres, and text in miles (feet below a tenth of a mile). */
    private static JsonObject distance(double metres) {
        JsonObject o = new JsonObject();
        double miles = metres / 1609.344;
        o.addProperty("text", miles >= 0.1 ? String.format(Locale.US, "%.1f mi", miles) : Math.round(metres / 0.3048) + " ft");
        o.addProperty("value", Math.round(metres));
        return o;
    }

    /** The encoded polyline format of the directions answer: each coordinate as the zigzag delta from the previous, in 5-bit chunks. */
    private static String polyline(double... latLons) {
        StringBuilder out = new StringBuilder();
        long[] last = new long[2];
        for (int i = 0; i < latLons.length; i++) {
            long v = Math.round(latLons[i] * 1e5), delta = v - last[i % 2];
            last[i % 2] = v;
            delta = delta < 0 ? ~(delta << 1) : delta << 1;
            for (; delta >= 0x20; delta >>= 5) out.append((char) ((0x20 | (delta & 0x1f)) + 63));
            out.append((char) (delta + 63));
        }
        return out.toString();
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
