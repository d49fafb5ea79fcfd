package com.pelvivio.nyota;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Each event name maps to its listeners, each paired with a once flag. A listener with the flag
 * set is dropped after its first delivery.
 */
public class EventEmitter<T> {
    private final ConcurrentHashMap<String, List<Pair<Consumer<T>, Boolean>>> eventListeners = new ConcurrentHashMap<>();

    /**
     * Emits an instance of type T on the supplied event to all listeners
     *
     * @noinspection unused
     */
    public final void emit(T object, String event) {
        for (Map.Entry<String, List<Pair<Consumer<T>, Boolean>>> entry: eventListeners.entrySet()) {
            // Event names match ignoring case, so listeners registered under "Ready" and "ready"
            // both receive an emit of "READY".
            if (!entry.getKey().equalsIgnoreCase(event)) {
                continue;
            }
            List<Pair<Consumer<T>, Boolean>> listeners = entry.getValue();
            ArrayList<Pair<Consumer<T>, Boolean>> deliveredListeners = new ArrayList<>(listeners); // Snapshot, so listeners added during delivery don't disturb the loop
            for (Pair<Consumer<T>, Boolean> listener: deliveredListeners) {
                listener.first.accept(object); // Emit the object to the listener
            }
            // Drop the delivered 'once' listeners from the live list, keeping any added during delivery
            listeners.removeIf(l -> l.second && deliveredListeners.stream().anyMatch(d -> d == l));
        }
    }

    /**
     * Registers a listener that stays after delivery, because on() always stores the once flag as
     * false. The exact event string is used as the key.
     */
    public final void on(String event, Consumer<T> listener) {
        List<Pair<Consumer<T>, Boolean>> listeners = eventListeners.getOrDefault(event, new ArrayList<>());

        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        listeners.add(Pair.create(listener, false)); // add(listener, once); the second boolean specifies if this listener should be called only once
        eventListeners.put(event, listeners);
    }
}
