/*
 * Tracks what is known about one participant, keyed by its source id. update copies the CNAME,
 * NAME and EMAIL items from a parsed SDES source entry and resets cyclesSinceUpdated.
 * markAsSpeaking resets both cycle counters and marks the member as a sender.
 */
package com.pelvivio.rtpjava;

public class RTCPMember {
    public String cname;
    public String name;
    public String email;
    public Boolean sender                = Boolean.FALSE;
    public Boolean activeBridge          = Boolean.FALSE;
    public long cyclesSinceUpdated       = 0;
    public long cyclesSinceSpeaking      = 0;
    public long sourceId;

    public RTCPMember(long sourceId) {
        this.sourceId  = sourceId;
    }

    public void markAsSpeaking() {
        cyclesSinceUpdated  = 0;
        cyclesSinceSpeaking = 0;
        sender              = true;
    }

    public void update(RTCPSourceEntry entry) {
        cyclesSinceUpdated = 0;

        RTCPSourceEntryItem[] items = entry.items;
        for(RTCPSourceEntryItem item : items) {
            switch(item.type) {
                case RTCPSourceDescriptor.SourceDescriptorTypes.RTCP_SDES_CNAME:
                    this.cname = item.value;
                    // Once a CNAME sets activeBridge, later CNAMEs leave it set, but a TOOL item
                    // overwrites it either way. Item order therefore decides the result: TOOL "x"
                    // followed by CNAME "#bot1" gives true, while CNAME "#bot1" followed by TOOL
                    // "x" gives false.
                    if(!this.activeBridge) {
                        this.activeBridge = item.value.startsWith("#bot") || item.value.startsWith("service");
                    }
                    break;
                case RTCPSourceDescriptor.SourceDescriptorTypes.RTCP_SDES_EMAIL:
                    this.email = item.value;
                    break;
                case RTCPSourceDescriptor.SourceDescriptorTypes.RTCP_SDES_NAME:
                    this.name = item.value;
                    break;
                case RTCPSourceDescriptor.SourceDescriptorTypes.RTCP_SDES_TOOL:
                    this.activeBridge = item.value.startsWith("lib") || item.value.startsWith("radio-bridge");
                    break;
            }
        }
    }
}
