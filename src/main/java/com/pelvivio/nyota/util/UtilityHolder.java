/*
 * Declares a final class that has no members.
 */
package com.pelvivio.nyota.util;

public final class UtilityHolder
{
}
