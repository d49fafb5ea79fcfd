package com.pelvivio.nyota.connection;

/**
 * Marker interface with no methods, so implementers define nothing.
 */
public interface ConnectionListener {}
