/*
 * Splits a JSON Web Token into its three dot-separated parts and Base64url-decodes each one. It
 * keeps the header and payload as JSON, along with the payload's exp and sub claims. Expiry
 * queries compare exp, in seconds, against the current clock on every call, so their results
 * change over time.
 */
package com.brilazo.app.util;

import android.annotation.SuppressLint;
import android.util.Log;

import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class JWT {

    private JSONObject header;
    private JSONObject payload;
    private String signature;
    private String token;
    private long expiration;
    private String sub;

    @SuppressLint("NewApi")
    public JWT(String jwt){
        this.token = jwt;
        String[] jwtSplit = jwt.split("\\.");

        // A JSON parse failure is only logged and leaves header or payload null. A null payload
        // keeps the current-time default expiration and a null sub.
        try {
            this.header = new JSONObject(decode(jwtSplit[0]));
            this.payload = new JSONObject(decode(jwtSplit[1]));
            this.signature = decode(jwtSplit[2]);
        } catch (JSONException e) {
            Log.e("JWT", "Failed to parse token", e);
        }
        // Default expiration (in seconds) is the current time, so a token without "exp" counts as expired
        this.expiration = System.currentTimeMillis() / 1000;
        this.sub = null;
        if (this.payload != null) {
            try {
                this.expiration = this.payload.getLong("exp");
            } catch (JSONException e) {
                Log.e("JWT", "Failed to get expiration from payload", e);
            }

            try {
                this.sub = this.payload.getString("sub");
            } catch (JSONException e) {
                Log.e("JWT", "Failed to get sub from payload", e);
            }
        }
    }

    @SuppressLint("NewApi")
    private static String decode(String s){
        return new String(Base64.getUrlDecoder().decode(s));
    }

    /**
     * Whole days left, rounded down: 36 hours gives 1, and 12 hours past expiry gives floor(-0.5)
     * = -1.
     */
    public long daysRemaining(){
        double miliseconds = this.msTilExpiration();

        double hours = miliseconds / 1000 / 60 / 60;

        return (long)Math.floor(hours / 24);
    }

    /**
     * A token counts as expired at its exp second, because zero milliseconds remaining is
     * included.
     */
    public boolean expired(){
        return this.msTilExpiration() <= 0;
    }

    @SuppressWarnings("unused")
    public String getSub(){
        return this.sub;
    }

    public double msTilExpiration(){
        // expiration is in seconds
        return (double)this.expiration * 1000 - System.currentTimeMillis();
    }

    @Override
    public String toString(){
        if(this.token == null){
            return "";
        }
        return this.token;
    }
}
