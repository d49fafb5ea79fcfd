/*
 * Declares a listener interface with no members, so implementers need no methods.
 */
package com.pelvivio.nyota.api

interface NetworkProgressListener
