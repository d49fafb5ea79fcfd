/*
 * Request body asking for a comms reservation for a member and device, with override always true
 * and a fixed capability list.
 */
package com.pelvivio.nyota.api.requests;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

public final class ReqCommsReservation {
    @SerializedName("member_id")
    final String member_id;
    @SerializedName("device_identifier")
    final String device_identifier;
    @SerializedName("override")
    final boolean override;
    @SerializedName("capabilities")
    final List<String> capabilities = Arrays.asList("rtp_header_extensions");

    public ReqCommsReservation(String memberId, String deviceIdentifier) {
        member_id = memberId;
        device_identifier = deviceIdentifier;

	override = true;
    }
}
