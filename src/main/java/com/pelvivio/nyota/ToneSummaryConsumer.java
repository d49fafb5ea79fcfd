/*
 * Takes a CommsChannel and joins the names of its enabled tone selections with commas, using None
 * (manual) when none are enabled, and puts the result in a map under the key Tones.
 */
package com.pelvivio.nyota;

import com.pelvivio.nyota.dataObjects.CommsChannel;
import com.pelvivio.nyota.dataObjects.ToneSelection;

import java.util.HashMap;
import java.util.function.Consumer;

public final class ToneSummaryConsumer
implements Consumer {
    @Override
    public final void accept(Object object) {
        // Any exception, such as from an argument that isn't a CommsChannel, is swallowed.
        try {
            CommsChannel channel = (CommsChannel)object;
            HashMap hashMap = new HashMap();
            StringBuilder stringBuilder = new StringBuilder();
            // Enabled tones A and C with B disabled give "A, C"; a separator is added only before
            // the second and later names.
            for (ToneSelection toneSelection : channel.toneSelections) {
                if (!toneSelection.enabled) continue;
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(", ");
                }
                stringBuilder.append(toneSelection.name);
            }
            String tones = stringBuilder.toString().isEmpty() ? "None (manual)" : stringBuilder.toString();
            hashMap.put("Tones", tones);
        }
        catch (Exception exception) {}
    }
}
