/*
 * Holds one agency's settings as an immutable record and converts it between three forms: database
 * column values, a set of changed columns compared against another record, and an Android Parcel.
 * Multi-valued settings (response vocabulary, capabilities, hidden location icons) are kept as
 * single tab-joined strings. The list-taking constructors build these strings, and hasCapability
 * searches the capabilities string. getContentValues writes every column, while diff returns only
 * the columns whose newly read value differs from this record. writeToParcel and the Parcel
 * constructor must write and read fields in the same order.
 */
package com.brilazo.app.model.type;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brilazo.app.model.database.DbBaseAdapter;

import java.util.List;
import java.util.Objects;

/**
 * Every field is final and is set once by the first constructor; the other two constructors
 * delegate to it after joining their list arguments into strings.
 */
public class DbAgency extends DbBaseAdapter.Record implements Parcelable {
  @SuppressWarnings("unused")
  private static final String TAG = "DbAgency";

  /**
   * Each list-valued setting is stored as its entries joined with a tab, so an entry that itself
   * contained a tab would be indistinguishable from two separate entries.
   */
  public static final String CAPABILITIES_DELIMITER = "\t";
  public static final String RESPONSE_VOCABULARY_DELIMITER = "\t";
  public static final String HIDDEN_LOCATION_ICONS_DELIMITER = "\t";

  /**
   * Possible values that can be sent with agency.shift
   */
  public static final String[] SHIFT_VALUES = { "on", "off", "off_available", "auto" };
  public static final String[] VIBRATE_VALUES = {"0-1" , "0-1-1-1", "0-1-1-1-1-1", "0-2", "0-2-1-2", "0-3" };

  /**
   * Capability names that can be passed to hasCapability, which matches them as whole entries of
   * the tab-joined capabilities string.
   */
  public static final String OVERRIDE_ASSIGNMENT_CAPABILITY = "override_assignments";
  public static final String CREATE_ALERT_CAPABILITY = "create_alert";
  public static final String UPDATE_A911_LOCATIONS_CAPABILITY = "edit_locations";

  public final String title;
  public final String ringtone;
  public final String vibrate_pattern;
  public final String shift;
  public final boolean shift_lock;
  public final String response_vocabulary;
  public final String capabilities;
  public final String chat_notification_sound;
  public final String alert_notification_channel;
  /**
   * These Boolean objects can be null. diff ignores a null in the new record, and writeToParcel
   * sends null as 0, so after a parcel round trip null becomes false.
   */
  public final Boolean responders_layer_enabled;
  public final Boolean units_layer_enabled;
  public final Boolean locations_layer_enabled;
  public final String hidden_location_icons;
  /**
   * Nullable; writeToParcel uses writeValue for it, so a null id survives a parcel round trip.
   */
  public final Integer default_pagegroup_id;
  /**
   * Unlike the other Boolean settings, these two keep null as a distinct third state both in their
   * database columns and in the parcel.
   */
  public final Boolean override_silent_enabled;
  public final Boolean continuous_repaging_enabled;
  public final Boolean continuous_repaging_for_agencywide_enabled;
  public final String agency_uuid;
  public final Boolean everyone_chat;

  /**
   * Primary constructor: stores every argument exactly as given, expecting list-valued settings to
   * be tab-joined already.
   */
  public DbAgency(int id,
                  String title,
                  @Nullable String ringtone,
                  @Nullable String vibrate_pattern,
                  String shift,
                  boolean shift_lock,
                  String response_vocabulary,
                  @Nullable String capabilities,
                  String chat_notification_sound,
                  String alert_notification_channel,
                  Boolean responders_layer_enabled,
                  Boolean units_layer_enabled,
                  Boolean locations_layer_enabled,
                  @Nullable String hidden_location_icons,
                  Integer default_pagegroup_id,
                  Boolean override_silent_enabled,
                  Boolean continuous_repaging_enabled,
                  Boolean continuous_repaging_for_agencywide_enabled,
                  String agency_uuid,
                  Boolean everyone_chat) {
    super(id);
    this.title = title;
    this.ringtone = ringtone;
    this.vibrate_pattern = vibrate_pattern;
    this.shift = shift;
    this.shift_lock = shift_lock;
    this.response_vocabulary = response_vocabulary;
    this.capabilities = capabilities;
    this.chat_notification_sound = chat_notification_sound;
    this.alert_notification_channel = alert_notification_channel;
    this.responders_layer_enabled = responders_layer_enabled;
    this.units_layer_enabled = units_layer_enabled;
    this.locations_layer_enabled = locations_layer_enabled;
    this.hidden_location_icons = hidden_location_icons;
    this.default_pagegroup_id = default_pagegroup_id;
    this.override_silent_enabled = override_silent_enabled;
    this.continuous_repaging_enabled = continuous_repaging_enabled;
    this.continuous_repaging_for_agencywide_enabled = continuous_repaging_for_agencywide_enabled;
    this.agency_uuid = agency_uuid;
    this.everyone_chat = everyone_chat;
  }

