package com.pelvivio.nyota.dataObjects;

import com.pelvivio.nyota.api.responses.ResActiveBridge;

/**
 * A bridge device mapped onto its agency and radio bridge configuration, as the bridge management
 * pages show it.
 */
public final class ActiveBridge {
    private final ResActiveBridge res;

    public final String id;
    public final String name;
    public final String agencyName;
    public final String accountAgencyId;
    public final String mac;
    public final String version;
    public final String latestAvailableVersion;
    public final boolean online;
    public final boolean validCredentials;
    public final String channel1Name;
    public final String channel2Name;

    /**
     * dualIdx is null for a single bridge. Two bridges sharing one configuration are told apart by
     * a letter after the configuration name: index 0 is bridge A, 1 is bridge B.
     */
    public ActiveBridge(ResActiveBridge res, String agencyName, String accountAgencyId,
                        String configName, Integer dualIdx, String port1Name, String port2Name) {
        this.res = res;
        this.id = res.id;
        this.name = dualIdx == null ? configName : configName + " " + (char) ('A' + dualIdx);
        this.agencyName = agencyName;
        this.accountAgencyId = accountAgencyId;
        this.mac = res.mac;
        this.version = res.version;
        this.latestAvailableVersion = res.latestAvailableVersion;
        this.online = res.online;
        this.validCredentials = res.validCredentials;
        this.channel1Name = port1Name;
        this.channel2Name = port2Name;
    }

    /**
     * The response this bridge was built from.
     */
    public ResActiveBridge toResActiveBridge() {
        return res;
    }
}
