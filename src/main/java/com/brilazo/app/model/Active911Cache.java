/*
 * Keeps in-memory maps of alerts, agencies, pagegroups and devices in front of five database
 * tables, along with the last call-home time from the default SharedPreferences. Reads go through
 * retrieve methods: a record missing from its map is loaded from its table on first use, and the
 * retrieveAll methods load a whole table once and then hand out copies. Save methods write to the
 * table first and then re-read the row into the map. Remove methods delete the row and drop the
 * map entry. Caching an alert also loads its agency, which the by-agency grouping relies on, while
 * responses are read and written straight through their table and never held in memory.
 */
package com.brilazo.app.model;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.collection.SparseArrayCompat;

import com.brilazo.app.fcm.NotificationUtils;
import com.brilazo.app.model.database.DbAgenciesTable;
import com.brilazo.app.model.database.DbAlertsTable;
import com.brilazo.app.model.database.DbBaseAdapter;
import com.brilazo.app.model.database.DbDevicesTable;
import com.brilazo.app.model.database.DbPagegroupsTable;
import com.brilazo.app.model.database.DbResponsesTable;
import com.brilazo.app.model.type.DbAgency;
import com.brilazo.app.model.type.DbAlert;
import com.brilazo.app.model.type.DbDevice;
import com.brilazo.app.model.type.DbPagegroup;
import com.brilazo.app.model.type.DbResponse;
import com.brilazo.app.shared.Active911Application;
import com.brilazo.app.util.RingtonesUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"WeakerAccess", "unused", "unchecked"})
public class Active911Cache {
    private static final String TAG = "Active911Cache";

    // Starts at the epoch (0 ms) when "last_call_home" has never been saved, and setLastCallHome
    // keeps this field and the preference in step.
    private Date mLastCallHome;
    private Context mContext;

    private DbAlertsTable mAlertsTable;
    private DbAgenciesTable mAgenciesTable;
    private DbPagegroupsTable mPagegroupsTable;
    private DbResponsesTable mResponsesTable;
    private DbDevicesTable mDevicesTable;

    // Each flag is set once the matching retrieveAll method has loaded the whole table. Nothing in
    // this class clears them, so later retrieveAll calls serve only the map, which the save and
    // remove methods keep current.
    private boolean allAlertsCached = false;
    private boolean allAgenciesCached = false;
    private boolean allDevicesCached = false;

    // Local caches, so we don't have to bother the database.
    private SparseArrayCompat<DbAlert> mAlerts = new SparseArrayCompat<>();
    private SparseArrayCompat<DbAgency> mAgencies = new SparseArrayCompat<>();
    private SparseArrayCompat<DbPagegroup> mPagegroups = new SparseArrayCompat<>();
    private SparseArrayCompat<DbDevice> mDevices = new SparseArrayCompat<>();

