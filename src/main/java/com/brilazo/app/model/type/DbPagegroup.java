/*
 * Holds one page group row for an agency, with membership, lock, chat and repaging flags plus a
 * notification channel and ringtone. It turns the row into column values either in full or as only
 * the columns a newer read changed. channel_id, ringtone and continuous_repaging_enabled are not
 * final, so they can be changed on an existing record before it is written.
 */
package com.brilazo.app.model.type;

import android.content.ContentValues;
import android.text.TextUtils;

import com.brilazo.app.model.database.DbBaseAdapter;

public class DbPagegroup extends DbBaseAdapter.Record {
    private static final String TAG = "DbPagegroup";

    public final int agency_id;
    public final String title;
    public final boolean member;
    public final boolean locked;
    public final boolean chat_disabled;
    public boolean continuous_repaging_enabled;
    public String channel_id;
    public String ringtone;

    public DbPagegroup(
            int id,
            int agency_id,
            String title, boolean member, boolean locked, String channel_id, String ringtone, boolean chat_disabled, boolean continuous_repaging_enabled) {
        super(id);
        this.agency_id = agency_id;
        this.title = title;
        this.member = member;
        this.locked = locked;
        this.channel_id = channel_id;
        this.ringtone = ringtone;
        this.chat_disabled = chat_disabled;
        this.continuous_repaging_enabled = continuous_repaging_enabled;
    }

    /**
     * Returns only the columns whose value in newRead differs, keyed as in getContentValues, with
     * channel_id stored under notification_channel_id; newRead must be a DbPagegroup or the cast
     * throws.
     */
    @Override
    public ContentValues diff(DbBaseAdapter.Record record) {
        DbPagegroup newRead = (DbPagegroup)  record;

        ContentValues diffs = new ContentValues();

        if (newRead.agency_id != this.agency_id)
            diffs.put("agency_id", newRead.agency_id);
        // A null title in the new read is skipped, so it never clears the stored title.
        if (newRead.title != null && !newRead.title.equals(this.title))
            diffs.put("title", newRead.title);
        if (newRead.member != this.member)
            diffs.put("member", newRead.member);
        if (newRead.locked != this.locked)
            diffs.put("locked", newRead.locked);
        // TextUtils.equals treats two nulls as equal, so a null channel id or ringtone counts as a
        // change only when the other side is non-null, and then null is written.
        if (!TextUtils.equals(newRead.channel_id, this.channel_id))
            diffs.put("notification_channel_id", newRead.channel_id);
        if (!TextUtils.equals(newRead.ringtone, this.ringtone))
            diffs.put("ringtone", newRead.ringtone);
        if (newRead.chat_disabled != this.chat_disabled)
            diffs.put("chat_disabled", newRead.chat_disabled);
        if (newRead.continuous_repaging_enabled != this.continuous_repaging_enabled)
            diffs.put("continuous_repaging_enabled", newRead.continuous_repaging_enabled);

        return diffs;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("agency_id", agency_id);
        values.put("title", title);
        values.put("member", member);
        values.put("locked", locked);
        values.put("notification_channel_id", channel_id);
        values.put("ringtone", ringtone);
        values.put("chat_disabled", chat_disabled);
        values.put("continuous_repaging_enabled", continuous_repaging_enabled);
        return values;
    }
}
