/*
 * Plain holder that pairs one source's SSRC with its SDES items.
 */
package com.pelvivio.rtpjava;

public class RTCPSourceEntry {
    public long id;
    public RTCPSourceEntryItem [] items;

    public RTCPSourceEntry(long id, RTCPSourceEntryItem [] items) {
        this.id = id;
        this.items = items;
    }
}
