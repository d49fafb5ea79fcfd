/*
 * Declares SettingsCoreListener as an interface with no members.
 */
package com.pelvivio.nyota

interface SettingsCoreListener
