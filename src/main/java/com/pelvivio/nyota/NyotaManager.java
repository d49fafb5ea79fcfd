package com.pelvivio.nyota;

import android.app.Service;
import android.content.SharedPreferences;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

import androidx.annotation.NonNull;

import com.pelvivio.nyota.api.ActiveCommsRepo;
import com.pelvivio.nyota.channelSlot.ActiveChannelSlot;
import com.pelvivio.nyota.channelSlot.ChannelSlot;
import com.pelvivio.nyota.channelSlot.EmptyChannelSlot;
import com.pelvivio.nyota.connection.ClientChannel;
import com.pelvivio.nyota.dataObjects.CommsAgency;
import com.pelvivio.nyota.dataObjects.CommsChannel;
import com.pelvivio.nyota.dataObjects.CommsMember;
import com.pelvivio.nyota.util.AudioUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.IntStream;

/**
 * Keeps the various components of Nyota in sync with the UI. Provides general management
 * methods for power on/off, handling network changes, putting the user on a channel, etc.
 */
public final class NyotaManager extends EventEmitter<Object> {
	/**
	 * Preference keys; the two lists are indexed by slot, so entry 0 belongs to slot 0 and entry 1
	 * to slot 1.
	 */
	public static final class ManagedPreferenceIds {
		public static final String authToken = "authToken";
		public static final String powerOn = "commsPowerOn";
		public static final String unsubscribedFromChannelToneSubscriptions = "unsubscribedFromChannelToneSubscriptions";
		public static final ArrayList<String> channelSlotSelection = new ArrayList<>(Arrays.asList("Slot1Channel", "Slot2Channel"));
		public static final ArrayList<String> slotSilenced = new ArrayList<>(Arrays.asList("Slot1Silenced", "Slot2Silenced"));
	}

	/**
	 * Keeps track of the current network. When a new validated internet network shows up while
	 * powered on, the connections are set up again.
	 */
	public final class NetworkListener extends ConnectivityManager.NetworkCallback {
		public boolean isConnected = false;
		public Network currentNetwork;