  /**
   * Takes all three list-valued settings as lists and joins each with a tab. For example,
   * capabilities [create_alert, edit_locations] becomes "create_alert\tedit_locations". An empty
   * list becomes the empty string, while a null hidden-icons list stays null.
   */
  public DbAgency(int id,
                  String title,
                  @Nullable String ringtone,
                  @Nullable String vibrate_pattern,
                  String shift,
                  boolean shift_lock,
                  List<String> response_vocabulary_list,
                  List<String> capabilities_list,
                  String chat_notification_sound,
                  String alert_notification_channel,
                  Boolean responders_layer_enabled,
                  Boolean units_layer_enabled,
                  Boolean locations_layer_enabled,
                  @Nullable List<String> hidden_location_icons_list,
                  Integer default_pagegroup_id,
                  Boolean override_silent_enabled,
                  Boolean continuous_repaging_enabled,
                  Boolean continuous_repaging_for_agencywide_enabled,
                  String agency_uuid,
                  Boolean everyone_chat) {
    // A delegating this(...) call must be the first statement, so the joins are computed inline in
    // its argument list.
    this(id, title, ringtone, vibrate_pattern, shift, shift_lock,
         TextUtils.join(RESPONSE_VOCABULARY_DELIMITER, response_vocabulary_list),
         TextUtils.join(CAPABILITIES_DELIMITER         , capabilities_list),
         chat_notification_sound,
         alert_notification_channel,
         responders_layer_enabled,
         units_layer_enabled,
         locations_layer_enabled,
         hidden_location_icons_list == null ? null : TextUtils.join(HIDDEN_LOCATION_ICONS_DELIMITER, hidden_location_icons_list),
         default_pagegroup_id,
         override_silent_enabled,
         continuous_repaging_enabled,
         continuous_repaging_for_agencywide_enabled,
         agency_uuid,
         everyone_chat);
  }

  /**
   * Mixed form: only the response vocabulary arrives as a list to be joined; capabilities and
   * hidden location icons are passed through as already-joined strings.
   */
  public DbAgency(int id,
                  String title,
                  @Nullable String ringtone,
                  @Nullable String vibrate_pattern,
                  String shift,
                  boolean shift_lock,
                  List<String> response_vocabulary_list,
                  @Nullable String capabilities,
                  String chat_notification_sound,
                  String alert_notification_channel,
                  Boolean responders_layer_enabled,
                  Boolean units_layer_enabled,
                  Boolean locations_layer_enabled,
                  @Nullable String hidden_location_icons,
                  Integer default_pagegroup_id,
                  Boolean override_silent_enabled,
                  Boolean continuous_repaging_enabled,
                  Boolean continuous_repaging_for_agencywide_enabled,
                  String agency_uuid,
                  Boolean everyone_chat) {
    this(id, title, ringtone, vibrate_pattern, shift, shift_lock,
         TextUtils.join(RESPONSE_VOCABULARY_DELIMITER, response_vocabulary_list),
         capabilities,
         chat_notification_sound,
         alert_notification_channel,
         responders_layer_enabled,
         units_layer_enabled,
         locations_layer_enabled,
         hidden_location_icons,
         default_pagegroup_id,
         override_silent_enabled,
         continuous_repaging_enabled,
         continuous_repaging_for_agencywide_enabled,
         agency_uuid,
         everyone_chat);
  }

  @NonNull
  @Override
  public ContentValues getContentValues() {
    ContentValues cv = new ContentValues();
    cv.put("_id", id);
    // The title is stored under the column name "name"; diff writes the same column name.
    cv.put("name", title);
    cv.put("ringtone", ringtone);
    cv.put("vibrate_pattern", vibrate_pattern);
    cv.put("shift", shift);
    cv.put("shift_lock", shift_lock);
    cv.put("response_vocabulary", response_vocabulary);
    cv.put("capabilities", capabilities);
    cv.put("chat_notification_sound", chat_notification_sound);
    cv.put("alert_notification_channel", alert_notification_channel);
    cv.put("responders_layer_enabled", responders_layer_enabled);
    cv.put("units_layer_enabled", units_layer_enabled);
    cv.put("locations_layer_enabled", locations_layer_enabled);
    cv.put("hidden_location_icons", hidden_location_icons);
    cv.put("default_pagegroup_id", default_pagegroup_id);
    // These two columns are stored as integers: -1 for null, 1 for true, 0 for false. The other
    // Boolean columns receive the Boolean object directly.
    cv.put("override_silent_enabled", override_silent_enabled == null ? -1 : override_silent_enabled ? 1 : 0);
    cv.put("continuous_repaging_enabled", continuous_repaging_enabled == null ? -1 : continuous_repaging_enabled? 1 : 0);
    cv.put("continuous_repaging_for_agencywide_enabled", continuous_repaging_for_agencywide_enabled);
    cv.put("agency_uuid", agency_uuid);
    cv.put("everyone_chat", everyone_chat);
    return cv;
  }

