/*
 * Response model for an agency, with its channels, members, tones and bridge configurations nested
 * as lists, plus feature flags, cluster url and setting flags.
 */
package com.pelvivio.nyota.api.responses;

import java.util.ArrayList;

public final class ResCommsAgency {
    public String id;
    public String name;
    public ArrayList<ResCommsChannel> channels;
    public ArrayList<ResCommsMember> members;
    public ArrayList<ResTone> tones;
    public ArrayList<ResRadioBridgeConfiguration> radioBridgeConfigurations;
    public ArrayList<String> featureFlags;
    public ArrayList<String> radioBridgeEventSubscribers;
    public String accountAgencyId;
    public String clusterUrl;
    public int organizationId;
    public boolean allowSpeakingPermissions;
    public boolean deleted;
}
