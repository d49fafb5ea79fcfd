/*
 * Connects one channel slot on the calling thread and reports the result as NyotaManager events
 * tagged with the slot index. The slot object is fixed at construction, so the task connects that
 * object even if the manager's list later holds another slot at that index.
 */
package com.pelvivio.nyota;

import android.util.Log;

import com.pelvivio.nyota.api.ActiveCommsRepo;
import com.pelvivio.nyota.channelSlot.ChannelSlot;

import java.util.HashMap;
import java.util.Map;

/**
 * Runnable for connecting an individual slot.
 */
public final class SlotConnectTask implements Runnable {
    private final NyotaManager manager;
    private final int slotIndex;
    private final ChannelSlot slot;
    public SlotConnectTask(NyotaManager manager, int slotIndex, ChannelSlot slot) {
        this.manager = manager; this.slotIndex = slotIndex; this.slot = slot;
    }

    @Override
    public void run() {
        var slot = this.slot;
        var manager = this.manager;
        // Map.ofEntries gives an immutable map, so the failure path copies it into a HashMap
        // before adding "code".
        Map<String, Object> setting = Map.ofEntries(
                Map.entry("index", this.slotIndex)
        );
        try {
            slot.connect(manager.activeCommsRepo, manager.deviceId, (Object connected) -> {
                // Only a true result emits channelConnected; false produces no event.
                if ((boolean) connected) manager.emit(setting, "channelConnected");
            });
        } catch (ActiveCommsRepo.ActiveCommsApiException e) {
            Log.e("NyotaManager", "Error making reservation, api returned " + e.getCode() + ": " + e.getMessage(), e);
            // Listeners of "make_reservation_failed" read the failed slot from "index" and the error from "code".
            Map<String, Object> failure = new HashMap<>(setting);
            failure.put("code", e.getCode());
            manager.emit(failure, "make_reservation_failed");
        } catch (Exception e) {
            // Any other failure is only logged, so listeners get no event for it.
            Log.e("NyotaManager", "Unknown error while making reservation: " + e, e);
        }
    }
};
