/*
 * Pairs a map type with its preview drawable; both are set at construction and exposed read-only.
 */
package com.brilazo.app.map;

import android.graphics.drawable.Drawable;

public class BaseLayer {
    private final Drawable preview;
    private final MAP_TYPE type;

    public BaseLayer(MAP_TYPE t, Drawable d) {
        type = t;
        preview = d;
    }

    public Drawable getPreview() {
        return preview;
    }

    public MAP_TYPE getType() {
        return type;
    }

}
