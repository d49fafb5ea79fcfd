/*
 * Styles a preference group header for one agency. After the base binding, the title takes the
 * theme's accent color at 16sp, and the row is made non-clickable with a negative bottom padding.
 * The class only stores agencyId, as a public field for callers to read.
 */
package com.brilazo.app.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceViewHolder;

import com.brilazo.app.util.ThemeUtil;

public class AgencyPreferencesGroup extends PreferenceGroup {
    public int agencyId;

    public AgencyPreferencesGroup(Context context, int agencyId) {
        super(context, null);
        this.agencyId = agencyId;
    }

    @SuppressLint("PrivateResource")
    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Assumes the bound layout has a TextView with android.R.id.title; without one, the cast
        // result is null and the next call throws.
        TextView title = (TextView)holder.findViewById(android.R.id.title);
        title.setTextColor(
                ThemeUtil.getColor(getContext().getTheme(), android.R.attr.colorAccent));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        View root = holder.itemView;

        // Not clickable, so the header shows no ripple when touched
        root.setClickable(false);
        // setPadding takes raw pixels, so -60 is not scaled by screen density; it tightens the
        // space below the header.
        root.setPadding(0, 0, 0, -60);
    }

}
