/*
 * Provides three small helpers: a static method that appends a key/value Pair to a list, a static
 * method that joins two strings and two ints into one string, and a Firebase component factory
 * that returns the shared background scheduled executor.
 */
package com.brilazo.app.api;

import androidx.core.util.Pair;

import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.RestrictedComponentContainer;
import com.google.firebase.concurrent.ExecutorsRegistrar;

import java.util.ArrayList;
import java.util.concurrent.ScheduledExecutorService;

public final /* synthetic */ class Active911Api$$ExternalSyntheticOutline0 implements ComponentFactory {
    public static /* synthetic */ void addPair(String key, String value, ArrayList localParams) {
        localParams.add(new Pair<>(key, value));
    }

    @Override
    public Object create(RestrictedComponentContainer container) {
        return (ScheduledExecutorService) ExecutorsRegistrar.BG_EXECUTOR.get();
    }

    /**
     * Appends the four values in order with no separators, so ("a", 1, "b", 2) gives "a1b2".
     */
    public static /* synthetic */ String concatParts(String part1, int intPart, String part2, int part3) {
        return new StringBuilder(part1).append(intPart).append(part2).append(part3).toString();
    }
}
