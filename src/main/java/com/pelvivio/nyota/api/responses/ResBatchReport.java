/*
 * Result of a batch operation, giving a count of successes and a list of per-item failures.
 */
package com.pelvivio.nyota.api.responses;

import java.util.ArrayList;

public final class ResBatchReport {
    public int successes;
    public ArrayList<ResFailure> failures;
}
