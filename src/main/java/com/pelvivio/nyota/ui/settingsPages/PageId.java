/*
 * Identifies settings pages by name, covering channel, member, permission, tone, notification and
 * active bridge management screens, plus the base settings page.
 */
package com.pelvivio.nyota.ui.settingsPages;

public enum PageId {
    SpeakingPermissionChannels,
    ConditionalUnmutingChannels,
    ToneSelection,
    SpeakingPermissionMembers,
    ChannelSelection,
    NotificationSettings,
    ChannelActivityNotifications,
    ToneDetectionNotifications,
    AgencyNotificationsSettings,
    BaseSettings,
    ChannelManagementChannels,
    ChannelManagementMembers,
    ChannelPermissionMembers,
    ActiveBridgeManagementList,
    ActiveBridgeManagementDetail
}
