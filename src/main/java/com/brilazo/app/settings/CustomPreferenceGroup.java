/*
 * Styles a preference group header with a mixed-case 16sp title in the theme's primary text color
 * and the din_bold font, plus the same -60 pixel bottom padding used by AgencyPreferencesGroup.
 * Unlike that class, it leaves the row clickable.
 */
package com.brilazo.app.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceViewHolder;

import com.brilazo.app.R;
import com.brilazo.app.util.ThemeUtil;

public class CustomPreferenceGroup extends PreferenceGroup {

    public CustomPreferenceGroup(Context context) {
        super(context, null);
    }

    @SuppressLint("PrivateResource")
    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView title = (TextView)holder.findViewById(android.R.id.title);
        View root = holder.itemView;
        title.setAllCaps(false);
        title.setTextColor(
                ThemeUtil.getColor(getContext().getTheme(), android.R.attr.textColorPrimary));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The font is looked up again on every bind, so each recycled row gets it even if its view
        // was styled differently before.
        Typeface font = ResourcesCompat.getFont(getContext(), R.font.din_bold);
        title.setTypeface(font);

        root.setPadding(0,0,0,-60);
    }
}
