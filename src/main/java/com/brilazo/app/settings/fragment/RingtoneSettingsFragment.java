/*
 * Reads the device's notification sounds once, then adds a RingtonePreference for each member
 * pagegroup that offers all of them. The pagegroup's own sound is preselected, or the agency's if
 * it has none. Choosing a sound copies the stored pagegroup with the new ringtone and passes it to
 * NotificationUtils with the agency and whether the app may read storage or media. The base
 * listener then decides whether the change is accepted.
 */
package com.brilazo.app.settings.fragment;

import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.Preference;

import com.brilazo.app.R;
import com.brilazo.app.fcm.NotificationUtils;
import com.brilazo.app.model.type.DbAgency;
import com.brilazo.app.model.type.DbPagegroup;
import com.brilazo.app.settings.RingtonePreference;
import com.brilazo.app.shared.Active911Application;
import com.brilazo.app.util.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Ringtone of each pagegroup the user belongs to, for the agency given by the "agencyId" argument.
 * A pagegroup's notification channel is rebuilt with the new sound, since a channel's sound cannot
 * change once it exists.
 */
public class RingtoneSettingsFragment extends BaseSettingsFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_repage);
        findPreference("title").setTitle(R.string.pref_title_ringtones);

        int agencyId = requireArguments().getInt("agencyId");
        DbAgency agency = Active911Application.getModel().getAgency(agencyId);
        // Read once and passed to every channel update made from this screen.
        boolean willRing = PermissionUtil.hasStorageOrMediaReadPermissions(requireActivity());

        // The notification sounds on the device, the app's own among them once RingtonesUtil has
        // copied them.
        List<CharSequence> titles = new ArrayList<>();
        List<CharSequence> uris = new ArrayList<>();
        RingtoneManager ringtoneManager = new RingtoneManager(requireActivity());
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
        // Each cursor row's position is also its index for getRingtoneUri, so titles and uris stay
        // aligned entry by entry.
        Cursor cursor = ringtoneManager.getCursor();
        while (cursor.moveToNext()) {
            titles.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
            uris.add(ringtoneManager.getRingtoneUri(cursor.getPosition()).toString());
        }

        for (DbPagegroup group : Active911Application.getModel().getPagegroups(agency)) {
            if (!group.member) {
                continue;
            }
            // An empty or null pagegroup ringtone falls back to the agency's; if both are null,
            // current stays null.
            String current = group.ringtone != null && !group.ringtone.isEmpty() ? group.ringtone : agency.ringtone;
            // Keeps the current sound selectable even when the device no longer lists it.
            if (current != null && !uris.contains(current)) {
                // The lists are shared by all pagegroups, so a sound inserted for one stays on the
                // lists of those built after it.
                titles.add(0, current);
                uris.add(0, current);
            }
            RingtonePreference preference = new RingtonePreference(requireActivity(),
                    Uri.parse(current != null ? current : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()));
            preference.setLayoutResource(R.layout.custom_preference);
            // The key is built from the pagegroup id, for example pg7_ followed by the ringtone
            // property name, so each preference is distinct.
            preference.setKey("pg" + group.id + "_" + PROPERTY_RINGTONE_PREFERENCE);
            preference.setTitle(group.title);
            preference.setPersistent(false);
            preference.setEntries(titles.toArray(new CharSequence[0]));
            preference.setEntryValues(uris.toArray(new CharSequence[0]));
            BasePreferenceChangeListener.updatePreference(preference, preference.getValue());
            preference.setOnPreferenceChangeListener(new BasePreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference changed, Object value) {
                    // Fetches the pagegroup again rather than using the loop's copy, so fields
                    // changed since the screen opened are kept.
                    DbPagegroup stored = Active911Application.getModel().getPagegroup(group.id);
                    // Stores the new channel and its sound with the pagegroup.
                    NotificationUtils.updatePagegroupNotificationChannel(new DbPagegroup(stored.id, stored.agency_id,
                            stored.title, stored.member, stored.locked, stored.channel_id, value.toString(),
                            stored.chat_disabled, stored.continuous_repaging_enabled), agency, willRing, true);
                    // The base listener's answer decides whether the new value is accepted.
                    return super.onPreferenceChange(changed, value);
                }
            });
            getPreferenceScreen().addPreference(preference);
        }
    }
}