  @NonNull
  @Override
  public ContentValues diff(DbBaseAdapter.Record r) {
    // The cast requires r to be a DbAgency; any other Record type throws ClassCastException here.
    DbAgency newRead = (DbAgency) r;

    ContentValues cv = new ContentValues();
    // For most fields a null in the new record counts as not supplied and never clears the stored
    // value. For example, a new ringtone of null leaves the existing ringtone untouched.
    if (newRead.title != null && !newRead.title.equals(title)) {
      cv.put("name", newRead.title);
    }
    if (newRead.ringtone != null && !newRead.ringtone.equals(ringtone)) {
      cv.put("ringtone", newRead.ringtone);
    }
    if (newRead.vibrate_pattern != null && !newRead.vibrate_pattern.equals(vibrate_pattern)) {
      cv.put("vibrate_pattern", newRead.vibrate_pattern);
    }
    if (newRead.shift != null && !newRead.shift.equals(shift)) {
      cv.put("shift", newRead.shift);
    }
    // shift_lock is a primitive boolean, so every change is written, in either direction.
    if (newRead.shift_lock != shift_lock) {
      cv.put("shift_lock", newRead.shift_lock);
    }
    if (newRead.response_vocabulary != null && !newRead.response_vocabulary.equals(response_vocabulary)) {
      cv.put("response_vocabulary", newRead.response_vocabulary);
    }
    if (newRead.capabilities != null && !newRead.capabilities.equals(capabilities)) {
      cv.put("capabilities", newRead.capabilities);
    }
    if (newRead.chat_notification_sound != null && !newRead.chat_notification_sound.equals(chat_notification_sound)) {
      cv.put("chat_notification_sound", newRead.chat_notification_sound);
    }
    if (newRead.alert_notification_channel != null && !newRead.alert_notification_channel.equals(alert_notification_channel)) {
      cv.put("alert_notification_channel", newRead.alert_notification_channel);
    }
    if (newRead.responders_layer_enabled != null && newRead.responders_layer_enabled != responders_layer_enabled) {
      cv.put("responders_layer_enabled", newRead.responders_layer_enabled);
    }
    if (newRead.units_layer_enabled != null && newRead.units_layer_enabled != units_layer_enabled) {
      cv.put("units_layer_enabled", newRead.units_layer_enabled);
    }
    if (newRead.locations_layer_enabled != null && newRead.locations_layer_enabled != locations_layer_enabled) {
      cv.put("locations_layer_enabled", newRead.locations_layer_enabled);
    }
    if (newRead.hidden_location_icons != null && !newRead.hidden_location_icons.equals(hidden_location_icons)) {
      cv.put("hidden_location_icons", newRead.hidden_location_icons);
    }
    // Integers are compared with equals, so two ids with the same number count as unchanged.
    if (newRead.default_pagegroup_id != null && !newRead.default_pagegroup_id.equals(default_pagegroup_id)) {
      cv.put("default_pagegroup_id", newRead.default_pagegroup_id);
    }
    // These two checks have no null guard. A change from true or false to null is written as -1,
    // matching the encoding used by getContentValues.
    if (newRead.override_silent_enabled != override_silent_enabled) {
      cv.put("override_silent_enabled", newRead.override_silent_enabled == null ? -1 : newRead.override_silent_enabled ? 1 : 0);
    }
    if (newRead.continuous_repaging_enabled != continuous_repaging_enabled) {
      cv.put("continuous_repaging_enabled", newRead.continuous_repaging_enabled == null ? -1 : newRead.continuous_repaging_enabled ? 1 : 0);
    }
    if (newRead.continuous_repaging_for_agencywide_enabled != null && newRead.continuous_repaging_for_agencywide_enabled != continuous_repaging_for_agencywide_enabled) {
      cv.put("continuous_repaging_for_agencywide_enabled", newRead.continuous_repaging_for_agencywide_enabled);
    }
    // Objects.equals treats two nulls as equal, and there is no null guard here, so unlike the
    // other string fields a null uuid in the new record replaces a stored one.
    if (!Objects.equals(agency_uuid, newRead.agency_uuid)) {
      cv.put("agency_uuid", newRead.agency_uuid);
    }
    if (newRead.everyone_chat != null && newRead.everyone_chat != everyone_chat) {
      cv.put("everyone_chat", newRead.everyone_chat);
    }

    return cv;
  }

