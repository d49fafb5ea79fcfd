/*
 * Builds the map layer settings panel: base layer previews, a four-button zoom density toggle and
 * a traffic switch. Each control reads its starting state from the default SharedPreferences. When
 * changed, it commits the new value under its own key (saved_map_type, zoom_window,
 * saved_traffic_enabled) and calls MapFragment.sendLayerChangeMixpanelEvent. The preview views
 * come from the data binding inflated in onCreateView, so setupBaseLayerSelector must run only
 * after binding is set.
 */
package com.brilazo.app.map.fragment;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.brilazo.app.R;
import com.brilazo.app.databinding.FragmentLayerSelectionBinding;
import com.brilazo.app.map.BaseLayer;
import com.brilazo.app.shared.Active911Application;
import com.brilazo.app.util.ThemeUtil;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.materialswitch.MaterialSwitch;

import java.util.ArrayList;

public class LayerSelectionFragment extends Fragment {

	private FragmentLayerSelectionBinding binding;

	/**
	 * Matches each base layer to its preview by type name; types other than NORMAL, SATELLITE and
	 * HYBRID have no preview and are skipped. Each preview's first child holds the image at index
	 * 0 and the check mark at index 1.
	 */
	private void setupBaseLayerSelector(final SharedPreferences prefs) {
		ArrayList<BaseLayer> baseLayers = MapFragment.getBaseLayers();

    // Holds a layer's order id, not its list index; -1 means nothing has been saved yet.
    int currentMapId = prefs.getInt("saved_map_type", -1);
    for (int i = 0; i < baseLayers.size(); i++) {
      final BaseLayer baseLayer = baseLayers.get(i);
      final String layerType = baseLayer.getType().name();
      final int orderId = baseLayer.getType().getOrderId();

      LinearLayout previewLayout = null;
      if (layerType.equals("NORMAL")) {
        previewLayout = binding.roadLayerPreview;
      } else if (layerType.equals("SATELLITE")) {
        previewLayout = binding.satelliteLayerPreview;
      } else if (layerType.equals("HYBRID")) {
        previewLayout = binding.hybridLayerPreview;
      }

      if (previewLayout != null) {
        final ViewGroup previewLayoutContainer = (ViewGroup) previewLayout.getChildAt(0);

        ImageView layerImageView = (ImageView) previewLayoutContainer.getChildAt(0);
        layerImageView.setImageDrawable(baseLayer.getPreview());

        View checkImageView = previewLayoutContainer.getChildAt(1);
        int visibility = View.INVISIBLE;
        // Example: with saved_map_type 2, only the layer whose order id is 2 shows its check mark;
        // with nothing saved, only NORMAL does.
        if (currentMapId == orderId) {
          visibility = View.VISIBLE;
        } else if (currentMapId == -1 && layerType.equals("NORMAL")) {
          // normal is special, always make it visible if saved map type doesn't exist
          visibility = View.VISIBLE;
        }

        checkImageView.setVisibility(visibility);
        previewLayout.setClickable(true);
        // The lambda captures orderId, so the value saved is that layer's order id.
        previewLayout.setOnClickListener(v -> {
          SharedPreferences.Editor editor = prefs.edit();
          editor.putInt("saved_map_type", orderId);
          editor.commit();

          // Running the setup again moves the check mark to the tapped layer and reattaches the
          // listeners.
          setupBaseLayerSelector(prefs);
          MapFragment.sendLayerChangeMixpanelEvent();
        });
      }
    }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.binding = DataBindingUtil.inflate(inflater, R.layout.fragment_layer_selection, container, false, null);

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance());

		setupBaseLayerSelector(prefs);

		// setup map density selector
		final String[] values = Active911Application.getInstance().getResources().getStringArray(R.array.zoom_window_values);
		// values and labels are read by the same index, so both arrays need at least four entries
		// for the loop below.
		final String[] labels = Active911Application.getInstance().getResources().getStringArray(R.array.zoom_window_labels);

		// Buttons and the switch are built with a dark Material 3 theme context, while their
		// colors come from the activity theme read below.
		ContextThemeWrapper ctw = new ContextThemeWrapper(getContext(), com.brilazo.app.R.style.Theme_Material3_Dark);


