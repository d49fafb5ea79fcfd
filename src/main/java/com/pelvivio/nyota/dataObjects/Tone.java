/*
 * Plain holder for one tone's frequencies and subscriptions, filled by CommsAgency with its agency
 * name and this user's member id.
 */
package com.pelvivio.nyota.dataObjects;

import java.util.ArrayList;

public final class Tone {
    public String id;
    public String name;
    public float frequencyA;
    public float frequencyB;
    public ArrayList<ToneSubscription> toneSubscriptions;
    public String myMemberId;
    public String agencyName;
}
