/*
 * Holds the app's process-wide data model as one lazily created instance. Agencies, alerts,
 * devices, pagegroups and responses are read from and saved to the persistent Active911Cache.
 * Assignments, chat messages, chatrooms, agency device memberships and picture resources live only
 * in memory. Most put methods save and then, when asked, publish an event on the shared
 * Active911PubSub so observers can refresh. Server actions such as respond, logout, unregister and
 * push-token update are queued as intents to Active911ApiService. resetModel wipes the database
 * and rebuilds all in-memory state through initializeSelf.
 */
package com.brilazo.app.model;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.SparseArrayCompat;

import com.pelvivio.nyota.ActiveCommsModule;
import com.pelvivio.nyota.IncidentHubCore;
import com.pelvivio.nyota.api.ActiveCommsRepo;
import com.brilazo.app.R;
import com.brilazo.app.api.Active911ApiService;
import com.brilazo.app.fcm.NotificationUtils;
import com.brilazo.app.map.BackgroundLocationService;
import com.brilazo.app.model.database.DbBaseAdapter;
import com.brilazo.app.model.type.Active911Assignment;
import com.brilazo.app.model.type.Active911ChatMessage;
import com.brilazo.app.model.type.Active911Chatroom;
import com.brilazo.app.model.type.Active911Location;
import com.brilazo.app.model.type.Active911Resource;
import com.brilazo.app.model.type.DbAgency;
import com.brilazo.app.model.type.DbAlert;
import com.brilazo.app.model.type.DbDevice;
import com.brilazo.app.model.type.DbPagegroup;
import com.brilazo.app.model.type.DbResponse;
import com.brilazo.app.mvvm.helper.UrlHelper;
import com.brilazo.app.shared.Active911Application;
import com.brilazo.app.util.IconUtil;
import com.brilazo.app.util.JWT;
import com.brilazo.app.util.JsonUtil;
import com.brilazo.app.util.MixpanelUtil;
import com.brilazo.app.widget.Active911LaunchWidgetProvider;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reached only through getInstance; the static field keeps the one instance, and with it the
 * application context, for the life of the process.
 */
public class Active911Singleton {
    private static final String TAG = "Active911Singleton";
    /**
     * Preference key whose boolean defaults to true until saveIsFirstPermissionRequest writes it.
     */
    private final String PROPERTY_FIRST_TIME_REQUESTING_PERMISSIONS = "PROPERTY_FIRST_TIME_REQUESTING_PERMISSIONS";
    /**
     * Preference key whose boolean defaults to false until setShowMigrationBanner writes it.
     */
    private final String PROPERTY_SHOW_MIGRATION_BANNER = "PROPERTY_SHOW_MIGRATION_BANNER";
    /**
     * Created with the object but only usable after initMixpanel, which initializeSelf calls,
     * gives it the context.
     */
    private final MixpanelUtil mMixpanel = new MixpanelUtil();
    @SuppressLint("StaticFieldLeak")
    private static Active911Singleton _instance;
    private Context mContext;
    private Active911Cache mCache;
    /**
     * Maps agency id to the ids of devices in that agency. It is memory only: putAgency seeds an
     * empty list, putMembership adds ids, and findAndRemoveDeletedDevices prunes them.
     */
    private SparseArrayCompat<List<Integer>> mAgencyMemberships;
    /**
     * Maps agency id to a second map of resource id to resource, filled by putPictureResource.
     */
    private SparseArrayCompat<SparseArrayCompat<Active911Resource>> mAgencyPictureResources;
    private Active911PubSub mPubSub;
    /**
     * Keyed by assignment id, so a later assignment with the same id replaces the earlier one
     * across all agencies.
     */
    private Map<String, Active911Assignment> mAssignments;
    /**
     * Maps a chatroom id string to its messages. Lists are created on first access by
     * getChatMessages or putChatMessage.
     */
    private Map<String, List<Active911ChatMessage>> mChatRoomMessages;
    /**
     * Agency id to its chatroom list, built on first request by getChatrooms through
     * createAllChatrooms.
     */
    private SparseArrayCompat<List<Active911Chatroom>> mChatrooms;
    /**
     * Chatroom ids the user marked as favorites, mirrored to the "favorite_chatrooms" preference
     * on every change.
     */
    private HashSet<String> mFavoriteChatroomIds;
    private FirebaseAnalytics mFirebaseAnalytics;

    private Active911Singleton() {
        initializeSelf();
    }

    /**
     * The first call constructs the instance, which reads preferences and the application object;
     * later calls return that same object.
     */
    public static Active911Singleton getInstance() {
        if (_instance == null) {
            _instance = new Active911Singleton();
        }
        return _instance;
    }

    /**
     * Runs from the constructor and again from resetModel, so each call replaces every in-memory
     * map with a fresh empty one and rereads favorites from preferences. It needs
     * Active911Application.getInstance() to be available.
     */
    private void initializeSelf() {
        Log.i(TAG, "Constructing singleton");

        mContext = Active911Application.getInstance().getApplicationContext();
        mCache = new Active911Cache(mContext);
        mAgencyMemberships = new SparseArrayCompat<>();
        mAgencyPictureResources = new SparseArrayCompat<>();
        mAssignments = new HashMap<>();
        mChatrooms = new SparseArrayCompat<>();
        mChatRoomMessages = new HashMap<>();
        mPubSub = new Active911PubSub();
        // The preference set is copied into a new HashSet, so later adds and removes change this
        // copy rather than the set object SharedPreferences returned.
        mFavoriteChatroomIds = new HashSet<>(PreferenceManager
                .getDefaultSharedPreferences(Active911Application.getInstance())
                .getStringSet("favorite_chatrooms", new HashSet<String>())
        );
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        initMixpanel();

        Log.i(TAG, "Finished Constructing Singleton");
    }

