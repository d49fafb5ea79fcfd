/*
 * Lets the user set three map element scale factors, one each for markers, personnel and units,
 * each through a slider ranging from 1.0 to 6.0. onCreateView reads the stored values from the
 * default shared preferences, moving a single legacy "scale_factor" into the three keys, and then
 * builds one slider per key. Each slider change writes its key as a one-decimal string, clears
 * IconUtil caches, flags MainActivity to redraw map markers and posts a redraw of the example
 * icons to the main thread. onResume and onPause swap the action bar title and up button, and
 * onResume shows the unit controls only when some device has a unit.
 */
package com.brilazo.app.settings.fragment;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.SparseArrayCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.brilazo.app.MainActivity;
import com.brilazo.app.R;
import com.brilazo.app.databinding.FragmentMarkerSizeSettingBinding;
import com.brilazo.app.model.type.DbDevice;
import com.brilazo.app.shared.Active911Application;
import com.brilazo.app.util.IconUtil;
import com.brilazo.app.util.ThemeUtil;
import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.Slider;

public class MarkerSizeSettingFragment extends Fragment {
    /**
     * These bounds serve both as the slider range and as the clamp applied to stored values.
     */
    private final float min = 1.0f;
    private final float max = 6.0f;
    /**
     * Title saved in onResume and put back in onPause.
     */
    private String priorTitle;
    private FragmentMarkerSizeSettingBinding binding;

    private String formatToOneDecimalPlace(float number) {
        // Rounds to tenths through an int: 5.67f becomes 56.7, rounds to 57 and prints as "5.7".
        return String.valueOf(Math.round(number * 10.0f) / 10.0f);
    }

    private Slider initSlider(ContextThemeWrapper whiteContext, float startValue, SharedPreferences.Editor editor, String key, MainActivity mainActivity, Resources.Theme theme) {
        Slider slider = new Slider(whiteContext);

        int[] attrs = new int[]{android.R.attr.value};
        TypedArray themedAttributes = whiteContext.obtainStyledAttributes(null, attrs);
        // Applies a themed value attribute if the context supplies one; the lines below replace it
        // with startValue either way.
        if (themedAttributes.hasValue(0)) slider.setValue(themedAttributes.getFloat(0, 0));
        themedAttributes.recycle();

        slider.setValueFrom(this.min);
        slider.setValueTo(this.max);
        // The range is set before the value. The caller clamps startValue to [min, max] because
        // the slider rejects values outside its range.
        slider.setValue(startValue);
        slider.setLabelBehavior(LabelFormatter.LABEL_GONE);
        // The listener is added after setValue, so the starting value does not trigger a write.
        // The editor is shared by all three sliders.
        slider.addOnChangeListener((s, value, fromUser) -> {
            IconUtil.invalidateAllCaches();
            editor.putString(key, formatToOneDecimalPlace(value));
            // commit writes synchronously, so the new value is stored before the example icons are
            // redrawn.
            editor.commit();
            updateExampleMarkers();
            mainActivity.redrawMapMarkers = true;
        });

        int accentColor = ThemeUtil.getColor(theme, R.attr.fgBrandPrimary);
        int nonAccentColor = ThemeUtil.getColor(theme, R.attr.bgQuaternary);
        slider.setThumbTintList( ColorStateList.valueOf(accentColor));
        slider.setTrackActiveTintList( ColorStateList.valueOf(accentColor) );
        slider.setTrackInactiveTintList( ColorStateList.valueOf(nonAccentColor) );
        return slider;
    }

