/*
 * Per-channel on/off choice for one tone, identified by its tone and channel ids.
 */
package com.pelvivio.nyota.dataObjects;

public final class ToneSelection {
    public String toneId;
    public String channelId;
    public String name;
    public boolean enabled = false;

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ToneSelection)) {
            return false;
        }
        ToneSelection o = (ToneSelection) other;
        return
                o.channelId.equals(this.channelId)
                        &&
                        o.toneId.equals(this.toneId);
    }

    @Override
    public int hashCode() {
        // Combines the same two ids that equals compares, treating null as 0, e.g. channelId hash
        // 5 and toneId hash 2 give 31*5+2 = 157.
        int result = channelId == null ? 0 : channelId.hashCode();
        return 31 * result + (toneId == null ? 0 : toneId.hashCode());
    }
}
