/*
 * Response model for a bridge: versions, mac, pairing and online flags, update status, ping time
 * and timestamps. The boxed Integer fields can be left null when absent, while the booleans
 * default to false.
 */
package com.pelvivio.nyota.api.responses;

import java.util.Date;

public final class ResActiveBridge {
    public String id;
    public String logLevel;
    public String version;
    public String latestAvailableVersion;
    public String mac;
    public boolean inPairingMode;
    public boolean online;
    public Integer softwareUpdateStatus;
    public Integer pingTime;
    public String radioBridgeConfigurationId;
    public String clusterUrl;
    public boolean validCredentials;
    public boolean changesPending;
    public Integer accessorId;
    public Date updateRequestedAt;
    public Date lastSeen;
}
