/*
 * Checks JWT expiry rules using tokens built by the token helper. A token expiring 36 hours ahead
 * counts one whole day and is not expired, one that expired an hour ago gives -1 and is expired,
 * and a token with no exp claim counts as expired.
 */
package com.brilazo.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login token's expiry rules, which the renew-login banner and the settings indicator rest on. */
@RunWith(RobolectricTestRunner.class)
public class JWTTest {

    /**
     * Joins a fixed header, the given payload and the literal "sig" with dots, each encoded as
     * URL-safe Base64 without padding; only the payload varies between tests.
     */
    static String token(String payloadJson) {
        Base64.Encoder e = Base64.getUrlEncoder().withoutPadding();
        return e.encodeToString("{\"alg\":\"HS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + e.encodeToString(payloadJson.getBytes(StandardCharsets.UTF_8)) + "."
                + e.encodeToString("sig".getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void expiryCountsWholeDaysAndExpiresAtTheSecond() {
        long now = System.currentTimeMillis() / 1000;
        JWT valid = new JWT(token("{\"exp\":" + (now + 36 * 3600) + ",\"sub\":\"u-1\"}"));
        // 36 hours is 1.5 days, counted as 1 whole day.
        assertEquals(1, valid.daysRemaining());
        assertFalse(valid.expired());
        assertEquals("u-1", valid.getSub());

        JWT past = new JWT(token("{\"exp\":" + (now - 3600) + "}"));
        // One hour past expiry gives -1 days.
        assertEquals(-1, past.daysRemaining());
        assertTrue(past.expired());
    }

    @Test
    public void tokenWithoutExpiryCountsAsExpired() {
        // No exp claim is given, so expiry cannot be computed.
        assertTrue(new JWT(token("{\"sub\":\"u-1\"}")).expired());
    }
}
