/*
 * Covers the ringtone and pagegroup screens of agency 501. A content provider registered under the
 * MediaStore authority answers sound queries, so the ringtone list has entries. After the last
 * entry is chosen for pagegroup 601, the test checks that pagegroup's notification channel now
 * plays that sound. It then returns to general settings, opens the pagegroups screen and clicks
 * Officers. Finally it waits until 602 leaves the member's pagegroup list on the server.
 */
package com.brilazo.app.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.brilazo.app.MainActivity;
import com.brilazo.app.OnStandIn;
import com.brilazo.app.R;
import com.brilazo.app.settings.fragment.GeneralSettingsFragment;
import com.brilazo.app.settings.fragment.PagegroupSettingsFragment;
import com.brilazo.app.settings.fragment.RingtoneSettingsFragment;
import com.brilazo.app.shared.Active911Application;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

/** Ringtones and pagegroups of an agency (job 23), reached from the general settings screen. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneAndPagegroupSettingsTest extends OnStandIn {

    /**
     * Searches by title. It returns a direct child that matches; otherwise it descends into the
     * first non-empty AgencyPreferencesGroup of agency 501 it meets and returns that search's
     * result without going on to later siblings. It throws when neither finds the title.
     */
    private static Preference titled(PreferenceGroup group, String title) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            // The null check comes first because contentEquals throws on a null title.
            if (p.getTitle() != null && title.contentEquals(p.getTitle())) return p;
            // The group must be non-empty and belong to agency 501, so other agencies' groups are
            // passed over.
            if (p instanceof PreferenceGroup && ((PreferenceGroup) p).getPreferenceCount() > 0 && p instanceof AgencyPreferencesGroup
                    && ((AgencyPreferencesGroup) p).agencyId == 501) return titled((PreferenceGroup) p, title);
        }
        throw new AssertionError("no preference " + title);
    }

    /** The device's notification sounds, as MediaStore lists them: one internal sound (columns RingtoneManager reads). */
    public static class Sounds extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query gets the four columns, but only a query on the internal audio URI gets a row
         * (id 7, "Klaxon"); other volumes list no sounds.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor sounds = new MatrixCursor(new String[]{"_id", "title", "uri", "title_key"});
            if (uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) sounds.addRow(new Object[]{7, "Klaxon", uri.toString(), "klaxon"});
            return sounds;
        }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aRingtoneSetsTheChannelSoundAndAPagegroupToggleReachesTheServer() throws Exception {
        // The audio permission is granted before the main screen opens, so the ringtone screen can
        // query sounds.
        shadowOf(Active911Application.getInstance()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // The provider is registered before mainScreen, so MediaStore queries reach it from the
        // start.
        Robolectric.buildContentProvider(Sounds.class).create(MediaStore.AUTHORITY);
        MainActivity main = mainScreen();
        GeneralSettingsFragment settings = shown(main);
        awaitTrue(() -> settings.findPreference("501_ringtone_preference") != null);
        settings.findPreference("501_ringtone_preference").performClick();
        awaitTrue(() -> shown(main) instanceof RingtoneSettingsFragment);
        RingtonePreference ringtone = ((RingtoneSettingsFragment) shown(main)).findPreference("pg601_ringtone_preference");
        // The last entry value is taken, so the test does not rely on the list's order or length.
        String sound = ringtone.getEntryValues()[ringtone.getEntryValues().length - 1].toString();
        choose(ringtone, sound);
        String channel = Active911Application.getModel().getPagegroup(601).channel_id;
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is looked up by the id the model holds for pagegroup 601, and its sound URI
        // must read back as the chosen entry value.
        assertEquals(sound, notifications.getNotificationChannel(channel).getSound().toString());

        main.getOnBackPressedDispatcher().onBackPressed();
        awaitTrue(() -> shown(main) instanceof GeneralSettingsFragment);
        GeneralSettingsFragment general = shown(main);
        // The agency's ringtone row is awaited before searching, as the agency rows may not be
        // there yet after going back.
        awaitTrue(() -> general.findPreference("501_ringtone_preference") != null);
        // The pagegroups entry sits inside agency 501's group, which titled descends into.
        titled(general.getPreferenceScreen(), main.getString(R.string.pref_title_pagegroups)).performClick();
        awaitTrue(() -> shown(main) instanceof PagegroupSettingsFragment);
        titled(((PreferenceFragmentCompat) shown(main)).getPreferenceScreen(), "Officers").performClick();
        // Returns false while 602 is still listed and true once it is gone, including when the
        // list is empty.
        awaitTrue(() -> {
            for (JsonElement pg : api.find("members", "uuid", "m-501-1001").getAsJsonArray("pagegroups")) if (pg.getAsInt() == 602) return false;
            return true;
        });
    }
}
