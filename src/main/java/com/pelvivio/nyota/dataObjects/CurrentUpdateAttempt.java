package com.pelvivio.nyota.dataObjects;

import com.pelvivio.nyota.api.responses.ResCurrentUpdateAttempt;

import java.util.Date;

/**
 * The latest software update attempt of a bridge.
 */
public final class CurrentUpdateAttempt {

    public enum UpdateStatus {
        requested, inProgress, completed, failed, unknown;

        /**
         * Matches the server's status text ignoring case and underscores ("in_progress" is
         * inProgress); anything else is unknown.
         */
        public static UpdateStatus fromString(String status) {
            if (status != null) {
                String key = status.replace("_", "");
                for (UpdateStatus s : values()) {
                    if (s.name().equalsIgnoreCase(key)) {
                        return s;
                    }
                }
            }
            return unknown;
        }
    }

    public final UpdateStatus status;
    public final Date completedAt;
    public final String targetVersion;

    public CurrentUpdateAttempt(ResCurrentUpdateAttempt res) {
        status = UpdateStatus.fromString(res.status);
        completedAt = res.completedAt;
        targetVersion = res.targetVersion;
    }
}
