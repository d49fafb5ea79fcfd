/*
 * A tone given by two frequencies, with its creation time and the members subscribed to it.
 */
package com.pelvivio.nyota.api.responses;

import java.util.ArrayList;
import java.util.Date;

public final class ResTone {
    public String id;
    public String name;
    public float frequencyA;
    public float frequencyB;
    public Date created;
    public ArrayList<ResToneSubscription> toneSubscriptions;
}
