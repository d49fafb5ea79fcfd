/*
 * Provides a list preference whose chooser dialog shows a description under each entry. onClick
 * builds a ChatNotificationOptionsAdapter from the entries, the descriptions and the current
 * entry. It then opens a single-choice dialog at the current value's index. A tap passes the
 * chosen entry value through the change listener before saving it, then closes the dialog. getView
 * indexes descriptions by position, so setDescriptions must succeed before the dialog opens.
 */
package com.brilazo.app.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.ListPreference;

import com.brilazo.app.R;

public class DescribedListPreference extends ListPreference {

    /**
     * Index into the entries of the checked row; -1 when the current value is not among the entry
     * values.
     */
    private int mClickedDialogEntryIndex;
    private ListAdapter mListAdapter;
    private CharSequence[] descriptions;

    public DescribedListPreference(Context context) {
        super(context);
    }

    public static class ChatNotificationOptionsAdapter extends ArrayAdapter<CharSequence> {

        private final CharSequence[] descriptions;
        private final CharSequence selected;

        public ChatNotificationOptionsAdapter(Context context, CharSequence[] entries,
                                              CharSequence[] descriptions,
                                              CharSequence selected) {
            super(context,
                    R.layout.select_dialog_with_descriptions,
                    entries);

            this.descriptions = descriptions;
            this.selected = selected;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            CharSequence item = getItem(position);

            if (convertView == null) {
                // Reuses convertView when the list hands one back and inflates a new row only when
                // it is null.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.select_dialog_with_descriptions, parent, false);
            }

            TextView name = convertView.findViewById(R.id.option_name);
            name.setText(item);
            TextView desc = convertView.findViewById(R.id.option_desc);
            desc.setText(descriptions[position]);

            // Assumes option_name is a CheckedTextView in select_dialog_with_descriptions.
            CheckedTextView ctv = (CheckedTextView)name;
            // Compared by reference, not content, so a row is checked only when item is the very
            // object passed as selected.
            ctv.setChecked(item==selected);

            return convertView;
        }
    }

    @Override
    public void onClick() {
        mListAdapter = new ChatNotificationOptionsAdapter(getContext(),
                getEntries(),
                descriptions,
                getEntry());
        // If getValue() matches no entry value, the index is -1 and setSingleChoiceItems
        // preselects no row.
        mClickedDialogEntryIndex = findIndexOfValue(getValue());
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setSingleChoiceItems(mListAdapter,
                mClickedDialogEntryIndex,
                (di, which) -> {
                    // notifyChanged runs only when the pick differs from the previous index, so
                    // tapping the current row does not redraw.
                    if (mClickedDialogEntryIndex != which) {
                        mClickedDialogEntryIndex = which;
                        notifyChanged();
                    }
                    CharSequence[] entryValues = getEntryValues();
                    // Guards against -1 and missing entry values before indexing.
                    if (mClickedDialogEntryIndex >= 0 && entryValues != null) {
                        String value = entryValues[mClickedDialogEntryIndex].toString();
                        // The change listener can veto: on false the value stays unchanged, but
                        // the dialog is still dismissed.
                        if (callChangeListener(value)) {
                            setValue(value);
                        }
                    }
                    di.dismiss();
                });
        builder.setNegativeButton(R.string.cancel, (d, which) -> d.dismiss());
        // A tap on a row already commits the choice, so no confirm button is given.
        builder.setPositiveButton(null, null);
        builder.create().show();
    }

    public void setDescriptions(CharSequence[] descriptions) {
        // A descriptions array whose length differs from the entries is ignored; for example, 3
        // entries and 2 descriptions leave the earlier descriptions in place.
        if (getEntries().length==descriptions.length) {
            this.descriptions = descriptions;
        }
    }

}
