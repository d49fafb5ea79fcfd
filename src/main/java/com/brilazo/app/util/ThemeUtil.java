package com.brilazo.app.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import androidx.core.content.ContextCompat;

import com.brilazo.app.R;
import com.google.android.material.materialswitch.MaterialSwitch;

/**
 * Resolves theme attributes to colors, drawables and Material 3 wrapper themes.
 */
public class ThemeUtil {

    /**
     * Gets a color programmatically
     * @param theme context theme
     * @param resId attribute ID of the color
     * @return The color as a (Android) int
     */
    public static int getColor(Resources.Theme theme, int resId) {
        TypedValue tv = new TypedValue();
        // resolveRefs=true follows references down to the final value. The boolean result is
        // ignored, so an unresolved attribute returns the TypedValue default of 0.
        theme.resolveAttribute(resId, tv, true);
        return tv.data;
    }

    /**
     * Gets the corresponding Material 3 theme for our (Battalion Blue, Dark, Light) theme
     * @param context Context (Activity, Fragment, View, etc.)
     * @return A ContextThemeWrapper with (Battalion Blue, Dark, Light) as the base theme
     */
    public static ContextThemeWrapper getCorrespondingMaterial3Theme(Context context) {
        TypedValue mCurrentThemePath = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.themeName, mCurrentThemePath, true);
        // themeName must resolve to a string. "BB" and "Light" are matched exactly, and any other
        // value selects the Dark Material 3 theme.
        CharSequence currentThemePath = mCurrentThemePath.string;
        switch (currentThemePath.toString()) {
            case "BB":
                return new ContextThemeWrapper(context, R.style.Material3BattalionBlue);
            case "Light":
                return new ContextThemeWrapper(context, R.style.Material3Light);
            default:
                return new ContextThemeWrapper(context, R.style.Material3Dark);
        }
    }

    /**
     * Gets a drawable programmatically
     * @param theme context theme
     * @param resId attribute ID of the drawable
     * @return The drawable's resource ID
     */
    public static int getDrawableAttribute(Resources.Theme theme, int resId) {
        // getResourceId returns 0 when the attribute is missing or is not a resource reference.
        TypedArray a = theme.obtainStyledAttributes(new int[] {resId});
        return a.getResourceId(0, 0);
    }

    /**
     * Helper to set the color scheme of a MaterialSwitch
     * @param context Context (Activity, Fragment, View, etc.)
     * @param theme   Application theme
     * @param appCompatSwitch The MaterialSwitch
     */
    public static void setMaterialSwitchColors(Context context, Resources.Theme theme, MaterialSwitch appCompatSwitch) {
        // set thumb colors
        appCompatSwitch.setThumbTintList(new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked}, // if inactive
                        new int[]{android.R.attr.state_checked} // if active
                },
                new int[]{
                        ContextCompat.getColor(context, R.color.white),
                        ContextCompat.getColor(context, R.color.white)
                }
        ));

        // set track colors
        int inactiveColor = getColor(theme, R.attr.bgQuaternary);
        // The unchecked track follows the theme's bgQuaternary attribute, while the checked track
        // uses a fixed success color. The stroke below reuses the unchecked color, so the track
        // border blends with the track.
        appCompatSwitch.setTrackTintList(new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked}, // if inactive
                        new int[]{android.R.attr.state_checked} // if active
                },
                new int[]{
                        inactiveColor,
                        ContextCompat.getColor(context, R.color.success600)
                }
        ));

        // set stroke colors
        appCompatSwitch.setTrackDecorationTintList(new ColorStateList(
            new int[][]{
                new int[]{-android.R.attr.state_checked}, // if inactive
            },
                new int[]{
                        inactiveColor, // same as the inactive track color
            }
        ));


    }

}
