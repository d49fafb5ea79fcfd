/*
 * Holds one SDES item: its type code and its value decoded from UTF-8, with surrounding whitespace
 * and NUL padding trimmed.
 */
package com.pelvivio.rtpjava;

import java.io.UnsupportedEncodingException;

public class RTCPSourceEntryItem {
    public int type;
    public String value;

    public RTCPSourceEntryItem(int type, byte [] value) {
        this.type = type;
        try {
            this.value = new String(value, "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
        }
    }
}