    /**
     * Any alert save leads here, so the incident hubs are re-registered with the full set of
     * cached alerts.
     */
    private void onAlertsChanged() {
        loadIncidentHubs();
    }

    /**
     * The whole favorites set is written each time, and commit writes synchronously before
     * returning.
     */
    private void saveChatroomFavorites() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet("favorite_chatrooms", mFavoriteChatroomIds);
        editor.commit();
    }

    /**
     * Replaces any stored assignment with the same id.
     */
    public void addAssignment(@NonNull Active911Assignment assignment) {
        mAssignments.put(assignment.id, assignment);
    }

    /**
     * Writes preferences only when the id is new, so repeated calls for one room cost nothing.
     */
    public void addChatFavorite(Active911Chatroom chatroom) {
        String key = chatroom.getId();
        if (!mFavoriteChatroomIds.contains(key)) {
            mFavoriteChatroomIds.add(key);
            saveChatroomFavorites();
        }
    }

    /**
     * Searches the retention-filtered list from getAlerts(-1), so an alert that is still cached
     * but older than the retention window reports false.
     */
    public boolean alertIsLoaded(int alertId) {
        SparseArrayCompat<DbAlert> alerts = getAlerts(-1);

        for (int i = 0; i < alerts.size(); i++) {
            DbAlert alert = alerts.valueAt(i);
            if (alert != null && alert.id == alertId) {
                return true;
            }
        }

        return false;
    }

    public int clearAlerts(int agencyId) {
        return mCache.clearAlerts(agencyId);
    }

    /**
     * Builds the room list for one agency and replaces any earlier one. Each pagegroup with chat
     * enabled gets a room, the rooms are sorted by Active911Chatroom's natural order, and then the
     * agency-wide room is put first.
     */
    public void createAllChatrooms(DbAgency agency) {
        List<Active911Chatroom> chatrooms = new ArrayList<>();
        List<DbPagegroup> pagegroups = getPagegroups(agency);

        for (DbPagegroup pagegroup : pagegroups) {
            // For a room that is created, chat_disabled is false, so it is read-only when its
            // pagegroup is locked and the user is not a member. For example, locked=true and
            // member=false gives readOnly=true.
            boolean readOnly = pagegroup.chat_disabled || (pagegroup.locked && !pagegroup.member);
            if (!pagegroup.chat_disabled) {
                Active911Chatroom chatroom = new Active911Chatroom(agency.id, Active911Chatroom.ChatSubtype.PAGEGROUP, String.valueOf(pagegroup.id), pagegroup.title, readOnly);
                chatrooms.add(chatroom);
            }
        }

        Collections.sort(chatrooms);

        // Inserted at index 0 after the sort, so the "everyone" room always heads the list
        // whatever its title.
        if (agency.everyone_chat) {
            chatrooms.add(0, new Active911Chatroom(agency.id, Active911Chatroom.ChatSubtype.AGENCY, String.valueOf(agency.id), Active911Application.getInstance().getResources().getString(R.string.everyone), false));
        }

        mChatrooms.put(agency.id, chatrooms);
    }

    /**
     * Removes every cached device whose id is not in deviceIds, together with its agency
     * memberships.
     */
    public void findAndRemoveDeletedDevices(List<Integer> deviceIds) {
        SparseArrayCompat<DbDevice> devices = getDevices();
        for (int i = 0; i < devices.size(); i++) {
            DbDevice device = devices.valueAt(i);
            // device.id is boxed for contains, so ids are compared by Integer value.
            if (!deviceIds.contains(device.id)) {
                mCache.removeDevice(device);
                for (int j = 0; j < mAgencyMemberships.size(); j++) {
                    // Integer.valueOf makes this call List.remove(Object), which removes the id by
                    // value; a bare int would select remove(int) and drop the element at that
                    // index.
                    mAgencyMemberships.valueAt(j).remove(Integer.valueOf(device.id));
                }
            }
        }
    }

    /**
     * Closes the shared database if the garbage collector finalizes this object.
     */
    @Override
    public void finalize() {
        DbBaseAdapter.closeDb();
    }

    /**
     * Returns a new list, so callers can iterate while memberships change. An agency with no entry
     * yields an empty list, not null.
     */
    private List<Integer> getAgencyDeviceIds(int agency_id) {
        List<Integer> agencyDeviceIds = mAgencyMemberships.get(agency_id);
        List<Integer> result = new ArrayList<>();
        if (agencyDeviceIds != null) {
            result.addAll(agencyDeviceIds);
        }
        return result;
    }

    public SparseArrayCompat<DbAgency> getAgencies() {
        return mCache.retrieveAllAgencies();
    }

    public DbAgency getAgency(int agencyId) {
        return mCache.retrieveAgency(agencyId);
    }

    /**
     * Scans every assignment and keeps those whose agencyId matches; the agency must be non-null.
     */
    public List<Active911Assignment> getAgencyAssignments(DbAgency agency) {
        List<Active911Assignment> assignments = new ArrayList<>();
        for (Active911Assignment assignment : mAssignments.values()) {
            if (assignment.agencyId == agency.id) {
                assignments.add(assignment);
            }
        }
        return assignments;
    }

    /**
     * Reads the room keyed by the agency id as decimal text; agency 42 reads room "42".
     */
    public List<Active911ChatMessage> getAgencyChatMessages(int agencyId) {
        return getChatMessages(String.valueOf(agencyId));
    }

    /**
     * Returns -1 for a null uuid or when no cached agency matches. Otherwise it returns the first
     * match in the array's key order.
     */
    public int getAgencyId(String agencyUuid) {
        if (agencyUuid == null) {
            return -1;
        }

        SparseArrayCompat<DbAgency> agencies = getAgencies();
        for (int i = 0; i < agencies.size(); ++i) {
            DbAgency agency = agencies.valueAt(i);
            if (agencyUuid.equals(agency.agency_uuid)) {
                return agency.id;
            }
        }

        return -1;
    }

    public DbAlert getAlert(int id) {
        return mCache.retrieveAlert(id);
    }

    // Alerts: -1 means ALL alerts, no agency filtering
    public SparseArrayCompat<DbAlert> getAlerts(int agencyId) {
        SparseArrayCompat<DbAlert> alerts = new SparseArrayCompat<>();
        SparseArrayCompat<DbAlert> cachedAlerts = mCache.retrieveAllAlerts();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Retention is a number of days stored as a string, defaulting to "3"; -1 means keep
        // alerts of any age.
        long retention = Integer.parseInt(settings.getString("alert_retention", "3"));
        // 24*60*60*1000 = 86,400,000 fits in an int. Held as a long, its product with retention is
        // computed in long arithmetic.
        long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;

        for (int i = 0; i < cachedAlerts.size(); i++) {
            DbAlert alert = cachedAlerts.valueAt(i);
            // An alert passes if it matches the agency, or the filter is -1, and it was received
            // strictly after now minus retention days. With retention 3 the cutoff is now minus
            // 259,200,000 ms.
            if (alert != null && (agencyId == -1 || alert.agency_id == agencyId) && (retention == -1 || alert.received.after(new Date(new Date().getTime() - MILLIS_PER_DAY * retention)))) {
                alerts.put(alert.id, alert);
            }
        }

        return alerts;
    }

    /**
     * Collects the agency's member devices that are still cached and whose membership in this
     * agency carries the given assignment id. They are then sorted by the device's agency-specific
     * name.
     */
    public List<DbDevice> getAssignedDevices(final DbAgency db_agency, String assignment_id) {
        List<Integer> device_ids = getAgencyDeviceIds(db_agency.id);
        List<DbDevice> devices = new ArrayList<>();
        for (int device_id : device_ids) {
            DbDevice device = mCache.retrieveDevice(device_id);
            if (device != null) {
                DbDevice.Membership membership = device.getMembershipByAgency(db_agency.id);
                if (membership != null && membership.assignment_id.equals(assignment_id)) {
                    devices.add(device);
                }
            }
        }
        Collections.sort(devices, new Comparator<DbDevice>() {
            @Override
            public int compare(DbDevice device1, DbDevice device2) {
                return device1.getAgencyDeviceName(db_agency.id).compareTo(device2.getAgencyDeviceName(db_agency.id));
            }
        });
        return devices;
    }

    /**
     * Builds on getOrderedAgencies, so the result keeps the user's agency order, and calling it
     * can also re-save that order.
     */
    public List<DbAgency> getCapableAgencies(String capability) {
        Log.i(TAG, "Looking for agencies with capability of " + capability);
        List<DbAgency> capableAgencies = new ArrayList<>();
        List<DbAgency> agencies = getOrderedAgencies(Active911Application.getInstance());

        for (int i = 0; i < agencies.size(); ++i) {
            DbAgency agency = agencies.get(i);
            Log.i(TAG, "Looking at agency " + agency.id + ": " + agency.capabilities);
            if (agency.hasCapability(capability)) {
                capableAgencies.add(agencies.get(i));
            }
        }

        return capableAgencies;
    }

    /**
     * Creates and stores an empty list on first access, so the map gains an entry for any room
     * asked about. The returned list is a copy that callers may change freely.
     */
    public List<Active911ChatMessage> getChatMessages(String room_id) {
        if (mChatRoomMessages.get(room_id) == null) {
            mChatRoomMessages.put(room_id, new ArrayList<Active911ChatMessage>());
        }
        return new ArrayList<>(mChatRoomMessages.get(room_id));
    }

    /**
     * Returns null when no room has both the subtype and subtypeId.
     */
    public Active911Chatroom getChatroom(int agencyId, Active911Chatroom.ChatSubtype subtype, String subtypeId) {
        List<Active911Chatroom> chatrooms = getChatrooms(agencyId);

        for (Active911Chatroom chatroom : chatrooms) {
            if (chatroom.subtype.equals(subtype) && chatroom.subtypeId.equals(subtypeId)) {
                return chatroom;
            }
        }

        return null;
    }

    /**
     * Builds the list from the cached agency on first request; later calls return the same stored
     * list object.
     */
    public List<Active911Chatroom> getChatrooms(int agency_id) {
        if (mChatrooms.get(agency_id) == null) {
            createAllChatrooms(getAgency(agency_id));
        }
        return mChatrooms.get(agency_id);
    }

    public DbDevice getDevice(int device_id) {
        return mCache.retrieveDevice(device_id);
    }

    public SparseArrayCompat<DbDevice> getDevices() {
        return mCache.retrieveAllDevices();
    }

    public Boolean getIsFirstPermissionRequest() {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance());
        return mPrefs.getBoolean(PROPERTY_FIRST_TIME_REQUESTING_PERMISSIONS, true);
    }

    public Date getLastCallHome() {
        // Delegates to the cache; updateLastCallHome sets it to the current time.
        return mCache.getLastCallHome();
    }

    /**
     * Returns agencies in the user's saved order, with agencies missing from that order appended
     * in the array's key order. For saved [7,3] and agencies 3, 5 and 7, the result is 7, 3, 5 and
     * [7,3,5] is saved. Ids with no cached agency are skipped in the result but kept in the saved
     * order.
     */
    public List<DbAgency> getOrderedAgencies(Context c) {

        SparseArrayCompat<DbAgency> idToAgency = getAgencies();

        // "EMPTY" marks that no id-based order was ever saved, which sends the lookup to the older
        // title-based preference.
        String orderedIdsJson = PreferenceManager.getDefaultSharedPreferences(c).getString("agency_ids_order", "EMPTY");

        List<Integer> orderedAgencyIds;
        if (orderedIdsJson.equals("EMPTY")) {
            orderedAgencyIds = legacyGetOrderedAgencies(c);
        } else {
            orderedAgencyIds = new ArrayList<>();
            // Only Integer entries of the deserialized list are kept; entries of any other type
            // are dropped.
            for (Object idObj : JsonUtil.deserializeList(orderedIdsJson)) {
                if (idObj instanceof Integer) {
                    orderedAgencyIds.add((Integer) idObj);
                }
            }
        }

        SparseArrayCompat<DbAgency> agencies = getAgencies();

        List<DbAgency> result = new ArrayList<>();

        List<DbAgency> unorderedAgencies = new ArrayList<>();

        for (int i = 0; i < agencies.size(); ++i) {
            DbAgency agency = agencies.valueAt(i);
            if (!orderedAgencyIds.contains(agency.id)) {
                unorderedAgencies.add(agency);
            }
        }


        // With no known order the agencies come back in key order, and nothing is saved.
        if (orderedAgencyIds.size() == 0) {
            return unorderedAgencies;
        }

        for (int i = 0; i < orderedAgencyIds.size(); ++i) {
            DbAgency agency = idToAgency.get(orderedAgencyIds.get(i));
            if (agency != null) {
                result.add(agency);
            }
        }


        // Appending the new ids to the order list before saving means they keep their place on
        // later calls.
        for (DbAgency agency : unorderedAgencies) {
            orderedAgencyIds.add(agency.id);
            result.add(agency);
        }

        saveAgencyOrder(orderedAgencyIds);

        return result;
    }

    public DbPagegroup getPagegroup(int pagegroup_id) {
        return mCache.retrievePagegroup(pagegroup_id);
    }

    public List<DbPagegroup> getPagegroups(int agency_id) {
        return mCache.getPagegroups(agency_id);
    }

    public List<DbPagegroup> getPagegroups(DbAgency db_agency) {
        return mCache.getPagegroups(db_agency);
    }

    /**
     * Returns null for an agency that never had a picture resource put.
     */
    public SparseArrayCompat<Active911Resource> getPictureResources(DbAgency agency) {
        return mAgencyPictureResources.get(agency.id);
    }

    public Active911PubSub getPubSubModel() {
        return mPubSub;
    }

    // Returns each device's latest response to the alert.
    public List<DbResponse> getResponse(DbAlert alert) {
        String alertTitle = alert.title;
        List<DbResponse> responses = mCache.getResponses(alert);
        Map<Integer, DbResponse> deviceResponses = new HashMap<>();
        for (DbResponse resp : responses) {
            DbResponse device_resp = deviceResponses.get(resp.device_id);
            // The stored response is replaced when none exists yet, when the new one has a later
            // timestamp, or when the stored one is "watch" and the new one is not. For example, a
            // stored "watch" at t=20 gives way to a "respond" at t=10.
            if (device_resp == null ||
                    device_resp.timestamp < resp.timestamp ||
                    (device_resp.action.equals("watch") &&
                            !resp.action.equals("watch"))) {
                deviceResponses.put(resp.device_id, resp);
            }
        }
        // The list follows HashMap iteration, so the order of devices is not defined.
        List<DbResponse> latestResponses = new ArrayList<>(deviceResponses.values());
        return latestResponses;
    }

    public Boolean getShowMigrationBanner() {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance());
        return mPrefs.getBoolean(PROPERTY_SHOW_MIGRATION_BANNER, false);
    }

    /**
     * Returns null when no "auth_token" is stored; otherwise it wraps the stored string.
     */
    public JWT getToken() {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance());
        String jwtString = mPrefs.getString("auth_token", null);
        if (jwtString != null) {
            return new JWT(jwtString);
        }
        return null;
    }

    /**
     * Sums unread counts over chat-capable agencies only, in the user's agency order.
     */
    public int getTotalUnreadMessages() {
        List<DbAgency> agencies = getCapableAgencies("chat");
        int unreadMessages = 0;

        for (int i = 0; i < agencies.size(); i++) {
            unreadMessages += getUnreadMessagesForAgency(agencies.get(i));
        }

        return unreadMessages;

    }

    public int getUnreadMessagesForAgency(DbAgency agency) {
        List<Active911Chatroom> rooms = getChatrooms(agency.id);
        int unreadMessages = 0;

        for (Active911Chatroom room : rooms) {
            unreadMessages += getUnreadMessagesForRoom(room);
        }

        return unreadMessages;
    }

    /**
     * Counts messages newer than the room's last-read time. An unfavorited pagegroup room counts
     * as 0 unless its pagegroup is cached and the user is a member. Favorited rooms and agency
     * rooms always count.
     */
    public int getUnreadMessagesForRoom(Active911Chatroom chatroom) {
        if (chatroom.subtype == Active911Chatroom.ChatSubtype.PAGEGROUP && !isChatroomFavorite(chatroom)) {
            // Determine if the user is a member of this chat room.
            // Only unfavorited pagegroup chatroom membership changes over time
            DbPagegroup pagegroup = getPagegroup(Integer.parseInt(chatroom.subtypeId));
            if (pagegroup == null || !pagegroup.member) {
                return 0;
            }
        }

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        long timestamp = getUnreadTimestamp(chatroom.getId());
        // On the first visit there is no stored time (0), so it is set to now. Messages already
        // held then count as read, and only messages after now count later.
        if (timestamp == 0) {
            timestamp = setUnreadTimestamp(chatroom.getId());
        }

        int unreadMessages = 0;
        List<Active911ChatMessage> messages = getChatMessages(chatroom.getId());
        for (int i = 0; i < messages.size(); i++) {
            // Strictly greater, so a message stamped exactly at the read time is treated as read.
            if (messages.get(i).timestamp.getTime() > timestamp) {
                unreadMessages++;
            }
        }

        return unreadMessages;
    }

    /**
     * Returns 0 for a room whose read time was never set.
     */
    public Long getUnreadTimestamp(String room_id) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance());
        return mPrefs.getLong("chat_previous_read_time_" + room_id, 0);
    }

    public void initMixpanel() {
        mMixpanel.init(mContext);
    }

    /**
     * Starts the comms module with the API URL and XMPP host from UrlHelper. loadIncidentHubs does
     * nothing until incidentHubCore exists.
     */
    public void initializeActiveComms(AppCompatActivity activity) {
        ActiveCommsModule.initialize(activity, UrlHelper.getActiveCommsApiUrl(), UrlHelper.getActiveCommsXMPPHost());
    }

    public boolean isChatroomFavorite(Active911Chatroom chatroom) {
        String key = chatroom.getId();
        return mFavoriteChatroomIds.contains(key);
    }

    /**
     * Checks only the in-memory assignments of the given agency, comparing ids by string equality.
     */
    public boolean isKnownAssignment(String assignment_id, int agency_id) {
        List<Active911Assignment> assignments = getAgencyAssignments(getAgency(agency_id));

        for (int i = 0; i < assignments.size(); i++) {
            if (assignments.get(i).id.equals(assignment_id)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reads the older "agencies_order" preference, a JSON array of agency titles, and maps each
     * title to the ids of all agencies with that title. Duplicate titles add several ids. On a
     * parse error it logs and returns the ids collected so far.
     */
    public List<Integer> legacyGetOrderedAgencies(Context c) {
        SparseArrayCompat<DbAgency> idToAgency = mCache.retrieveAllAgencies();

        String orderedIdsString = PreferenceManager.getDefaultSharedPreferences(c).getString("agencies_order", "[]");

        List<Integer> orderedIds = new ArrayList<>();

        try {
            JSONArray orderedIdsJson = new JSONArray(orderedIdsString);
            for (int i = 0; i < orderedIdsJson.length(); ++i) {
                for (int j = 0; j < idToAgency.size(); ++j) {
                    if (idToAgency.valueAt(j).title.equals(orderedIdsJson.getString(i))) {
                        orderedIds.add(idToAgency.valueAt(j).id);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }

        return orderedIds;
    }

    public void loadIncidentHubs() {
        // The alert map is read on the caller's thread; only the network registration runs on the
        // new thread.
        Map<String, ArrayList<Integer>> allAlertsByAgency = mCache.getAllAlertsByAgency();
        ActiveCommsModule commsModule = ActiveCommsModule.getInstance();
        // Incident hubs are only loaded once the comms core is available
        if (commsModule.incidentHubCore != null) {
            new Thread(() -> {
                IncidentHubCore incidentHubCore = commsModule.incidentHubCore;
                // Registration is skipped when it was last run less than 100 ms ago
                if (incidentHubCore.ihRegistrationDebouncer.lastCalled + 100 < System.currentTimeMillis()) {
                    // The time is stamped before the call, so another trigger within 100 ms is
                    // skipped even while this registration is still running.
                    incidentHubCore.ihRegistrationDebouncer.lastCalled = System.currentTimeMillis();
                    try {
                        incidentHubCore.activeCommsRepo.registerAndFetchIncidentHubs(allAlertsByAgency);
                    } catch (ActiveCommsRepo.ActiveCommsApiException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            }).start();
        }
    }

    /**
     * Comms state is reset before the logout request is queued, so the module is cleared even if
     * the queued request fails.
     */
    public void logout() {
        resetComms();
        Intent intent = new Intent(Active911Application.getInstance(), Active911ApiService.class);
        intent.putExtra("Active911ApiServiceAction", "Logout");
        Active911ApiService.enqueueWork(intent);
    }

    /**
     * Marks an unread alert through the same path as a "watch" response. The caller should use the
     * returned alert, which is reloaded from the cache, rather than the stale object passed in.
     */
    public DbAlert markAlertRead(DbAlert alert) {
        if (!alert.read) {
            Log.i(TAG, "Alert is not read, marking it as read.");

            // Report to the server, and locally update the alert as read.
            updateMyResponse(alert.id, "watch");
            Active911LaunchWidgetProvider.updateWidgets();
        }

        // Reload the alert so it reflects its current state.
        alert = getAlert(alert.id);

        return alert;
    }

    /**
     * Saves the agency and makes sure it has a membership list, so putMembership and getDevices
     * work for it. Publishes an agency event only when notifyOnChange is set.
     */
    public void putAgency(DbAgency agency, boolean notifyOnChange, boolean backupOnChange) {
        int agency_id = agency.id;
        mCache.saveAgency(agency, backupOnChange);

        if (mAgencyMemberships.get(agency.id) == null) {
            mAgencyMemberships.put(agency.id, new ArrayList<Integer>());
        }

        if (notifyOnChange) {
            getPubSubModel().publishAgencyEvent();
        }
    }

    /**
     * Widgets are refreshed only when notifyOnChange is set, but incident hubs are reloaded after
     * every save.
     */
    public void putAlert(DbAlert alert, boolean notifyOnChange) {
        mCache.saveAlert(alert);

        if (notifyOnChange) {
            getPubSubModel().publishAlertEvent();
            Active911LaunchWidgetProvider.updateWidgets();
        }

        onAlertsChanged();
    }

    /**
     * Saves all the alerts before publishing a single event and reloading incident hubs once.
     * Unlike putAlert, it does not refresh widgets.
     */
    public void putAlerts(List<DbAlert> alerts, boolean notifyOnChange) {
        for (DbAlert alert : alerts) {
            mCache.saveAlert(alert);
        }

        if (notifyOnChange) {
            getPubSubModel().publishAlertEvent();
        }

        onAlertsChanged();
    }

    /**
     * Appends without checking for duplicates or sorting; putChatMessages adds both on top of
     * this.
     */
    public void putChatMessage(String roomId, Active911ChatMessage message, boolean notifyOnChange) {
        if (mChatRoomMessages.get(roomId) == null) {
            mChatRoomMessages.put(roomId, new ArrayList<Active911ChatMessage>());
        }

        mChatRoomMessages.get(roomId).add(message);

        if (notifyOnChange) {
            getPubSubModel().publishChatMessageEvent();
        }
    }

    /**
     * Merges a batch into a room. A message is skipped when a stored message has the same non-null
     * id, or when match reports them equal and their timestamps are equal. The room is then sorted
     * oldest first.
     */
    public void putChatMessages(String roomId, @NonNull ArrayList<Active911ChatMessage> messages, boolean notifyOnChange) {
        // Add every message that is not already stored for this room.
        for (int i = 0; i < messages.size(); i++) {
            Active911ChatMessage aMessage = messages.get(i);
            boolean messageExists = false;
            // getChatMessages returns a fresh copy on each pass, so messages added earlier in this
            // batch are also checked against.
            for (Active911ChatMessage bMessage : getChatMessages(roomId)) {
                // If ids match, or aMessage matches bMessage and their timestamps match
                if ((aMessage.id != null && bMessage.id != null && aMessage.id.equals(bMessage.id)) ||
                        (bMessage.match(aMessage) && bMessage.timestamp.equals(aMessage.timestamp)) ){
                    messageExists = true;
                }
            }
            if (!messageExists) {
                putChatMessage(roomId, aMessage, false);
            }
        }

        // getChatMessages never returns null and creates the list if needed, so the sort target
        // exists even for an empty batch.
        if (getChatMessages(roomId) != null) {
            Collections.sort(mChatRoomMessages.get(roomId), new Comparator<Active911ChatMessage>() {
                @Override
                public int compare(Active911ChatMessage o1, Active911ChatMessage o2) {
                    return o1.timestamp.compareTo(o2.timestamp);
                }
            });
        }

        if (notifyOnChange) {
            getPubSubModel().publishChatMessageEvent();
        }
    }

    public void putDevice(DbDevice device, boolean notifyOnChange) {
        mCache.saveDevice(device);

        if (notifyOnChange) {
            getPubSubModel().publishDeviceEvent();
        }
    }

    /**
     * The location is not stored; with notifyOnChange it is only published as an INSERT event
     * typed to Active911Location.
     */
    public void putLocation(Active911Location location, boolean notifyOnChange) {
        if (notifyOnChange) {
            Active911PubSub.Event event = new Active911PubSub.Event<>(Active911Location.class, Active911PubSub.EventType.INSERT, location);

            mPubSub.publishEvent(event);
        }
    }

    // Membership table manipulation
    public void putMembership(int agency_id, DbDevice device) {
        int device_id = device.id;
        List<Integer> agencyDevices = mAgencyMemberships.get(agency_id);
        if (agencyDevices == null) {
            agencyDevices = new ArrayList<>();
            mAgencyMemberships.put(agency_id, agencyDevices);
        }

        // The flag means "should add": it starts true and turns false when the id is already
        // present, so each device id appears once per agency.
        boolean exists = true;
        for (Integer existing_device_id : agencyDevices) {
            if (device.id == existing_device_id) {
                exists = false;
            }
        }

        if (exists) {
            agencyDevices.add(device.id);
        }
    }

    public void putPagegroup(DbPagegroup pagegroup) {
        mCache.savePagegroup(pagegroup);
    }

    /**
     * Creates the agency's map on first use; a resource with an existing id replaces the old one.
     */
    public void putPictureResource(int agencyId, Active911Resource resource) {
        if (mAgencyPictureResources.get(agencyId) == null) {
            mAgencyPictureResources.put(agencyId, new SparseArrayCompat<Active911Resource>());
        }

        mAgencyPictureResources.get(agencyId).put(resource.id, resource);
    }

    /**
     * Saves the response and then records it on the device. The alert's agency overrides the
     * agencyId argument when the alert is cached. The device update uses the current time, not the
     * response's timestamp. If the device is not cached, the response is saved but no device event
     * is published.
     */
    public void putResponse(DbResponse response, int agencyId) {
        mCache.saveResponse(response);

        DbAlert alert = getAlert(response.alert_id);
        if (alert != null) {
            agencyId = alert.agency_id;
        }

        DbDevice device = getDevice(response.device_id);
        if (device == null) {
            return;
        }

        Date now = new Date();
        device = device.updateResponse(now.getTime(), response.alert_id, agencyId, response.action);
        putDevice(device, true);
    }

    /**
     * The agency's alerts are cleared before the agency is removed. In-memory memberships,
     * chatrooms and assignments for it are left as they are.
     */
    public void removeAgency(DbAgency agency) {
        mCache.clearAlerts(agency.id);
        mCache.removeAgency(agency);
    }

    public void removeAlert(DbAlert alert) {
        mCache.removeAlert(alert.id);
    }

    public void removeChatFavorite(Active911Chatroom chatroom) {
        String key = chatroom.getId();
        if (mFavoriteChatroomIds.contains(key)) {
            mFavoriteChatroomIds.remove(key);
            saveChatroomFavorites();
        }
    }

    /**
     * Rebuilds the room id from the message: a subtype of "pagegroup" selects a pagegroup room,
     * and any other value selects the agency room. Only the first message with a matching id is
     * removed. A miss is logged and publishes no event.
     */
    public void removeMessage(Active911ChatMessage message, boolean notifyOnChange) {
        Active911Chatroom.ChatSubtype chatSubtype = String.valueOf(message.subtype).equals("pagegroup") ? Active911Chatroom.ChatSubtype.PAGEGROUP : Active911Chatroom.ChatSubtype.AGENCY;
        String roomId = Active911Chatroom.getId(message.agency_id, chatSubtype, String.valueOf(message.subtype_id));
        List<Active911ChatMessage> messages = mChatRoomMessages.get(roomId);

        for (int i = 0; messages != null && i < messages.size(); i++) {
            if (messages.get(i).id.equals(message.id)) {
                messages.remove(i);

                if (notifyOnChange) {
                    getPubSubModel().publishChatMessageEvent();
                }

                return;
            }
        }
        Log.w(TAG, "Tried to remove non-existent message: " + message.id);
    }

    public void removePagegroup(DbPagegroup pagegroup) {
        mCache.removePagegroup(pagegroup);
    }

    public void resetCache() {
        mCache = new Active911Cache(mContext);
    }

    public void resetComms() {
        ActiveCommsModule.getInstance().reset();
    }

    /**
     * Clears the database and notification channels first, then replaces the cache, and finally
     * reruns initializeSelf to drop all in-memory state.
     */
    public void resetModel() {
        DbBaseAdapter.clearDb();
        NotificationUtils.deleteAllChannels();
        resetCache();
        initializeSelf();
    }

    /**
     * Saved with apply, which writes in the background, unlike the commit calls used for the other
     * preferences here.
     */
    public void saveAgencyOrder(List<Integer> agencyIds) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("agency_ids_order", JsonUtil.serializeList(agencyIds));
        editor.apply();
    }

    public void saveIsFirstPermissionRequest(boolean requestingPermissions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PROPERTY_FIRST_TIME_REQUESTING_PERMISSIONS, requestingPermissions);
        editor.commit();
    }

    public void sendCustomMixpanelEvent(String eventName, HashMap<String, String> properties) {
        mMixpanel.sendCustomMixpanelEvent(eventName, properties);
    }

    public void sendFirebaseAnalyticsEvent(String eventName, Bundle params) {
        mFirebaseAnalytics.logEvent(eventName, params);
    }

    public void sendMixpanelAlertViewedEvent(DbAlert alert, boolean android, boolean voiceAlert, boolean detailsExpanded, boolean muteAlert, Context context) {
        mMixpanel.sendMixpanelAlertViewedEvent(alert, android, voiceAlert, detailsExpanded, muteAlert, context);
    }

    public void sendMixpanelAppClosedEvent() {
        mMixpanel.sendMixpanelAppClosedEvent();
    }

    public void sendMixpanelAppOpenedEvent() {
        mMixpanel.sendMixpanelAppOpenedEvent();
    }

    /**
     * Canceling passes no original location, so the event is named "Canceled" and the time goes
     * under "time to cancel".
     */
    public void sendMixpanelLocationEditCanceledEvent(Active911Location location, int agencyId, long creationTime) {
        sendMixpanelSavedLocationEvent(agencyId, location, null, creationTime, true);
    }

    public void sendMixpanelLoginFailureEvent() {
        mMixpanel.sendMixpanelLoginFailureEvent();
    }

    public void sendMixpanelLoginSuccessEvent() {
        mMixpanel.sendMixpanelLoginSuccessEvent();
    }

    public void sendMixpanelLogoutEvent() {
        mMixpanel.sendMixpanelLogoutEvent();
    }

    public void sendMixpanelMigrationBannerTappedEvent(String host, String username) {
        mMixpanel.sendMixpanelMigrationBannerTappedEvent(host, username);
    }

    public void sendMixpanelMigrationTappedEvent(String hostname) {
        mMixpanel.sendMixpanelMigrationTappedEvent(hostname);
    }

    public void sendMixpanelNewTokenEvent() {
        mMixpanel.sendMixpanelNewTokenEvent();
    }

    public void sendMixpanelReregisteredEvent() {
        mMixpanel.sendMixpanelReregisteredEvent();
    }

    /**
     * The position is reported 1-based, so actionIndex 0 is sent as "1".
     */
    public void sendMixpanelResponseButtonEvent(int agencyId, String actionName, int actionIndex) {
        HashMap<String, String> eventProperties = new HashMap<>();
        eventProperties.put("agency", String.valueOf(agencyId));
        eventProperties.put("Button Name", actionName);
        eventProperties.put("Button Position", String.valueOf(actionIndex + 1));
        sendCustomMixpanelEvent("Alert/Response/ResponseButtons/ButtonHit", eventProperties);
    }

    public void sendMixpanelSavedLocationEvent(Active911Location location, Active911Location originalLocation, long creationTime) {
        sendMixpanelSavedLocationEvent(location.agency_id, location, originalLocation, creationTime, false);
    }

    public void setShowMigrationBanner(boolean showMigrationBanner) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PROPERTY_SHOW_MIGRATION_BANNER, showMigrationBanner);
        editor.commit();
    }

    /**
     * Stores the current time as the room's read time with a synchronous commit and returns it, so
     * callers compare against the same value.
     */
    public long setUnreadTimestamp(String room_id) {
        long now = new Date().getTime();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("chat_previous_read_time_" + room_id, now);
        editor.commit();

        return now;
    }

    /**
     * Flips membership by saving a new pagegroup with member inverted and every other field
     * copied. The object passed in is unchanged and no event is published.
     */
    public void togglePagegroupMember(DbPagegroup pagegroup) {
        mCache.savePagegroup(new DbPagegroup(
                pagegroup.id,
                pagegroup.agency_id,
                pagegroup.title,
                !pagegroup.member,
                pagegroup.locked,
                pagegroup.channel_id,
                pagegroup.ringtone,
                pagegroup.chat_disabled,
                pagegroup.continuous_repaging_enabled
        ));
    }

    /**
     * Mirrors logout: comms are reset before the "Unregister" request is queued.
     */
    public void unregister() {
        resetComms();
        Intent intent = new Intent(Active911Application.getInstance(), Active911ApiService.class);
        intent.putExtra("Active911ApiServiceAction", "Unregister");
        Active911ApiService.enqueueWork(intent);
    }

    public void updateLastCallHome() {
        mCache.setLastCallHome(new Date());
    }

    public void updateMixpanelIdentity(int userId) {
        mMixpanel.identifyUser(userId);
    }

    /**
     * Sends one response for an alert. It starts the alert response timer, cancels the
     * notification whose id is the alert id, marks the alert read in the cache and refreshes
     * widgets. Then it queues the "Respond" request carrying the action and alert id.
     */
    public void updateMyResponse(int alert_id, String action) {
        Log.i(TAG, "Updating response for Alert " + alert_id + " to " + action);
        BackgroundLocationService.startAlertResponseTimer();
        // Clear notification
        NotificationManager nm = (NotificationManager) Active911Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(alert_id);

        // Set alert as read locally.
        mCache.setAlertRead(alert_id);

        // Re-render local widgets
        Active911LaunchWidgetProvider.updateWidgets();

        // Process response intent.
        Intent intent = new Intent(Active911Application.getInstance(), Active911ApiService.class);
        intent.putExtra("Active911ApiServiceAction", "Respond");
        intent.putExtra("Response", action);
        intent.putExtra("Alert Id", alert_id);
        Active911ApiService.enqueueWork(intent);
    }

    /**
     * Runs only when a logged-in user uuid is stored; the request is queued like the other actions,
     * so it never runs on the caller's thread (the main thread at app start).
     */
    public void updatePushToken() {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance());
        String userUuid = mPrefs.getString("logged_in_user_uuid", "");

        // An empty string, the default, means no user is logged in, so nothing is queued.
        if (!userUuid.isEmpty()) {
            Intent intent = new Intent(Active911Application.getInstance(), Active911ApiService.class);
            intent.putExtra("Active911ApiServiceAction", "Update Push Token");
            Active911ApiService.enqueueWork(intent);
        }
    }

    /**
     * Returns the agency's member devices that are still in the cache, keyed by device id. Ids
     * whose device is missing are left out.
     */
    public SparseArrayCompat<DbDevice> getDevices(DbAgency agencyFilter) {
        int agency_filter = agencyFilter.id;
        SparseArrayCompat<List<Integer>> memberships = mAgencyMemberships;
        int numAgencies = memberships.size();
        List<Integer> agency_device_ids = getAgencyDeviceIds(agency_filter);
        SparseArrayCompat<DbDevice> device_map = new SparseArrayCompat<>();
        if (agency_device_ids != null) {
            for (Integer id : agency_device_ids) {
                DbDevice device = mCache.retrieveDevice(id);
                if (device != null) {
                    device_map.put(id, device);
                }
            }
        }
        return device_map;
    }

    /**
     * The metric is "Canceled" when canceled, "MarkerEdited" when an original location is given,
     * and "MarkerCreated" otherwise. creationTime is sent under "time to cancel" or "time to
     * complete" to match.
     */
    public void sendMixpanelSavedLocationEvent(int agencyId, Active911Location location, Active911Location originalLocation, long creationTime, boolean wasCanceled) {
        String durationName = wasCanceled ? "time to cancel" : "time to complete";
        String metricName = wasCanceled ? "Canceled" : originalLocation != null ? "MarkerEdited" : "MarkerCreated";

        HashMap<String, String> eventProperties = new HashMap<>();
        eventProperties.put("agency", String.valueOf(agencyId));
        eventProperties.put(durationName, String.valueOf(creationTime));
        eventProperties.put("Bulk Upload", "No");

        // Marker color and type are added only when a location is given.
        if (location != null) {
            eventProperties.put("Marker Color", IconUtil.getColorNameFromValue(location.icon_color));
            eventProperties.put("Marker Type", IconUtil.getIconNameFromFilename(location.icon_filename));
        }

        if (originalLocation != null) {
            eventProperties.put("original_color", originalLocation.icon_color);
            eventProperties.put("original_icon", String.valueOf(IconUtil.getIconId(originalLocation.icon_filename)));
        }

        sendCustomMixpanelEvent("Alert/Mapping/MapMarkers/" + metricName, eventProperties);
    }
}
