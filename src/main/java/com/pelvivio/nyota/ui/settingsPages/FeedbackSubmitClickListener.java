/*
 * Sends written feedback from a text-input dialog as an analytics event when the submit button is
 * pressed. It reads the field that the builder stored during create(), trims it, and sends it
 * under the "Response" property only if some text is left.
 */
package com.pelvivio.nyota.ui.settingsPages;

import android.content.DialogInterface;
import android.widget.EditText;

import com.pelvivio.nyota.ActiveCommsModule;
import com.pelvivio.nyota.MixpanelAnalyticsListener;

import java.util.HashMap;

public final class FeedbackSubmitClickListener implements DialogInterface.OnClickListener {
    public final TextInputDialogBuilder builder;

    public FeedbackSubmitClickListener(TextInputDialogBuilder textInputDialogBuilder) {
        this.builder = textInputDialogBuilder;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The field stays null until the builder's create() has run; in that case a click does
        // nothing, not even dismissing the dialog.
        EditText editText = this.builder.input;
        if (editText != null) {
            String trim = editText.getText().toString().trim();
            // Whitespace-only input sends no event but still closes the dialog below.
            if (!trim.isEmpty()) {
                MixpanelAnalyticsListener mixpanelAnalyticsListener = ActiveCommsModule.getInstance().analyticsListener;
                final HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("Response", trim);
                mixpanelAnalyticsListener.sendCustomEvent("Comms/ROIP/Interface/NewOverlayWrittenFeedback", hashMap, null);
            }
            dialogInterface.dismiss();
        }
    }
}
