/*
 * Builds a themed Material alert dialog whose body is a multiline text field inflated through the
 * host fragment, with an optional length cap. create() inflates the layout, keeps the field in
 * input, and sets it as the view before building. The positive listener reads input when clicked,
 * so the field only exists after create() has run.
 */
package com.pelvivio.nyota.ui.settingsPages;

import android.content.DialogInterface;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.brilazo.app.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class TextInputDialogBuilder extends MaterialAlertDialogBuilder {
    public final Fragment hostFragment;
    /**
     * Zero or less means no length limit; it must be set before create(), where the filter is
     * applied.
     */
    public int inputMaxLength = 0;
    public EditText input;

    public TextInputDialogBuilder(Fragment context) {
        // requireActivity() throws if the fragment is not attached, so the builder must be made
        // while the fragment has an activity.
        super(context.requireActivity(), R.style.ThemedMaterialAlertDialog);
        this.hostFragment = context;
    }

    /**
     * The submit button's listener: it sends the trimmed text of this builder's field.
     */
    public DialogInterface.OnClickListener getPositiveClickListener() {
        return new FeedbackSubmitClickListener(this);
    }

    @Override
    public AlertDialog create() {
        RelativeLayout body = (RelativeLayout) hostFragment.getLayoutInflater().inflate(R.layout.multiline_text_input_dialog, null);
        input = body.findViewById(R.id.text_input_dialog_field);
        // For example, inputMaxLength 500 stops typing at 500 characters; setFilters replaces any
        // filters the layout gave the field.
        if (inputMaxLength > 0) {
            final var fArray = new InputFilter[1];
            fArray[0] = new InputFilter.LengthFilter(inputMaxLength);
            input.setFilters(fArray);
        }
        // The body must be set before super.create() so that the built dialog contains it.
        setView(body);
        return super.create();
    }
}
