/*
 * Maps color names to ARGB ints and loads marker images from the app's assets, where each file
 * name combines a marker type, an alert id and a color. Unknown colors fall back to blue and
 * unknown types to pin. A failed load retries with the blue callout image.
 */
package com.brilazo.app.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.brilazo.app.shared.Active911Application;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ColorModel {
    private static final String TAG = "ColorModel";

    public static String MARKERS_FOLDERNAME = "markers";

    private static final HashMap<String, Integer> colors = new HashMap<>();
    private static final ArrayList<String> types = new ArrayList<>();

    static {
        colors.put("blue", Color.parseColor("#155195"));
        colors.put("orange", Color.parseColor("#F38312"));
        colors.put("brown", Color.parseColor("#713907"));
        colors.put("purple", Color.parseColor("#5F0971"));
        colors.put("red", Color.parseColor("#D0011B"));
        colors.put("yellow", Color.parseColor("#FCCF34"));
        colors.put("pink", Color.parseColor("#FF1493"));
        colors.put("bgreen", Color.parseColor("#39FF14"));
        colors.put("lblue", Color.parseColor("#97CCFF"));
        colors.put("green", Color.parseColor("#00674C"));
        colors.put("gray", Color.parseColor("#9B9B9B"));
        colors.put("black", Color.parseColor("#000000"));
        types.add("callout");
        types.add("pin");
    }

    /**
     * A name must match a key exactly, so "Blue" or null returns the blue value.
     */
    public static int getColorByName(String color) {
        if (colors.containsKey(color)) {
            return colors.get(color);
        } else {
            return colors.get("blue");
        }
    }

    /**
     * Uses alert id 0, so the file name contains "-0-".
     */
    public static Bitmap getMarkerBitmap(String type, String color) throws Exception {
        return getMarkerBitmap(type, color, 0);
    }

    /**
     * For example, type "pin", color "red" and alert 7 give "pin-7-red.png". An unknown color
     * gives "pin-7-blue.png", and an unknown type with red gives "pin-7-red.png". Matching is
     * exact, so toLowerCase never changes a name that passed the check.
     */
    private static String getMarkerFilename(String type, String color, int alertId) {
        boolean validColor = colors.keySet().contains(color);
        boolean validType = types.contains(type);
        String pin = String.format("-%d-", alertId);

        if (validColor && validType) {
            return type.toLowerCase() + pin + color.toLowerCase() + ".png";
        } else if (validType) { // color is invalid
            return type.toLowerCase() + pin + "blue.png";
        } else if (validColor) { // type is invalid
            return "pin" + pin + color.toLowerCase() + ".png";
        } else {
            return "pin" + pin + "blue.png"; // both invalid
        }
    }

    public static Bitmap getMarkerBitmap(String type, String color, int alertId) throws Exception {

        String baseImgPath = ColorModel.MARKERS_FOLDERNAME + File.separator + getMarkerFilename(type, color, alertId);

        Log.i(TAG, "Got base image " + baseImgPath);
        Bitmap icon;

        // The decoded image is copied as a mutable ARGB_8888 bitmap. A missing asset, or a null
        // decode result failing on copy, lands in the catch.
        try (InputStream in = Active911Application.getInstance().getAssets().open(baseImgPath)) {
            icon = BitmapFactory.decodeStream(in).copy(Bitmap.Config.ARGB_8888, true);
        } catch (Exception e){
            Log.e(TAG, "Error while fetching color bitmap: " + e.toString());
            // The fallback keeps the same alert id. If this file also fails, its exception
            // propagates to the caller.
            baseImgPath = ColorModel.MARKERS_FOLDERNAME + File.separator + getMarkerFilename("callout", "blue", alertId);
            try (InputStream in = Active911Application.getInstance().getAssets().open(baseImgPath)) {
                icon = BitmapFactory.decodeStream(in).copy(Bitmap.Config.ARGB_8888, true);
            }
        }

        return icon;
    }
}
