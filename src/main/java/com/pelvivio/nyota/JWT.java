/*
 * Wraps a token string and, in the constructor, decodes its second dot-separated segment from
 * base64url into a JSON payload, then reads the exp, sub and su claims into fields. A failed JSON
 * parse is logged and leaves payload null, with sub null and su 0. Equality compares only the raw
 * token text.
 */
package com.pelvivio.nyota;

import android.annotation.SuppressLint;
import android.util.Log;

import java.util.Base64;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class JWT {
    public final String token;
    public JSONObject payload;
    public long expirationMs;
    public int su;
    public String sub;

    @SuppressLint("NewApi")
    public JWT(String token, boolean expiresInSeconds) {
        this.token = token;

        String[] parts = token.split("\\.");
        try {
            String base64EncodedClaims = parts[1];

            byte[] jsonData = Base64.getUrlDecoder().decode(base64EncodedClaims);

            String jsonClaims = new String(jsonData);

            payload = new JSONObject(jsonClaims);
        } catch(JSONException e) {
            Log.e("JWT", "Failed to parse token", e);
        }

        // The default expiration is the construction time, so a token with no readable exp makes
        // expired() return true at once.
        expirationMs = System.currentTimeMillis();
        sub = null;
        if (payload != null) {
            try {
                expirationMs = payload.getLong("exp");

                // Set when exp is in seconds. For example, exp 1500 becomes 1,500,000 so it can be
                // compared with System.currentTimeMillis().
                if (expiresInSeconds) {
                    expirationMs *= 1000;
                }
            } catch (JSONException e) {
                Log.e("JWT", "Failed to get expiration from payload", e);
            }

            try {
                sub = payload.getString("sub");
            } catch (JSONException ignored) {
                // sub will default to null
            }

            try {
                su = payload.getInt("su");
            } catch (JSONException ignored) {
                // su defaults to 0
                su = 0;
            }
        }
    }

    /**
     * True once the expiration time has been reached.
     */
    public boolean expired() {
        return expirationMs <= System.currentTimeMillis();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        JWT other = (JWT) obj;
        return Objects.equals(other.toString(), this.toString());
    }

    @Override
    public String toString() {
        return token == null ? "" : token;
    }
}