    private void setBitmap(ImageView imageView, Bitmap bitmap) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Sizing the view to the bitmap's pixel size shows each example at its actual drawn size.
        params.width = bitmap.getWidth();
        params.height = bitmap.getHeight();
        imageView.setLayoutParams(params);
        imageView.setImageBitmap(bitmap);
    }

    // Redraws the example icons at the current scale factors
    void drawExampleMarkers() {
        try {
            // Any failure while building or setting the icons is swallowed, and the previous
            // images stay.
            setBitmap(binding.exampleMarker, IconUtil.getMarker("", "icon-hydrant.png", "pin", "blue", 0));
            setBitmap(binding.examplePersonnel, IconUtil.getMarker("", "icon-person.png", "callout", "gray", 0));
            setBitmap(binding.exampleUnit, IconUtil.getMarker("", "unit_engine_top.png", "unit", "", 0));
        } catch(Exception ignored) {};
    }

    private void updateExampleMarkers() {
        // Posting a DispatchRunnable with id 0 runs drawExampleMarkers on the main thread once the
        // current work finishes.
        new Handler(Looper.getMainLooper()).post(new DispatchRunnable(this, 0));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        this.binding = DataBindingUtil.inflate(inflater, R.layout.fragment_marker_size_setting, container, false, null);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( requireContext() );
        SharedPreferences.Editor editor = prefs.edit();
        // These defaults remain when nothing is stored or parsing fails.
        float markerScaleStart = 2.0f;
        float personnelScaleStart = 2.0f;
        float unitScaleStart = 2.0f;

        try {
            if (prefs.contains("scale_factor")) {
                // The legacy single value is clamped, so "7.5" becomes 6.0, and is copied to all
                // three keys as "6.0". The old key is then removed, so the move happens only once.
                float previousFactor = Math.min(this.max, Math.max(this.min , Float.parseFloat(prefs.getString("scale_factor", "2.0"))));
                markerScaleStart = previousFactor;
                personnelScaleStart = previousFactor;
                unitScaleStart = previousFactor;
                editor.putString("marker_scale_factor", formatToOneDecimalPlace(previousFactor));
                editor.putString("personnel_scale_factor", formatToOneDecimalPlace(previousFactor));
                editor.putString("unit_scale_factor", formatToOneDecimalPlace(previousFactor));
                editor.remove("scale_factor");
                editor.commit();
            } else {
                // Each value is parsed and clamped on its own. If one parse throws, the values
                // already parsed stay and the rest keep 2.0.
                markerScaleStart = Math.min(this.max, Math.max(this.min, Float.parseFloat(prefs.getString("marker_scale_factor", "2.0"))));
                personnelScaleStart = Math.min(this.max, Math.max(this.min, Float.parseFloat(prefs.getString("personnel_scale_factor", "2.0"))));
                unitScaleStart = Math.min(this.max, Math.max(this.min, Float.parseFloat(prefs.getString("unit_scale_factor", "2.0"))));
            }
        } catch(Exception ignored) {};

        // The sliders are built in a dark Material3 themed context, while their colors come from
        // the activity's theme.
        ContextThemeWrapper whiteContext = new ContextThemeWrapper(this.getContext(), R.style.Theme_Material3_Dark);
        // The cast assumes the host is MainActivity, whose redrawMapMarkers flag the sliders set.
        MainActivity mainActivity = (MainActivity) requireActivity();
        Resources.Theme theme = mainActivity.getTheme();

        Slider markerSlider = initSlider(whiteContext, markerScaleStart, editor, "marker_scale_factor", mainActivity, theme);
        Slider personnelSlider = initSlider(whiteContext, personnelScaleStart, editor, "personnel_scale_factor", mainActivity, theme);
        Slider unitSlider = initSlider(whiteContext, unitScaleStart, editor, "unit_scale_factor", mainActivity, theme);

        binding.markerSliderHolder.addView(markerSlider);
        binding.personnelSliderHolder.addView(personnelSlider);
        binding.unitSliderHolder.addView(unitSlider);
        // Draws the examples once at the starting scale factors.
        updateExampleMarkers();

        return binding.getRoot();
    }

    // Restore ActionBar title and hide back button on pause
    @Override
    public void onPause() {
        super.onPause();
        try {
            // Any exception, such as a missing action bar, is caught and skips the remaining
            // steps.
            AppCompatActivity activity = (AppCompatActivity) requireActivity();
            ActionBar actionBar = activity.getSupportActionBar();
            actionBar.setTitle(priorTitle);
            actionBar.setDisplayHomeAsUpEnabled(false);
        } catch(Exception ignored) {};
    }

    // Update ActionBar title and back button on resume
    @Override
    public void onResume() {
    super.onResume();

        try {
            AppCompatActivity activity = (AppCompatActivity) requireActivity();
            ActionBar actionBar = activity.getSupportActionBar();
            // The title is saved before it is replaced so that onPause can restore it. A null
            // title makes toString throw, and the catch then skips the unit visibility update as
            // well.
            priorTitle = actionBar.getTitle().toString();
            actionBar.setTitle(activity.getString(R.string.map_element_size));
            actionBar.setDisplayHomeAsUpEnabled(true);

            SparseArrayCompat<DbDevice> devices = Active911Application.getModel().getDevices();
            int unitVisibility = View.GONE;
            // Stops at the first device with a non-null unit; with no devices the unit controls
            // stay hidden.
            for (int i = 0; i < devices.size(); i++ ) {
                DbDevice device = devices.valueAt(i);
                if (device.unit != null) {
                    unitVisibility = View.VISIBLE;
                    break;
                }
            }

            binding.unitSliderHolder.setVisibility(unitVisibility);
            binding.unitTitle.setVisibility(unitVisibility);
            binding.exampleUnit.setVisibility(unitVisibility);
        } catch(Exception ignored) {};
    }
}
