/*
 * Turns a Directions API response, already parsed into nested maps and lists, into a Directions
 * value holding the decoded route points and an HTML table of instructions. It also supplies
 * spherical geometry helpers for bearing, midpoint and distance between LatLng points.
 * parseDirections delegates to JsonParser.parse, which decodes each route's overview polyline with
 * decodePoly and builds table rows from legs and steps. Directions is Parcelable so a result can
 * travel in Android bundles.
 */
package com.brilazo.app.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.brilazo.app.R;
import com.brilazo.app.shared.Active911Application;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DirectionsUtil {
    private static final String TAG = "DirectionsUtil";
    private static String MAPS_API_URL = "https://maps.googleapis.com/maps/api/directions/json?";

    /**
     * Reads the encoded polyline format: each value is built from 5-bit chunks (character code
     * minus 63), and a chunk of 0x20 or more means another chunk follows. Values are deltas, so
     * lat and lng accumulate across points, and the totals are divided by 1E5 to get degrees. A
     * string that ends partway through a value throws from charAt.
     */
    private static ArrayList<LatLng> decodePoly(String s) {
        Log.i(TAG, "String received: " + s);
        ArrayList<LatLng> poly = new ArrayList<LatLng>();
        int index = 0, len = s.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                b = s.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The low bit selects the sign: result 4 gives 2, and result 3 gives ~1, which is -2.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = s.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            LatLng p = new LatLng((((double) lat / 1E5)),
                    (((double) lng / 1E5)));
            poly.add(p);
        }
        for(int i = 0; i < poly.size(); i++){
            Log.i(TAG, "Point sent: Latitude: " + poly.get(i).latitude + " Longitude: " + poly.get(i).longitude);
        }
        return poly;
    }

    /**
     * Get the bearing from point p1 to point p2 in degrees
     * @return the number of degrees in bearing
     */
    public static double getBearing(LatLng p1, LatLng p2){
        // Multiplying by rad2DegRatio (pi/180) turns degrees into radians for the trig calls.
        double lat1 = rad2DegRatio * p1.latitude;
        double lon1 = rad2DegRatio * p1.longitude;
        double lat2 = rad2DegRatio * p2.latitude;
        double lon2 = rad2DegRatio * p2.longitude;

        double y = Math.sin(lon2-lon1) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1);
        // atan2 yields -180..180 after conversion, and adding 360 then taking the remainder maps
        // it to [0, 360). For p1 (0,0) and p2 (0,-1), y is negative and x is 0, so atan2 gives -90
        // and the bearing is 270.
        double b = 360 + (Math.atan2(y,x) / rad2DegRatio);
        b = b % 360.0;
        return b;
    }

    /**
     * Degrees-to-radians factor used by every geometry method here; it is public and not final, so
     * changing it changes all of them.
     */
    public static double rad2DegRatio = (Math.PI / 180.0);

    /**
     * Great-circle midpoint on a sphere. bX and bY are the second point's components relative to
     * the first point's longitude, and the result is converted back to degrees.
     */
    public static LatLng getMidpoint(LatLng p1, LatLng p2){
        double lat1 = rad2DegRatio * p1.latitude;
        double lon1 = rad2DegRatio * p1.longitude;
        double lat2 = rad2DegRatio * p2.latitude;
        double lon2 = rad2DegRatio * p2.longitude;

        double bX = Math.cos(lat2) * Math.cos(lon2 - lon1);
        double bY = Math.cos(lat2) * Math.sin(lon2 - lon1);

        double mlat = Math.atan2(Math.sin(lat1) + Math.sin(lat2),
                Math.sqrt((Math.cos(lat1) + bX) * (Math.cos(lat1) + bX) + bY * bY));
        double mlon = lon1 + Math.atan2(bY, Math.cos(lat1) + bX);

        LatLng midpoint = new LatLng(mlat / rad2DegRatio, mlon / rad2DegRatio);
        return midpoint;
    }

    /**
     * calculates distance in nautical miles
     * @param p1 point 1
     * @param p2 point 2
     * @return distance in nautical miles
     */
    public static double getDistanceInNauticalMiles(LatLng p1, LatLng p2) {
        // Haversine: a is the squared half-chord, c is the central angle in radians, and d is the
        // arc in meters. One degree of latitude gives c ≈ 0.017453, d ≈ 111195 m, ≈ 60.04 nautical
        // miles.
        int R = 6371000; // radius of Earth in meters

        double lat1 = rad2DegRatio * p1.latitude;
        double lon1 = rad2DegRatio * p1.longitude;
        double lat2 = rad2DegRatio * p2.latitude;
        double lon2 = rad2DegRatio * p2.longitude;

        double dLat = (lat2-lat1);
        double dLon = (lon2-lon1);

        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(lat1) * Math.cos(lat2) *
                        Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        double d = R * c;

        return d / 1852; // 1852 meters in 1 nautical mile
    }

    /**
     * Turns a null parse result into an IOException, so callers get either a Directions value or
     * an exception.
     */
    public static Directions parseDirections(Map<?,?> map) throws IOException {
        Directions directions = JsonParser.parse(map);

        if (directions == null) {
            throw new IOException("Error: Could not get directions from Maps API");
        } else {
            return directions;
        }
    }

    public static class Directions implements Parcelable {
        public final List<LatLng> coordinates;
        public final String directions;

        public Directions(List<LatLng> stepCoordinates, String directions) {
            this.coordinates = stepCoordinates;
            this.directions = directions;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order, coordinates then the string, must match the read order in the
            // Parcel constructor.
            dest.writeTypedList(this.coordinates);
            dest.writeString(this.directions);
        }

        public static final Creator<Directions> CREATOR = new Creator<Directions>() {
            @Override
            public Directions createFromParcel(Parcel source) {
                return new Directions(source);
            }

            @Override
            public Directions[] newArray(int size) {
                return new Directions[size];
            }
        };

        public Directions(Parcel parcel) {
            coordinates = new ArrayList<>();
            parcel.readTypedList(this.coordinates, LatLng.CREATOR);
            directions = parcel.readString();
        }
    }

    public static class JsonParser {
        private JsonParser(){}

        /**
         * Missing routes, or a routes value that is not a list, give no points and an empty table.
         * The polyline points of every route are appended to one list, so several routes join into
         * one path. Each step with both html_instructions and distance adds a row. Each leg with a
         * distance adds a total row after its steps. All rows are joined with no separator.
         */
        public static Directions parse( Map<?,?> jObject) throws JsonParseException, JsonMappingException, IOException {
            List<LatLng> stepCoordinates = new ArrayList<>();
            List<String> directionsList = new ArrayList<>();

            ObjectMapper mapper = new ObjectMapper();

            if(!jObject.containsKey("routes")) {
                Log.i(TAG, "Directions contains no routes.  Returning empty directions");
            } else {
                Object routesObj = jObject.get("routes");
                if(!(routesObj instanceof List<?>)) {
                    Log.i(TAG, "Directions contains no routes.  Returning empty directions");
                } else {
                    for(Map<?, ?> m : (List<Map<?,?>>)routesObj) {

                        // A route without overview_polyline or points fails here with a runtime
                        // exception instead of being skipped.
                        String polyline = ((String)((Map<?,?>)m.get("overview_polyline")).get("points"));

                        stepCoordinates.addAll(decodePoly(polyline));

                        if (!m.containsKey("legs")) {
                            continue;
                        }

                        for(Map<?, ?> leg : (List<Map<?,?>>)m.get("legs")) {
                            if (leg.containsKey("steps")) {
                                for(Map<?, ?> step : (List<Map<?,?>>)leg.get("steps")) {
                                    if (step.containsKey("html_instructions") && step.containsKey("distance")) {
                                        String distanceStr = ((Map<?, ?>) step.get("distance")).get("text").toString();
                                        String directions = "<tr><td>" + step.get("html_instructions").toString() + "</td><td nowrap>" + distanceStr + "</td></tr>";
                                        directionsList.add(directions);
                                    }
                                }
                            }
                            if (leg.containsKey("distance")) {
                                String totalDistanceStr = ((Map<?, ?>) leg.get("distance")).get("text").toString();
                                // The total row puts the localized total_label string in front of
                                // the leg distance text.
                                String s = Active911Application.getInstance().getApplicationContext().getString(R.string.total_label) + totalDistanceStr;
                                directionsList.add("<tr><td>" + s + "</td></tr>");
                            }
                        }
                    }
                }
            }
            String myFormattedDirections = "<table>" + TextUtils.join("", directionsList) + "</table>";
            return new Directions(stepCoordinates, myFormattedDirections);

        }

    }

}
