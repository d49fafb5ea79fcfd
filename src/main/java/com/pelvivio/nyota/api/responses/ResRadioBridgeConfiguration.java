/*
 * A named bridge configuration with two inputs and validity and deleted flags.
 */
package com.pelvivio.nyota.api.responses;

public final class ResRadioBridgeConfiguration {
    public ResInput input1;
    public ResInput input2;
    public boolean valid;
    public String id;
    public String name;
    public boolean deleted;
}