    // Each table object is built from the same Context. The constructor reads only the call-home
    // time, and every record map starts empty and fills lazily.
    public Active911Cache(Context context) {
        this.mContext = context;
        this.mAlertsTable = new DbAlertsTable(this.mContext);
        this.mAgenciesTable = new DbAgenciesTable(this.mContext);
        this.mPagegroupsTable = new DbPagegroupsTable(this.mContext);
        this.mResponsesTable = new DbResponsesTable(this.mContext);
        this.mDevicesTable = new DbDevicesTable(this.mContext);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.mContext);
        mLastCallHome = new Date(preferences.getLong("last_call_home", 0));
    }

    // When the table has no row for this id, the null it returns is ignored by the record
    // overload, leaving the map unchanged.
    private void cacheAgency(int id) {
        this.cacheAgency((DbAgency)mAgenciesTable.get(id));
    }

    private void cacheAlert(int id) {
        this.cacheAlert((DbAlert)mAlertsTable.get(id));
    }

    private void cacheAllAgencies() {

        for (DbBaseAdapter.Record result : mAgenciesTable.list()) {
            this.cacheAgency((DbAgency)result);
        }

        this.allAgenciesCached = true;
    }

    // Agencies are loaded first so that every cached alert's agency is already in memory. The
    // retention preference is stored as a string with a default of "3"; a value that is not an
    // integer makes parseInt throw NumberFormatException before anything is cached.
    private void cacheAllAlerts() {
        if (!allAgenciesCached) cacheAllAgencies();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        int retentionDays = Integer.parseInt(prefs.getString("alert_retention", "3"));

        for (DbBaseAdapter.Record result : mAlertsTable.list(retentionDays)) {
            this.cacheAlert((DbAlert)result);
        }

        this.allAlertsCached = true;
    }

    private void cacheAllDevices() {

        for (DbBaseAdapter.Record result : mDevicesTable.list()) {
            this.cacheDevice((DbDevice)result);
        }

        this.allDevicesCached = true;
    }

    private void cacheDevice(int id) {
        this.cacheDevice((DbDevice)mDevicesTable.get(id));
    }

    private void cachePagegroup(int id) {
        this.cachePagegroup((DbPagegroup)mPagegroupsTable.get(id));
    }

    /* -------------------------------------------------------------------------------------------
     * delete-related functions
     * -------------------------------------------------------------------------------------------
     */

    public int clearAlerts(int agencyId) {

        // Remove the alerts from the database.
        int count = mAlertsTable.removeAgencyAlerts(agencyId);

        // Remove all associated notifications
        ArrayList<Integer> idsToRemove = new ArrayList<>();
        // Only alerts already in mAlerts are checked for notifications to cancel. Their ids are
        // collected first and removed after the loop, because removing entries inside this index
        // loop would shift later entries and skip some.
        for (int i = 0; i < mAlerts.size(); i++) {
            DbAlert alert = mAlerts.valueAt(i);
            if (alert.agency_id == agencyId) {
                idsToRemove.add(mAlerts.keyAt(i));
            }
        }
        // Notifications are cancelled by alert id, which is also the key the map uses.
        NotificationManager manager = (NotificationManager)Active911Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        for (int id : idsToRemove) {
            manager.cancel(id);
            mAlerts.remove(id);
        }

        return count;
    }

    public boolean removeAlert(int alertId) {
        // The notification and the cached entry are touched only when the table reports that the
        // row was removed.
        boolean status = mAlertsTable.removeAlert(alertId);

        if (status) {
            NotificationManager manager = (NotificationManager) Active911Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(alertId);

            mAlerts.remove(alertId);
        }

        return status;
    }

    /**
     * Get the IDs of all cached Alerts, grouped by the UUID of their Agency.
     *
     * @return Lists of Alert IDs mapped by Agency UUIDs.
     */
    public Map<String, ArrayList<Integer>> getAllAlertsByAgency() {
        // Reads only what is already in memory and loads nothing, so an alert whose agency is not
        // cached is left out. For example, cached alerts 5 and 9 of agency 2, whose UUID is "u",
        // give {"u": [5, 9]}.
        Map<String, ArrayList<Integer>> results = new HashMap<>();
        for (int i = 0; i < mAlerts.size(); i++) {
            DbAlert alert = mAlerts.valueAt(i);
            if (alert == null) {
                continue;
            }

            DbAgency agency = mAgencies.get(alert.agency_id);
            if (agency == null) {
                continue;
            }

            // Reuses the list for a UUID seen earlier; putting it back each time is harmless
            // because it is the same list object.
            ArrayList<Integer> x = results.get(agency.agency_uuid);
            if (x == null) {
                x = new ArrayList<>();
            }
            x.add(alert.id);
            results.put(agency.agency_uuid, x);
        }
        return results;
    }

    /* -------------------------------------------------------------------------------------------
     * End delete-related functions
     * -------------------------------------------------------------------------------------------
     */

    public Date getLastCallHome() {
        return mLastCallHome;
    }

    // Pagegroup lists bypass the map and query the table on every call.
    public List<DbPagegroup> getPagegroups(DbAgency agency) {
        return mPagegroupsTable.findAllByAgencyId(agency.id);
    }

    public List<DbResponse> getResponses(DbAlert alert) {
        return mResponsesTable.findAllByAlert(alert);
    }

    // The agency's notification channel is deleted before its table row and its map entry.
    public void removeAgency(DbAgency agency) {
        // Remove the agency's notification channel.
        NotificationUtils.deleteNotificationChannel(agency);

        mAgenciesTable.delete(agency.id);
        mAgencies.remove(agency.id);
    }

    public void removeDevice(DbDevice device) {

        mDevicesTable.delete(device.id);
        mDevices.remove(device.id);
    }

    public void removePagegroup(DbPagegroup pagegroup) {

        mPagegroupsTable.delete(pagegroup.id);
        mPagegroups.remove(pagegroup.id);
    }

    /* -------------------------------------------------------------------------------------------
     * Retrieve (i.e., readonly) functions
     * -------------------------------------------------------------------------------------------
     */

    public DbAgency retrieveAgency(int id) {

        // A miss loads from the table. If the row does not exist, the result stays null and every
        // later call queries the table again.
        if (mAgencies.get(id) == null) this.cacheAgency(id);

        return mAgencies.get(id);
    }

    public DbAlert retrieveAlert(int id) {

        if (mAlerts.get(id) == null) this.cacheAlert(id);

        return mAlerts.get(id);
    }

    public SparseArrayCompat<DbAgency> retrieveAllAgencies() {

        if (!allAgenciesCached) this.cacheAllAgencies();

        // Returns a shallow clone, so callers can add or remove entries without touching the
        // cache, while the DbAgency objects inside are shared with it.
        return mAgencies.clone();
    }

    public SparseArrayCompat<DbAlert> retrieveAllAlerts() {

        // After the first full load, alerts saved or removed through this class have already
        // updated mAlerts, so the clone reflects them.
        if (!allAlertsCached) this.cacheAllAlerts();

        return mAlerts.clone();
    }

    public SparseArrayCompat<DbDevice> retrieveAllDevices() {

        if (!allDevicesCached) this.cacheAllDevices();

        return mDevices.clone();
    }

    public DbDevice retrieveDevice(int id) {

        if (mDevices.get(id) == null) this.cacheDevice(id);

        return mDevices.get(id);
    }

    public DbPagegroup retrievePagegroup(int id) {
        if (mPagegroups.get(id) == null) this.cachePagegroup(id);

        return mPagegroups.get(id);
    }

    /* -------------------------------------------------------------------------------------------
     * End retrieve functions
     * -------------------------------------------------------------------------------------------
     */

    /* -------------------------------------------------------------------------------------------
     * Save-related functions
     * -------------------------------------------------------------------------------------------
     */
    public void saveAgency(DbAgency agency) {
        saveAgency(agency, false);
    }

    // An existing row is updated with the given object as is. A new row gets a default ringtone
    // and the first vibrate value where those are null, along with three flags set to true and an
    // empty string; for example, an agency with a null ringtone is stored with RingtonesUtil's
    // default URI.
    public void saveAgency(DbAgency agency, boolean showLocalNotification) {
        int agencyId = agency.id;

        if (mAgenciesTable.get(agencyId) != null) {
            mAgenciesTable.update(agency);
        } else {
            // Fill in a default ringtone and vibration pattern where none is set.
            String ringtone = (agency.ringtone != null) ? agency.ringtone : new RingtonesUtil(Active911Application.getInstance()).getDefaultRingtoneUri();
            String vibePattern = (agency.vibrate_pattern != null) ? agency.vibrate_pattern : DbAgency.VIBRATE_VALUES[0];
            agency = new DbAgency(agency.id, agency.title, ringtone, vibePattern, agency.shift, agency.shift_lock, agency.response_vocabulary, agency.capabilities, agency.chat_notification_sound, agency.alert_notification_channel, true, true, true, "", agency.default_pagegroup_id, agency.override_silent_enabled, agency.continuous_repaging_enabled, agency.continuous_repaging_for_agencywide_enabled, agency.agency_uuid, agency.everyone_chat);
            mAgenciesTable.insert(agency);
        }

        // Create any associated notification channels we don't have yet.
        agency = NotificationUtils.updateAgencyNotificationChannel((DbAgency) mAgenciesTable.get(agency.id), true, showLocalNotification);
        // Both branches reach this step: the row is re-read from the table and passed to
        // NotificationUtils together with showLocalNotification. The object it returns is written
        // back to the table before being cached.
        mAgenciesTable.update(agency);

        // Refresh the local cache from the database.
        this.cacheAgency(agency.id);
    }

    // Upserts after checking the table for the id, then re-reads the row so the cache holds the
    // stored copy rather than the caller's object. Caching also loads the alert's agency if it is
    // missing.
    public void saveAlert(DbAlert alert) {

        Integer alertId = alert.id;

        if (mAlertsTable.get(alertId) != null) {
            mAlertsTable.update(alert);
        } else {
            mAlertsTable.insert(alert);
        }

        this.cacheAlert(alert.id);

    }

    public void saveDevice(DbDevice device) {

        Integer deviceId = device.id;

        if (mDevicesTable.get(deviceId) != null) {
            mDevicesTable.update(device);
        } else {
            mDevicesTable.insert(device);
        }

        this.cacheDevice(device.id);

    }

    public void savePagegroup(DbPagegroup pagegroup) {

        Integer pagegroupId = pagegroup.id;

        if (mPagegroupsTable.get(pagegroupId) != null) {
            mPagegroupsTable.update(pagegroup);
        } else {
            mPagegroupsTable.insert(pagegroup);
        }

        this.cachePagegroup(pagegroup.id);
    }

    // Responses are upserted in the same way but are not kept in memory; getResponses always
    // queries the table.
    public void saveResponse(DbResponse response) {

        Integer responseId = response.id;

        if (mResponsesTable.get(responseId) != null) {
            mResponsesTable.update(response);
        } else {
            mResponsesTable.insert(response);
        }
    }


    // Reads the row fresh from the table rather than from mAlerts, and caches whatever setRead
    // returns.
    public void setAlertRead(int alertId) {
        DbAlert alert = (DbAlert)mAlertsTable.get(alertId);
        this.cacheAlert(mAlertsTable.setRead(alert));
    }

    // apply writes the preference in the background while the field updates at once. A null date
    // throws at getTime before either one is changed.
    public void setLastCallHome(Date lastCallHome) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("last_call_home", lastCallHome.getTime());
        editor.apply();

        mLastCallHome = lastCallHome;
    }

    /* -------------------------------------------------------------------------------------------
     * Begin private methods
     * -------------------------------------------------------------------------------------------
     */
    private void cacheAgency(DbAgency agency) {

        if (agency != null) {
            mAgencies.put(agency.id, agency);
        }
    }

    // Loads the alert's agency if it is missing, so that getAllAlertsByAgency can group this alert
    // under its agency UUID.
    private void cacheAlert(DbAlert alert) {

        if (alert != null) {
            // Load from disk, if we haven't cached this Agency yet.
            if (mAgencies.get(alert.agency_id) == null) this.cacheAgency(alert.agency_id);
            mAlerts.put(alert.id, alert);
        }
    }

    private void cacheDevice(DbDevice device) {

        if (device != null) {
            mDevices.put(device.id, device);
        }
    }

    private void cachePagegroup(DbPagegroup pagegroup) {

        if (pagegroup != null) {
            mPagegroups.put(pagegroup.id, pagegroup);
        }
    }

    // Same as getPagegroups(DbAgency), but takes the agency id directly.
    public List<DbPagegroup> getPagegroups(int agency_id) {
        return mPagegroupsTable.findAllByAgencyId(agency_id);
    }

}
