/*
 * Lists the three base map styles on offer, each with a label resource and an order id, and
 * converts them to and from GoogleMap's integer map types.
 */
package com.brilazo.app.map;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brilazo.app.R;
import com.google.android.gms.maps.GoogleMap;

public enum MAP_TYPE {
    /**
     * The second argument is the order id that getType matches, not the GoogleMap constant.
     */
    NORMAL(R.string.map_type_normal, 1), SATELLITE(R.string.map_type_satellite, 2), HYBRID(R.string.map_type_hybrid, 3);
    private int type;
    private int stringId;

    MAP_TYPE(int stringId, int type) {
        this.stringId = stringId;
        this.type = type;
    }

    public static MAP_TYPE getDefault() {
        return NORMAL;
    }

    /**
     * Returns null for any GoogleMap type outside these three, such as none or terrain.
     */
    public static MAP_TYPE getMapType(@NonNull GoogleMap map) {
        if (map.getMapType() == GoogleMap.MAP_TYPE_NORMAL)
            return NORMAL;
        else if (map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE)
            return SATELLITE;
        else if (map.getMapType() == GoogleMap.MAP_TYPE_HYBRID)
            return HYBRID;
        else
            return null;
    }

    /**
     * Linear search by order id: 2 gives SATELLITE, and any id outside 1–3 gives null.
     */
    public static MAP_TYPE getType(int type) {
        for (int i = 0; i < MAP_TYPE.values().length; i++) {
            if (MAP_TYPE.values()[i].getOrderId() == type)
                return MAP_TYPE.values()[i];
        }
        return null;
    }

    /**
     * mapType must not be null, because equals is called on it; the three enum values are the only
     * cases handled.
     */
    public static void setMapType(@NonNull GoogleMap map, MAP_TYPE mapType) {
        if (mapType.equals(NORMAL))
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        else if (mapType.equals(SATELLITE))
            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        else if (mapType.equals(HYBRID))
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
    }

    public int getOrderId() {
        return type;
    }

    public String getString(Context context) {
        return context.getString(stringId);
    }
}
