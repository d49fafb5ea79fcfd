/*
 * Request body listing the numeric alert ids to register for, stored by reference.
 */
package com.pelvivio.nyota.api.requests;

import java.util.ArrayList;
import java.util.List;

public final class ReqRegisterForHubs {
    final List<Integer> alert_numeric_ids;

    public ReqRegisterForHubs(ArrayList<Integer> alertNumericIds) {
        this.alert_numeric_ids = alertNumericIds;
    }
}
