package com.pelvivio.nyota;

import com.pelvivio.nyota.api.ActiveCommsRepo;
import com.pelvivio.nyota.ui.incidentHub.IncidentHubViewModel;
import com.pelvivio.nyota.util.Debouncer;

// Stores the incident hub status listener, a registration debouncer, as well as the latest realtime connected status
public final class IncidentHubCore {
    public IncidentHubViewModel statusListener;
    public final ActiveCommsRepo activeCommsRepo;
    public final Debouncer ihRegistrationDebouncer = new Debouncer();
    public boolean realtimeConnected = false;
    public IncidentHubCore(ActiveCommsRepo activeCommsRepo){
        // Sets the debouncer's last-call time to zero at construction, before any registration
        // passes through it.
        ihRegistrationDebouncer.lastCalled = 0L;
        this.activeCommsRepo = activeCommsRepo;
    }
}
