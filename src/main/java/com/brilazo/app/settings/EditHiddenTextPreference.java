/*
 * Text preference whose summary can mask the stored text with bullet characters, switched by a
 * ToggleButton in the row. Each bind syncs the toggle with the current summary and attaches a
 * listener that calls updateHiddenState.
 */
package com.brilazo.app.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceViewHolder;

import com.brilazo.app.R;

public class EditHiddenTextPreference extends EditTextPreference {

    public EditHiddenTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        ToggleButton toggle = (ToggleButton)holder.findViewById(R.id.toggle_visibility);
        CharSequence summary = getSummary();
        // A summary starting with a bullet means it is masked, so the toggle is set unchecked;
        // checked stands for visible.
        if (summary!=null && summary.length()>0 && summary.charAt(0)=='\u2022') {
            toggle.setChecked(false);
        }
        // The checked state is inverted because unchecked means hidden.
        toggle.setOnCheckedChangeListener((b, isChecked) -> updateHiddenState(!isChecked));
    }

    public void updateHiddenState(boolean isHidden) {
        if (isHidden) {
            // replaceAll(".") swaps each character except line terminators for a bullet, so "abc"
            // becomes three bullets; a null text throws.
            setSummary(getText().replaceAll(".", "\u2022"));
        } else {
            setSummary(getText());
        }
    }
}
