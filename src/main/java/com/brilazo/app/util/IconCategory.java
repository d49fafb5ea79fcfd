/*
 * Enumerates the icon categories; declaration order sets each constant's ordinal, ending with
 * OTHER.
 */
package com.brilazo.app.util;

public enum IconCategory {
    ACCESS,
    EMS,
    FIRE,
    HAZMAT,
    HAZARDS,
    IC,
    INFRASTRUCTURE,
    LAW_ENFORCEMENT,
    PREPLANS,
    RESOURCES,
    USAR,
    UTILITIES,
    WILDFIRE,

    OTHER
}
