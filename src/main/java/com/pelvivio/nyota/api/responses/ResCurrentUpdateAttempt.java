/*
 * Status of a bridge software update attempt, with target version and requested, acknowledged and
 * completed times.
 */
package com.pelvivio.nyota.api.responses;

import java.util.Date;

public final class ResCurrentUpdateAttempt {
    public String bridgeId;
    public String status;
    public String targetVersion;
    public Date requestedAt;
    public Date acknowledgedAt;
    public Date completedAt;
}