  /**
   * Wraps both the stored string and the query in tabs so that only whole entries match. With
   * capabilities "create_alert\tedit_locations", "edit_locations" is found as
   * "\tedit_locations\t", but "edit" is not. Null capabilities means no capability matches.
   */
  public boolean hasCapability(String capability) {
    if (capabilities == null) {
      return false;
    } else {
      return (CAPABILITIES_DELIMITER + capabilities + CAPABILITIES_DELIMITER)
          .contains(CAPABILITIES_DELIMITER + capability + CAPABILITIES_DELIMITER);
    }
  }

  // Parcelable methods
  public static final Creator<DbAgency> CREATOR = new Creator<DbAgency>() {
    // Rebuilds a record from a parcel by delegating to the Parcel constructor below.
    @Override
    public DbAgency createFromParcel(Parcel in) { return new DbAgency(in); }

    @Override
    public DbAgency[] newArray(int size) {
      return new DbAgency[size];
    }
  };

  /**
   * Returns 0 because no file descriptors are written into the parcel.
   */
  @Override
  public int describeContents() { return 0; }

  /**
   * The write order here defines the parcel layout. The Parcel constructor reads the same fields
   * in the same sequence, so adding or moving a field means changing both methods.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeString(title);
    dest.writeString(ringtone);
    dest.writeString(vibrate_pattern);
    dest.writeString(shift);
    // shift_lock is primitive and is written as 1 or 0.
    dest.writeInt(shift_lock ? 1 : 0);
    dest.writeString(response_vocabulary);
    dest.writeString(capabilities);
    dest.writeString(chat_notification_sound);
    dest.writeString(alert_notification_channel);
    // Each of these is written as 1 only when non-null and true; null and false are both sent as
    // 0.
    dest.writeInt(responders_layer_enabled != null && responders_layer_enabled ? 1 : 0);
    dest.writeInt(units_layer_enabled != null && units_layer_enabled ? 1 : 0);
    dest.writeInt(locations_layer_enabled != null && locations_layer_enabled ? 1 : 0);
    dest.writeString(hidden_location_icons);
    // writeValue records the value's type along with it, so readValue can return null or an
    // Integer.
    dest.writeValue(default_pagegroup_id);
    // Writes -1 for null, then 1 or 0 otherwise, mirroring the three-state database encoding used
    // for this setting.
    if (override_silent_enabled != null) {
      dest.writeInt(override_silent_enabled ? 1 : 0);
    } else {
      dest.writeInt(-1);
    }
    if (continuous_repaging_enabled != null) {
      dest.writeInt(continuous_repaging_enabled ? 1 : 0);
    } else {
      dest.writeInt(-1);
    }
    // Collapsed to 1 or 0 like the layer flags, so null is sent as false.
    dest.writeInt(continuous_repaging_for_agencywide_enabled != null && continuous_repaging_for_agencywide_enabled ? 1 : 0);
    dest.writeString(agency_uuid);
    dest.writeInt(everyone_chat != null && everyone_chat ? 1 : 0);
  }


  /**
   * Reads in exactly the order writeToParcel wrote. The id comes first because it must be passed
   * to the superclass constructor before any field is assigned.
   */
  public DbAgency(Parcel in) {
    super(in.readInt());
    title = in.readString();
    ringtone = in.readString();
    vibrate_pattern = in.readString();
    shift = in.readString();
    // Any positive int reads as true, so the 1 or 0 written above maps back to true or false.
    shift_lock = in.readInt() > 0;
    response_vocabulary = in.readString();
    capabilities = in.readString();
    chat_notification_sound = in.readString();
    alert_notification_channel = in.readString();
    responders_layer_enabled = in.readInt() > 0;
    units_layer_enabled = in.readInt() > 0;
    locations_layer_enabled = in.readInt() > 0;
    hidden_location_icons = in.readString();
    // Uses Integer's class loader to rebuild the value that writeValue stored, which may be null.
    default_pagegroup_id = (Integer) in.readValue(Integer.class.getClassLoader());
    int val = in.readInt();
    // A value above -1 means non-null, so 1 gives true and 0 gives false, while -1 yields null.
    override_silent_enabled = val > -1 ? val > 0 : null;
    val = in.readInt();
    continuous_repaging_enabled = val > -1 ? val > 0 : null;
    // Unlike the two fields above, this flag cannot come back as null, because only 1 or 0 was
    // written.
    continuous_repaging_for_agencywide_enabled = in.readInt() > 0;
    agency_uuid = in.readString();
    // Read last, matching its position as the final write in writeToParcel.
    everyone_chat = in.readInt() > 0;
  }
}
