/*
 * Shows a preference as a centered, mixed-case 20sp heading in the theme's primary text color and
 * the din_bold font. All styling is applied in onBindViewHolder after the base binding, so it
 * replaces whatever the default layout set.
 */
package com.brilazo.app.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.brilazo.app.R;
import com.brilazo.app.util.ThemeUtil;

public class CustomTitlePreference extends Preference {

    public CustomTitlePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("PrivateResource")
    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView title = (TextView)holder.findViewById(android.R.id.title);
        title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // The width is set to the title's maximum width, so the centered gravity centers the text
        // across that width rather than inside a view only as wide as the text.
        title.setWidth(title.getMaxWidth());
        title.setAllCaps(false);
        title.setTextColor(
                ThemeUtil.getColor(getContext().getTheme(), android.R.attr.textColorPrimary));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        Typeface font = ResourcesCompat.getFont(getContext(), R.font.din_bold);
        title.setTypeface(font);
    }
}
