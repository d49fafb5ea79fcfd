/*
 * Holds one volatile long so a write on one thread is visible to readers on others.
 */
package com.pelvivio.nyota.util;

public final class Debouncer {

    public volatile long lastCalled;
}
