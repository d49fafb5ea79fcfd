/*
 * Plain holder for a radio bridge setup with two inputs; CommsAgency keeps only valid ones and
 * checks each input's channelId.
 */
package com.pelvivio.nyota.dataObjects;

public final class RadioBridgeConfiguration {
    public String id;
    public String name;
    public Input input1;
    public Input input2;
    public boolean valid;
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof RadioBridgeConfiguration)) {
            return false;
        }
        RadioBridgeConfiguration o = (RadioBridgeConfiguration) other;
        // Equal by id alone.
        return this.id.equals(o.id);
    }
}
