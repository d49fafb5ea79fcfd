/*
 * Immutable assignment record for an agency; the one-argument constructor builds the agency's
 * default entry with a fixed id and the "Unassigned" title.
 */
package com.brilazo.app.model.type;

public class Active911Assignment {

    public final int agencyId;
    public final String description;
    public final String title;
    public final String id;

    public Active911Assignment(String id, int agencyId, String title, String description) {
        this.agencyId = agencyId;
        this.description = description;
        this.title = title;
        this.id = id;
    }

    public Active911Assignment(int agencyId){
       this("0000000000000000", agencyId, "Unassigned", "The default assignment");
    }

}