        MaterialButtonToggleGroup mToggleButtonGroup = new MaterialButtonToggleGroup(ctw, null);
        RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        groupParams.addRule(RelativeLayout.BELOW, R.id.density_title);
        mToggleButtonGroup.setLayoutParams(groupParams);

        mToggleButtonGroup.setSingleSelection(true);

        // zoom_window is stored as a string; a missing key falls back to 15.5.
        float savedZoomWindow = Float.parseFloat(prefs.getString("zoom_window", "15.5"));

        Resources.Theme theme = getActivity().getTheme();
        for (int i = 0; i < 4; i++) {

            MaterialButton mButton = new MaterialButton(ctw, null, com.brilazo.app.R.attr.materialButtonOutlinedStyle);
            // The id equals the loop index, so the checked-id listener can use it to index values
            // directly.
            mButton.setId(i);
            mButton.setText(labels[i]);
            mButton.setPadding(0, 0, 0, 0);

            // Manually set text color
            int[][] textColorStates = new int[][] {
                    new int[] { -android.R.attr.state_checked },    // unchecked
                    new int[] {  android.R.attr.state_checked }     // checked
            };
            // Checked buttons use the background color for their text, and unchecked ones use the
            // primary text color.
            int[] textColors = new int[] {
                    ThemeUtil.getColor(theme, R.attr.primaryTextColor),
                    ThemeUtil.getColor(theme, R.attr.primaryBackgroundColor),
            };

            ColorStateList textColorList = new ColorStateList(textColorStates, textColors);
            mButton.setTextColor(textColorList);

            // Background tint when checked
            int[][] bgcStates = new int[][] {
                    new int[] {  android.R.attr.state_checked }     // checked
            };
            int[] bgcColors = new int[] {
                    ThemeUtil.getColor(theme, R.attr.buttonPrimaryBg)
            };
            // Only the checked state is given a tint.
            mButton.setBackgroundTintList(new ColorStateList(bgcStates, bgcColors));

            int borderColor = ThemeUtil.getColor(theme, R.attr.borderPrimary);
            int[] strokeColors = new int[] {
                    borderColor,
                    borderColor,
            };
            int[][] strokeStates = new int[][] {
                    new int[] { -android.R.attr.state_checked },    // unchecked
                    new int[] {  android.R.attr.state_checked }     // checked
            };
            // Both states use the same border color.
            mButton.setStrokeColor(new ColorStateList(strokeStates, strokeColors));

            // Configure layout parameters as needed
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1 // weight
            );
            mButton.setLayoutParams(params);

            mToggleButtonGroup.addView(mButton);

            // Exact float compare of two parsed strings: a saved 15.5 matches an entry of 15.5,
            // but if no entry matches, no button starts checked.
            if (Float.parseFloat(values[i]) == savedZoomWindow) {
                mToggleButtonGroup.check(i);
            }


        }

        // isChecked is also false for the button that loses selection, so only the newly chosen
        // button writes its value.
        MaterialButtonToggleGroup.OnButtonCheckedListener listener = new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (isChecked) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("zoom_window", values[checkedId]);
                    editor.commit();
                    MapFragment.sendLayerChangeMixpanelEvent();
                }
            }
        };

        // Added after the initial check() calls, so restoring the saved state neither writes
        // preferences nor fires the event.
        mToggleButtonGroup.addOnButtonCheckedListener(listener);

        binding.densitySelector.addView(mToggleButtonGroup);

		// add traffic overlay switch
		final boolean trafficEnabled = prefs.getBoolean("saved_traffic_enabled", true);
		// Traffic defaults to on when saved_traffic_enabled was never written.
		final MaterialSwitch s = new MaterialSwitch(ctw);
        s.setChecked(trafficEnabled);
        RelativeLayout.LayoutParams switchParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        switchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); // place it on the right
        s.setLayoutParams(switchParams);
        // Set after setChecked, so the starting value does not trigger a write.
        s.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("saved_traffic_enabled", isChecked);
            editor.commit();
            MapFragment.sendLayerChangeMixpanelEvent();
        });
        ThemeUtil.setMaterialSwitchColors(getContext(), theme, s);

        binding.trafficSelector.addView(s);

		return binding.getRoot();
	}
}
