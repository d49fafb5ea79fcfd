/*
 * A list preference whose initial value is the string form of the given ringtone URI; a null URI
 * throws.
 */
package com.brilazo.app.settings;

import android.content.Context;
import android.net.Uri;

import androidx.preference.ListPreference;

public class RingtonePreference extends ListPreference {

    public RingtonePreference(Context context, Uri defaultRingtone) {
        super(context);

        setValue(defaultRingtone.toString());
    }
}
