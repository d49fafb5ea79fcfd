/*
 * Helpers for hex-dumping bytes, copying a hint from an enclosing view into editor info, and
 * mapping an index to a one-based value. As a Gson object constructor it supplies empty sorted
 * maps.
 */
package org.torvavo.util;

import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import androidx.appcompat.widget.WithHint;

import com.google.gson.internal.ObjectConstructor;

import java.util.TreeMap;

public final class Hex implements ObjectConstructor {

    /**
     * Each byte becomes two uppercase hex digits and a space, so bytes {10, -1} give "0A FF ", and
     * an empty array gives an empty builder.
     */
    public static StringBuilder from(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format("%02X ", new Object[]{Byte.valueOf(b)}));
        }
        return builder;
    }

    /**
     * Sets the hint only when a connection exists and none is set yet, taking it from the nearest
     * ancestor implementing WithHint.
     */
    public static void onCreateInputConnection(EditorInfo editorInfo, InputConnection inputConnection, TextView textView) {
        if (inputConnection != null && editorInfo.hintText == null) {
            ViewParent parent = textView.getParent();
            while (true) {
                // The walk stops at the first parent that is not a View, leaving the hint null.
                if (!(parent instanceof View)) {
                    break;
                } else if (parent instanceof WithHint) {
                    editorInfo.hintText = ((WithHint) parent).getHint();
                    break;
                } else {
                    parent = parent.getParent();
                }
            }
        }
    }

    // Maps a zero-based index to its value (index + 1); unknown indices map to 1.
    public static int fromIndex(int i) {
        int[] values = {1, 2, 3, 4, 5, 6};
        for (int index = 0; index < 6; index++) {
            int value = values[index];
            int ordinal = value - 1;
            // For i = 2 the third entry, 3, matches. Negative or out-of-range indices fall through
            // to the default.
            if (ordinal == i) {
                return value;
            }
        }
        return 1;
    }

    @Override
    public Object construct() {
        return new TreeMap();
    }
}
