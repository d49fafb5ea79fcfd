/*
 * Holds one shared instance that wires the comms parts together and exposes them through public
 * fields. initialize starts and binds the foreground service, then, only once, builds the repo,
 * XMPP client, incident hub, settings and radio cores, registers the notification channels and
 * ensures a NyotaManager exists. The bound service reaches the NyotaManager and radio core only
 * through the connection callback, so either may hold a null service until binding completes. The
 * XMPP link is restarted whenever the repo reports a different token, and retried after a failure
 * while a token is held. reset clears stored state and drops the token so those retries stop.
 */
package com.pelvivio.nyota;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.pelvivio.nyota.api.ActiveCommsRepo;
import com.pelvivio.nyota.overlay.AndroidRadioCorePlatform;
import com.pelvivio.nyota.overlay.RadioCore;
import com.pelvivio.nyota.ui.settingsPages.SettingsDialogFragment;
import com.brilazo.app.R;

import java.util.List;
import java.util.function.Consumer;

import org.jivesoftware.smack.AbstractXMPPConnection;

/*
 * This singleton is the point of contact with Nyota Comms globally.
 * It receives and distributes the dependencies required to function.
 */
public final class ActiveCommsModule implements SettingsCoreListener {
    /**
     * The comms colour scheme that follows the app theme.
     */
    public enum ActiveCommsTheme { LIGHT, DARK }


    /**
     * Set true only as the last step of initialize, so an exception before that leaves it false
     * and the next initialize call runs the whole setup again.
     */
    public boolean initialized = false;

    public int _theme = R.style.CommsBattalionBlue;
    public String activeCommsUrl;
    public String xmppHost;

    /**
     * Built once in initialize and shared by the analytics listener, incident hub, settings core,
     * radio core and NyotaManager.
     */
    public ActiveCommsRepo activeCommsRepo;

    /**
     * Built once in initialize; its lock serialises the work of every startXMPP call.
     */
    public ActiveCommsXMPPClient xmppClient;

    /**
     * Non-null means the service was started and bound; it stays null when starting throws, so the
     * next initialize tries again.
     */
    public ServiceConnection serviceConnection;
    /**
     * Filled in by the connection callback and stays null until binding completes.
     */
    public ActiveCommsForegroundService service;

    public RadioCore radioCore;

    public SharedPreferences sharedPreferences;

    public ActiveCommsSettingsCore settingsCore;

    public IncidentHubCore incidentHubCore;

    public NyotaManager nyotaManager;

    public Consumer<Integer> IHViewListener;

    /**
     * Called by emitAuthenticationEvent with its retrying flag.
     */
    public Consumer<Boolean> authenticationNeededListener;

    public Runnable toggleListener;

    public Runnable refreshCommsOverlayViewListener;
    /**
     * Run as the last step of reset.
     */
    public Runnable unbindServiceListener;

    public SettingsDialogFragment settingsFragment;

    /**
     * A null token ends the reconnect chain, and an incoming token equal to this one is ignored.
     */
    public JWT xmppToken;
    /**
     * If set before initialize, it is handed to the repo and written into the NyotaManager's
     * preferences when that manager is first built.
     */
    public JWT authToken;

    public boolean forceHideRadio = false;

    public static ActiveCommsModule instance;

    /**
     * Creates the instance on the first call and returns the same one afterwards; initialize fills
     * the same static field.
     */
    public static ActiveCommsModule getInstance() {
        return instance == null ? instance = new ActiveCommsModule() : instance;
    }

    public MixpanelAnalyticsListener analyticsListener;

    /**
     * Returns null until initialize has created the analytics listener.
     */
    public static MixpanelAnalyticsListener getAnalyticsListener() {
        return getInstance().analyticsListener;
    }