		@Override
		public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
			super.onCapabilitiesChanged(network, networkCapabilities);
			// Repeated capability updates for the network already tracked are ignored, so they
			// don't trigger a new connection round.
			if (network.equals(this.currentNetwork)) return;
			if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
					networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
				// The connection round runs on its own thread; the network is recorded whether or
				// not power is on.
				if (isPoweredOn) new Thread(NyotaManager.this::connectionRound).start();
				currentNetwork = network;
				isConnected = true;
			}
		}

		@Override
		public void onLost(@NonNull Network network) {
			super.onLost(network);
			// Only the tracked network clears the state, and only while it is marked connected.
			if (!network.equals(this.currentNetwork) || !this.isConnected) return;
			this.isConnected = false;
			this.currentNetwork = null;
		}

	}

	public final ActiveCommsRepo activeCommsRepo;
	public final String deviceId;
	public final ArrayList<ChannelSlot> channelSlots = new ArrayList<>();
	public ActiveCommsForegroundService service;
	public final SharedPreferences preferences;
	public final ArrayList<AudioTrack> audioTracks = new ArrayList<>();
	public final NetworkListener networkListener;
	public ConnectivityManager connectivityManager;

	public boolean isPoweredOn;
	public boolean slotsLoaded = false;
	public boolean canPlayConnectionSound = true;

	public String version;
	public boolean overlayOpen = false;

	public NyotaManager(SharedPreferences preferences, String deviceId, ActiveCommsRepo repo, ActiveCommsForegroundService service) {
		this.preferences = preferences;
		this.deviceId = deviceId;
		this.version = "UNKNOWN";

		this.networkListener = new NetworkListener();
		this.activeCommsRepo = repo;
		this.activeCommsRepo.on(ActiveCommsRepo.Events.agenciesUpdated, (Object ignored) -> {
			// Once every saved slot has resolved, later agency updates leave the slots alone until
			// powerOff resets the flag.
			if (this.slotsLoaded) return;
			boolean allSlotsResolved = true;
			for (int i = 0; i < ManagedPreferenceIds.channelSlotSelection.size(); i++) {
				// An empty id means no saved channel; such a slot stays empty and still counts as
				// resolved.
				String id = this.preferences.getString(ManagedPreferenceIds.channelSlotSelection.get(i), "");
				boolean isSilenced = false;
				boolean slotResolved = true;
				CommsChannel channel = new CommsChannel("", "");
				if (!id.isEmpty()) {
					isSilenced = this.preferences.getBoolean(ManagedPreferenceIds.slotSilenced.get(i), false);
					CommsChannel requested = this.activeCommsRepo.getChannelById(id);
					channel = requested != null ? requested : new CommsChannel("", "");
					// A saved id the repo doesn't know yet leaves the slot empty and keeps
					// slotsLoaded false, so the next agency update tries again.
					slotResolved = !channel.id.isEmpty();
				}
				// On the first load the slot doesn't exist yet; setSlotForChannel appends it.
				if (i >= this.channelSlots.size()) {
					this.setSlotForChannel(i, channel, false);
					ChannelSlot slot = this.channelSlots.get(i);
					if (slot != null) slot.setSilenced(isSilenced);
				} else {
					ChannelSlot slot = this.channelSlots.get(i);
					if (slot != null) {
						if (!slot.channelMatches(channel)) this.setSlotForChannel(i, channel, false);
						this.channelSlots.get(i).setSilenced(isSilenced);
					}
				}
				allSlotsResolved = allSlotsResolved && slotResolved;
			}
			this.slotsLoaded = allSlotsResolved;
			this.emit(null, "slotChanged");
		});
		this.activeCommsRepo.on(ActiveCommsRepo.Events.toneDetectionSettingsUpdated, (Object channel_) -> {
			CommsChannel channel = (CommsChannel) channel_;
			this.emit(channel_, "toneSelectionsChangedForChannel");
		});
		// One track per slot; setSlotForChannel takes the track at the slot index when it builds
		// an ActiveChannelSlot.
		try {
			this.audioTracks.add(AudioUtils.Companion.createAudioTrack());
			this.audioTracks.add(AudioUtils.Companion.createAudioTrack());
		} catch (AudioUtils.AudioInitializationException e) {
			Log.e("NyotaManager", "Failed to create audio tracks", e);
		}
		this.service = service;
	}

	/**
	 * When an alert is received for the agency of the slot's channel and alert unmuting is
	 * enabled, the silenced slot gets unmuted.
	 */
	public static void checkChannelForAlertReceived(ChannelSlot slot, CommsAgency agency, boolean top) {
		var channel = slot.getCommsChannel();
		// Slots without a channel or agency are skipped.
		if (channel == null) return;
		if (channel.agencyId == null) return;
		if (!channel.agencyId.equals(agency.id)) return;
		if (channel.alertUnmutingEnabled && slot.isSilenced()) {
			slot.setSilenced(false);
			ActiveCommsModule.getInstance().analyticsListener.sendChannelUnmutedEvent(channel, ClientChannel.ClientChannelListener.MuteTrigger.Alert, top);
		}
	}

	/**
	 * Returns false when no token is stored or it has expired; only a token that passes both
	 * checks reaches the repo.
	 */
	public boolean checkAuthToken() {
		String tokenString = this.preferences.getString(ManagedPreferenceIds.authToken, null);
		if (tokenString == null) return false;
		JWT token = new JWT(tokenString, false);
		if (token.expired()) return false;
		this.activeCommsRepo.provideUserToken(token);
		return true;
	}

	/**
	 * Reloads the slot's channel when the refreshed permissions belong to this user's member of
	 * that channel.
	 */
	public void handleRefreshPermissionsEvent(int slotIndex, @NonNull Map<String, Object> messageData) {
		try {
			var accessorID = messageData.get("accessorID");
			if (accessorID == null) return;
			// A value that isn't an Integer throws here and ends in the catch below, which only
			// logs.
			int id = (int) accessorID;
			ChannelSlot slot = this.channelSlots.get(slotIndex);
			CommsChannel channel = slot.getCommsChannel();
			CommsMember member = this.activeCommsRepo.getMyMemberForChannel(channel);
			boolean isSilenced = slot.isSilenced();
			// Permission changes for other members don't reload the slot.
			if (member == null || member.accessorId != id) return;
			// reload the slot so the new permissions apply, keeping its silenced state
			this.setSlotForChannel(slotIndex, channel, true);
			this.channelSlots.get(slotIndex).setSilenced(isSilenced);
		} catch (Exception e) {
			Log.e("NyotaManager", "handleRefreshPermissionsEvent exception: " + e);
		}
	}

	/**
	 * Returns the index of the first slot holding the channel, or -1 when none does.
	 */
	public int slotIndexForChannel(CommsChannel channel) {
		return IntStream.range(0, this.channelSlots.size())
				.filter(i -> this.channelSlots.get(i).getCommsChannel().equals(channel))
				.findFirst().orElse(-1);
	}

	/**
	 * Stops the foreground service, stores the power state and disconnects every slot.
	 */
	public void powerOff() {
		// Does nothing when already off.
		if (!this.isPoweredOn) return;
		if (this.service != null) {
			this.service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
			this.service.stopSelf();
		}
		this.isPoweredOn = false;
		// Resetting this lets the next agency update resolve the slots from preferences again.
		this.slotsLoaded = false;
		this.preferences.edit().putBoolean(ManagedPreferenceIds.powerOn, false).apply();

		for (int i = 0; i < this.channelSlots.size(); i++) {
			ChannelSlot slot = this.channelSlots.get(i);
			// Each slot disconnects on its own thread, so the caller doesn't wait for them.
			new Thread(slot::disconnect).start();
		}
		this.emit(null, "disconnected");
		this.emit(null, "powerChanged");
	}

	/**
	 * Starts the foreground service, checks the stored auth token and, when the network is
	 * available, connects the slots.
	 */
	public void powerOn() {
		// The power state is stored even without a service, but nothing connects until a service
		// is present.
		if (this.isPoweredOn) return;
		this.isPoweredOn = true;
		this.preferences.edit().putBoolean(ManagedPreferenceIds.powerOn, true).apply();
		if (this.service == null) return;
		this.service.start();
		if (!this.checkAuthToken()) this.emit(null, "needAuthentication");

		// When neither the listener nor a direct check reports a validated network, no connection
		// is started here; NetworkListener starts it once such a network appears.
		if (!this.networkListener.isConnected && !this.checkNetworkStateSync()) {
			// the network is already reporting as offline
			this.networkListener.isConnected = false;
			this.emit(null, "powerChanged");
		} else new Thread(this::connectionRound).start();
	}

	/**
	 * One connection round, on its own thread: reloads the data and connects each slot (each on a thread of its own,
	 * so the events below are emitted before they finish), then removes the channel tone subscriptions once.
	 */
	public void connectionRound() {
		new Thread(new ActionRunnable(activeCommsRepo, 0)).start();
		for (int i = 0; i < channelSlots.size(); i++) {
			if (isPoweredOn) new Thread(new SlotConnectTask(this, i, channelSlots.get(i))).start();
		}
		emit(null, "connected");
		emit(null, "powerChanged");
		// The flag is stored only when removal succeeds, so a failure is retried on the next round.
		if (!preferences.getBoolean(ManagedPreferenceIds.unsubscribedFromChannelToneSubscriptions, false)
				&& activeCommsRepo.removeAllChannelToneSubscriptions()) {
			preferences.edit().putBoolean(ManagedPreferenceIds.unsubscribedFromChannelToneSubscriptions, true).apply();
		}
	}

	/**
	 * The callback is registered only on the first call; later calls keep the first manager and
	 * only refresh the connection state.
	 */
	public void setConnectivityManager(ConnectivityManager connectivityManager) {
		var previous = this.connectivityManager;
		var listener = this.networkListener;
		if (previous == null) {
			this.connectivityManager = connectivityManager;
			this.connectivityManager.registerDefaultNetworkCallback(this.networkListener);
		}
		listener.isConnected = this.checkNetworkStateSync();
		if (listener.isConnected) listener.currentNetwork = this.connectivityManager.getActiveNetwork();
	}

	/**
	 * False when there is no manager or the active network reports no capabilities.
	 */
	public boolean checkNetworkStateSync() {
		if (this.connectivityManager == null) return false;
		Network defaultNetwork = this.connectivityManager.getActiveNetwork();
		NetworkCapabilities capabilities = this.connectivityManager.getNetworkCapabilities(defaultNetwork);
		if (capabilities == null) return false;
		return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
				capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
	}

	/**
	 * Puts the channel into the given slot. The previous slot is disconnected and the new one
	 * connected on background threads.
	 */
	public void setSlotForChannel(int slotIndex, CommsChannel channel, boolean emit) {
		// Only slots 0 and 1 exist; other indices are ignored.
		if (slotIndex != 0 && slotIndex != 1) return;
		int listIndex = slotIndex;
		// A missing slot is appended as empty, so listIndex is the new last position; with an
		// empty list and slotIndex 1, listIndex becomes 0.
		if (slotIndex >= this.channelSlots.size()) {
			this.channelSlots.add(new EmptyChannelSlot());
			listIndex = this.channelSlots.size() - 1;
		}
		ChannelSlot previous = this.channelSlots.get(listIndex);
		ChannelSlot other = this.channelSlots.size() > 1 ? this.channelSlots.get((listIndex + 1) % 2) : null;
		// When the channel already sits in the other slot the slots are swapped instead, so one
		// channel never occupies both.
		if (other != null && !other.isEmpty() && other.channelMatches(channel)) {
			this.swapSlots(false);
			if (emit) this.emit(null, "slotChanged");
			return; // early return because we don't want to replace. We just want to do the swap
		}
		ChannelSlot slot;
		if (channel.id.isEmpty()) slot = new EmptyChannelSlot();
		else slot = new ActiveChannelSlot(channel, this, this.audioTracks.get(slotIndex));
		// The old slot disconnects before its listeners are cleared, off the calling thread.
		if (previous != null) {
			new Thread(() -> {
				previous.disconnect();
				previous.clearListeners();
			}).start();
		}
		if (this.isPoweredOn) {
			var channel_ = slot.getCommsChannel();
			var channelName = channel_.name;
			if (this.isPoweredOn) new Thread(new SlotConnectTask(this, slotIndex, slot)).start();
		}
		// Storing the id keeps the selection across restarts; an empty channel stores "", which
		// loads back as no channel.
		this.channelSlots.set(listIndex, slot);
		var editor = this.preferences.edit();
		editor.putString(ManagedPreferenceIds.channelSlotSelection.get(listIndex), channel.id);
		editor.apply();
		if (emit) this.emit(null, "slotChanged");
	}

	/**
	 * Swaps the two slots and stores the new order.
	 */
	public void swapSlots(boolean emit) {
		// Missing slots are filled with empty ones, so the list always holds exactly two slots
		// afterwards.
		ChannelSlot a = new EmptyChannelSlot();
		ChannelSlot b = new EmptyChannelSlot();
		if (!this.channelSlots.isEmpty()) a = this.channelSlots.get(0);
		if (this.channelSlots.size() > 1) b = this.channelSlots.get(1);
		this.channelSlots.clear();
		// clear listeners from existing slots
		a.clearListeners();
		b.clearListeners();
		// add the slots back in swapped order
		this.channelSlots.add(b);
		this.channelSlots.add(a);
		var editor = this.preferences.edit();
		editor.putString(ManagedPreferenceIds.channelSlotSelection.get(0), b.getCommsChannel().id);
		editor.putString(ManagedPreferenceIds.channelSlotSelection.get(1), a.getCommsChannel().id);
		// The silenced flags follow their slots into the swapped positions.
		editor.putBoolean(ManagedPreferenceIds.slotSilenced.get(0), b.isSilenced());
		editor.putBoolean(ManagedPreferenceIds.slotSilenced.get(1), a.isSilenced());
		editor.apply();
		if (emit) this.emit(null, "slotChanged");
	}
}
