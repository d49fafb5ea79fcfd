/*
 * Abstract base for request credentials; its fixed AuthenticationType tells request-building code
 * which fields to post.
 */
package com.brilazo.app.mvvm.model.data;

public abstract class Authentication {

    public final String API_KEY = "YOUR_API_KEY";
    public enum AuthenticationType {DEVICE_CODE, API_KEY}
    public final AuthenticationType authenticationType;

    public Authentication(AuthenticationType authType){
        authenticationType = authType;
    }
}
