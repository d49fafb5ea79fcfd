/*
 * Builds app-icon bitmaps with a count drawn in a red badge and caches one bitmap per text string
 * for later calls. The launcher icon is copied, and unless the text is "0" a filled circle and
 * centered bold white text are painted on it. Drawing positions are given on a 120-unit grid and
 * scaled to the bitmap's actual width.
 */
package com.brilazo.app.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.brilazo.app.R;
import com.brilazo.app.shared.Active911Application;

import java.util.HashMap;

public class WidgetIconUtil {
    private static final String TAG = "WidgetIconUtil";

    /**
     * Static and never cleared, so each distinct text keeps its bitmap for the life of the
     * process.
     */
    private static HashMap<String, Bitmap> mBitmapCache = new HashMap<>();

    public static Bitmap createTextIcon(String text) {
        Log.i(TAG, "Getting marker for " + text);

        // Cache key: the text with a fixed suffix, so "3" is stored under "3new_logo".
        String identifier = text + "new_logo";

        if (mBitmapCache.get(identifier) == null) {
            Resources resources = Active911Application.getInstance().getResources();

            // copy(..., true) gives a mutable ARGB_8888 bitmap, which a Canvas needs in order to
            // draw on it.
            Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher)
                    .copy(Bitmap.Config.ARGB_8888, true);

            // A "0" count leaves the plain icon, which is still cached under its key.
            if (!text.equals("0")) {
                // create a canvas to draw the text in
                Canvas canvas = new Canvas(bitmap);
                // Maps the 120-unit layout to real pixels; a 240-pixel-wide icon gives scale 2, a
                // circle at (164, 166) with radius 40 and text size 80.
                float scale = canvas.getWidth()/120f;

                Paint paint = new Paint();
                paint.setColor(ContextCompat.getColor(Active911Application.getInstance().getApplicationContext(), android.R.color.white));
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setTextSize(40 * scale);

                Paint outlinePaint = new Paint();
                outlinePaint.setColor(ContextCompat.getColor(Active911Application.getInstance().getApplicationContext(), android.R.color.holo_red_light));
                outlinePaint.setStyle(Paint.Style.FILL);

                float xPos = (82 * scale);
                float yPos = (83 * scale);
                float radius = (20 * scale);
                canvas.drawCircle(xPos, yPos, radius, outlinePaint);

                // ascent is negative, so this is half the glyph height; adding it to yPos moves
                // the baseline down and centers the text on the circle.
                float textHeight = -(paint.descent() + paint.ascent())/2;
                canvas.drawText(text, xPos, yPos + textHeight, paint);
            }

            mBitmapCache.put(identifier, bitmap);
        }

        // The same Bitmap object is returned on every call with this text.
        return mBitmapCache.get(identifier);
    }

}