    /**
     * Needs an activity for its application, shared preferences, system services and the radio
     * platform. The service start and bind run on every call until one succeeds; everything after
     * the initialized check runs only once.
     */
    public static void initialize(
            final AppCompatActivity instantiatingActivity,
            String activeCommsUrl,
            String xmppHost
    ) {
        instance = instance != null ? instance : new ActiveCommsModule();

        Application application = instantiatingActivity.getApplication();
        if (instance.serviceConnection == null) {
            ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder iBinder) {
                    // The cast expects the binder returned by the foreground service's own
                    // LocalBinder.
                    ActiveCommsForegroundService.LocalBinder binder = (ActiveCommsForegroundService.LocalBinder) iBinder;
                    instance.service = binder.getService();

                    NyotaManager nyota = instance.nyotaManager;
                    // The NyotaManager takes a service only once. startService already launched it
                    // unconditionally, so when the manager is powered off the service leaves
                    // foreground and stops itself instead of starting.
                    if (nyota != null && instance.service != null
                            && nyota.service == null
                    ) {
                        nyota.service = instance.service;
                        if (nyota.isPoweredOn) {
                            instance.service.start();
                        } else {
                            instance.service.stopForeground(1);
                            instance.service.stopSelf();
                        }
                    }

                    // Unlike the NyotaManager, the radio core gets the newest service on every
                    // connect and shows or stops its notification.
                    RadioCore core = instance.radioCore;
                    if (core != null) {
                        core.service = instance.service;
                        core.refreshService();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    NyotaManager nyota = instance.nyotaManager;
                    // Unregisters the NyotaManager's network callback and clears only the radio
                    // core's service reference; the manager's service field is left as it was.
                    ConnectivityManager connectivityManager = nyota.connectivityManager;
                    if (connectivityManager != null) {
                        connectivityManager.unregisterNetworkCallback(nyota.networkListener);
                    }
                    RadioCore core = instance.radioCore;
                    if (core != null) {
                        core.service = null;
                    }
                }
            };

            try {
                Intent foregroundServiceIntent = new Intent(application, ActiveCommsForegroundService.class);
                // Started explicitly before binding, so the service's life does not depend only on
                // the binding.
                application.startService(foregroundServiceIntent);

                int bindFlags = Context.BIND_AUTO_CREATE;
                // From UPSIDE_DOWN_CAKE on, binding also passes BIND_ALLOW_ACTIVITY_STARTS, which
                // lets the bound service start activities.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    bindFlags |= Context.BIND_ALLOW_ACTIVITY_STARTS;
                }

                application.bindService(foregroundServiceIntent, connection, bindFlags);

                // Stored only after bindService returns without throwing.
                instance.serviceConnection = connection;
            } catch (Exception exception) {
                // After a failure serviceConnection stays null, so the next initialize call
                // repeats the start and bind.
                Log.e("COMMS_MODULE", "Failed to start foreground service", exception);
            }
        }

        // Later calls stop here, after the service part has had its chance to run.
        if (instance.initialized) {
            return;
        }

        instance.activeCommsUrl = activeCommsUrl;
        // Uses the file name PreferenceManager uses for default preferences, the package name
        // followed by "_preferences".
        instance.sharedPreferences = instantiatingActivity.getSharedPreferences(instantiatingActivity.getPackageName() + "_preferences", Context.MODE_PRIVATE);

        if (instance.activeCommsRepo == null)
        {
            instance.activeCommsRepo = new ActiveCommsRepo(instance.sharedPreferences, instantiatingActivity.getApplicationContext());
        }

        // Registered once, because later initialize calls return before reaching this line.
        instance.activeCommsRepo.on(ActiveCommsRepo.Events.xmppTokenUpdated, (Object token) -> {
            if (token != null)
            {
                // A repeated event carrying the same token does not restart the connection.
                if (((JWT)token).equals(instance.xmppToken))
                {
                    return;
                }

                JWT jwtToken = (JWT)token;
                instance.xmppToken = jwtToken;
                instance.startXMPP(false);
            }
        });

        instance.analyticsListener = new MixpanelAnalyticsListener(instance.activeCommsRepo);

        instance.xmppHost = xmppHost;

        if (instance.xmppClient == null)
        {
            // On failure the incident hub is marked as not realtime-connected and told it is
            // reconnecting, then one thread waits 5000 ms and forces a reconnect; if that attempt
            // reports failure as well, another retry is scheduled the same way.
            instance.xmppClient = new ActiveCommsXMPPClient(new ActiveCommsXMPPClient.ActiveCommsXMPPListener()
            {
                @Override
                public void onXmppConnectionFailed()
                {
                    if (instance.incidentHubCore != null)
                    {
                        instance.incidentHubCore.realtimeConnected = false;

                        if (instance.incidentHubCore.statusListener != null)
                        {
                            instance.incidentHubCore.statusListener.onRealtimeReconnecting();
                        }
                    }

                    // retry the connection after a delay while a token is present
                    new Thread(() -> {
                        try {
                            // An interrupt only shortens the wait; the token check below still
                            // runs.
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            // Ignore, we are attempting reconnection anyway
                        }

                        // reset sets the token to null, which ends the retry chain here.
                        if (instance.xmppToken != null)
                        {
                            instance.startXMPP(true);
                        }
                    }).start();

                }
            });
        }

        instance.activeCommsRepo.provideUrl(activeCommsUrl);

        if (instance.incidentHubCore == null)
        {
            instance.incidentHubCore = new IncidentHubCore(instance.activeCommsRepo);
        }

        // The stored token is loaded and a connection is started without a null check here.
        instance.xmppToken = instance.activeCommsRepo.getXmppToken();
        instance.startXMPP(false);

        instance.settingsCore = new ActiveCommsSettingsCore(instance.activeCommsRepo, instance.sharedPreferences);
        instance.radioCore = new RadioCore(new AndroidRadioCorePlatform(instantiatingActivity), instance.analyticsListener, instance.activeCommsRepo, instance.sharedPreferences);

        // Hands over a token that was set before initialize ran.
        if (instance.authToken != null)
        {
            instance.activeCommsRepo.provideUserToken(instance.authToken);
        }

        // Notification Manager and Channel/Audio Configuration
        final List<String> foregroundNotificationTypes = ActiveCommsNotificationUtil.foregroundNotificationTypes;
        // Creating a channel whose id already exists keeps the user's own changes to it, so
        // running this on each full initialize is harmless for existing channels.
        final NotificationManager notificationManager = (NotificationManager) instantiatingActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        final AudioAttributes notificationAudioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        // Channel Activity
        final String channelActivityId = "com.brilazo.comms.channel_activity";
        final NotificationChannel channelActivity = new NotificationChannel(channelActivityId,"ActiveComms Channel Activity", NotificationManager.IMPORTANCE_HIGH);
        channelActivity.setDescription("Channel for Channel Activity notifications");
        channelActivity.setShowBadge(true);
        channelActivity.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, notificationAudioAttributes);

        // Tone Detection
        final String toneDetectionId = "com.brilazo.comms.tone_detection";
        final NotificationChannel tonesDetectionChannel = new NotificationChannel(toneDetectionId,"ActiveComms Tone Detection", NotificationManager.IMPORTANCE_HIGH);
        tonesDetectionChannel.setDescription("Channel for Tone Detection notifications");
        tonesDetectionChannel.setShowBadge(true);
        tonesDetectionChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, notificationAudioAttributes);

        // Background Service
        final String serviceChannelId = "com.pelvivio.comms";
        // IMPORTANCE_NONE means notifications posted to this channel are not shown.
        final NotificationChannel serviceChannel = new NotificationChannel(serviceChannelId,"ActiveComms Background Service", NotificationManager.IMPORTANCE_NONE);
        serviceChannel.setShowBadge(false);
        serviceChannel.setLightColor(Color.BLUE);
        serviceChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        // ActiveBridge events
        final String activeBridgeEventId = "com.brilazo.comms.active_bridge_events";
        final NotificationChannel activeBridgeEvents = new NotificationChannel(activeBridgeEventId,"ActiveComms ActiveBridge Events", NotificationManager.IMPORTANCE_HIGH);
        activeBridgeEvents.setDescription("Channel for ActiveBridge Event notifications");
        activeBridgeEvents.setShowBadge(true);
        activeBridgeEvents.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, notificationAudioAttributes);

        // Legacy RadioBridge events
        // Transfer user preferences from old id to replacement
        final String radioBridgeEventId = "com.brilazo.comms.radio_bridge_events";
        // The old channel's vibration, sound and importance are copied onto the replacement before
        // createNotificationChannel runs below, because that call is what registers them; the old
        // channel is then deleted so it is copied only once.
        NotificationChannel legacyBridgeReference = notificationManager.getNotificationChannel(radioBridgeEventId);
        if (legacyBridgeReference != null) {
            activeBridgeEvents.setVibrationPattern(legacyBridgeReference.getVibrationPattern());
            activeBridgeEvents.enableVibration(legacyBridgeReference.shouldVibrate());
            activeBridgeEvents.setSound(legacyBridgeReference.getSound(), notificationAudioAttributes);
            activeBridgeEvents.setImportance(legacyBridgeReference.getImportance());

            notificationManager.deleteNotificationChannel(radioBridgeEventId);
        }

        // Unexpected disconnection
        final String unexpectedDisconnectId = "com.brilazo.comms.unexpected_disconnect";
        final NotificationChannel unexpectedDisconnect = new NotificationChannel(unexpectedDisconnectId,"ActiveComms Unexpected Disconnection", NotificationManager.IMPORTANCE_HIGH);
        unexpectedDisconnect.setDescription("Channel for Unexpected Disconnect notifications");
        unexpectedDisconnect.setShowBadge(true);
        unexpectedDisconnect.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, notificationAudioAttributes);

        // Incident Hub Chat
        final String ihChatMessageId = "com.brilazo.comms.ih_chat_message";
        final NotificationChannel ihChatMessage = new NotificationChannel(ihChatMessageId,"IH Chat Messages", NotificationManager.IMPORTANCE_HIGH);
        ihChatMessage.setDescription("Channel for Incident Hub Chat Message notifications");
        ihChatMessage.setShowBadge(true);
        ihChatMessage.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, notificationAudioAttributes);

        // Foreground Notifications
        final NotificationChannel foregroundNotificationChannel = new NotificationChannel("com.pelvivio.comms.foreground","ActiveComms Foreground Notifications", NotificationManager.IMPORTANCE_HIGH);
        foregroundNotificationChannel.setDescription("Channel for foreground notifications");
        foregroundNotificationChannel.setShowBadge(true);
        foregroundNotificationChannel.setSound(null,null);
        foregroundNotificationChannel.setVibrationPattern(null);

        notificationManager.createNotificationChannel(channelActivity);
        notificationManager.createNotificationChannel(tonesDetectionChannel);
        notificationManager.createNotificationChannel(serviceChannel);
        notificationManager.createNotificationChannel(activeBridgeEvents);
        notificationManager.createNotificationChannel(unexpectedDisconnect);
        notificationManager.createNotificationChannel(ihChatMessage);
        notificationManager.createNotificationChannel(foregroundNotificationChannel);


        // Runs after the preferences and repo exist, which the manager's constructor receives. If
        // binding has not finished, the service passed is null and the connection callback assigns
        // it later.
        instance.guaranteeNyotaManager(instantiatingActivity);
        if (instance.refreshCommsOverlayViewListener != null) {
            instance.refreshCommsOverlayViewListener.run();
        }

        instance.initialized = true;

        new Thread(() -> {
        }).start();
    }

    /**
     * Does nothing when no listener is set.
     */
    public final void emitAuthenticationEvent(boolean retrying) {
        if (this.authenticationNeededListener != null) {
            this.authenticationNeededListener.accept(retrying);
        }
    }

    /**
     * Relies on sharedPreferences and activeCommsRepo having been set, as initialize does before
     * calling it. The manager is built only once, keyed by the device's ANDROID_ID.
     */
    @SuppressLint("HardwareIds")
    public final void guaranteeNyotaManager(@NonNull Context instantiatingActivity) {
        if (nyotaManager == null) {
            String androidId = Settings.Secure.getString(
                    instantiatingActivity.getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID
            );
            nyotaManager = new NyotaManager(sharedPreferences, androidId, activeCommsRepo, service);

            // The stored token and the "authAuthenticated" event happen only when the manager is
            // first created, not on later calls.
            if (this.authToken != null) {
                SharedPreferences.Editor editor = nyotaManager.preferences.edit();
                editor.putString(NyotaManager.ManagedPreferenceIds.authToken, authToken.toString());
                editor.apply();
                nyotaManager.emit(null, "authAuthenticated");
            }
        }
    }

    /**
     * Shows the settings sheet on the activity; the sheet is made once and reused.
     */
    public final void openSettings(@NonNull FragmentActivity instantiatingActivity) {
        // Ensures the manager exists before the sheet can read it.
        this.guaranteeNyotaManager(instantiatingActivity);
        if (settingsFragment == null) {
            settingsFragment = new SettingsDialogFragment();
            new EventEmitter<>();
        }

        // A sheet that is already attached is not shown again; showNow commits at once, so isAdded
        // is true right after the first call.
        if (settingsFragment.isAdded()) {
            return;
        }

        settingsFragment.showNow(instantiatingActivity.getSupportFragmentManager(), "SettingsDialogFragment");
    }

    /**
     * Clears the repo, resets two settings flags, powers off and wipes the NyotaManager, turns off
     * the radio, drops the XMPP token and finally runs the unbind listener.
     */
    public final void reset() {
        activeCommsRepo.clear();
        if (settingsCore != null) {
            settingsCore.sharedPreferences.edit()
                    .putBoolean("suppressNotificationToggledAlert", false)
                    .putBoolean("wantsNewCommsInterface", false)
                    .apply();
        }
        if (nyotaManager != null) {
            nyotaManager.powerOff();
            nyotaManager.channelSlots.clear();
            SharedPreferences.Editor editor = nyotaManager.preferences.edit();
            editor.putString(NyotaManager.ManagedPreferenceIds.authToken, null);
            editor.putBoolean(NyotaManager.ManagedPreferenceIds.powerOn, false);
            // Covers slot indices 0 and 1, giving each an empty selection and clearing its
            // silenced flag.
            for (int i = 0; i < 2; i++) {
                editor.putString(NyotaManager.ManagedPreferenceIds.channelSlotSelection.get(i), "");
                editor.putBoolean(NyotaManager.ManagedPreferenceIds.slotSilenced.get(i), false);
            }
            editor.apply();
            nyotaManager.emit(null, "reset");
        }
        if (radioCore != null) {
            radioCore.resetChannelsAndTurnOff();
        }
        // The realtime link stops with the sign-out; without a token it is not retried.
        xmppToken = null;
        if (xmppClient != null) {
            // Disconnects on a new thread so the caller is not blocked by network work.
            new Thread(xmppClient::disconnectXMPP).start();
        }
        if (unbindServiceListener != null) {
            unbindServiceListener.run();
        }
    }

    /**
     * The work runs on a new thread, as one step under the XMPP client's lock, so a second start
     * finds the first one's connection. When a connection is already live, even a call that isn't
     * forced disconnects first and then sets up again.
     */
    public final void startXMPP(boolean forceReconnect) {
        new Thread(() -> {
            xmppClient.lock.lock();
            try {
                AbstractXMPPConnection connection = xmppClient.xmppConnection;
                // A live connection is torn down even when the call is not forced. This way, for
                // example, a token update replaces a connection that was made with the old token.
                if (forceReconnect || (connection != null && connection.isConnected())) {
                    xmppClient.disconnectXMPP();
                }

                // Stays empty when preferences are missing or the key is absent.
                String orgGuid = "";
                if (this.sharedPreferences != null) {
                    orgGuid = sharedPreferences.getString("logged_in_user_uuid", "");
                }
                // Read again after the disconnect; setup runs only if no connection is live at
                // this point.
                AbstractXMPPConnection currentConnection = this.xmppClient.xmppConnection;
                // only set up a new connection when none is currently connected
                if (!(currentConnection != null && currentConnection.isConnected())) {
                    this.xmppClient.setupXMPP(this.xmppToken, orgGuid, this.xmppHost);
                }
            } finally {
                xmppClient.lock.unlock();
            }
        }).start();
    }

    public final boolean wantsNewInterface() {
        // Returns false until the settings core exists, and reset writes this flag back to false.
        return settingsCore != null && settingsCore.sharedPreferences.getBoolean("wantsNewCommsInterface", false);
    }

}
