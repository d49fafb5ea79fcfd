package com.pelvivio.nyota.overlay

import com.pelvivio.nyota.channelSlot.ChannelSlot

/**
 * The connection quality a channel reports (GOOD, POOR, UNKNOWN and the rest); the same states
 * ClientChannel keeps as its connectionState.
 */
typealias ChannelConnectionStatus = ChannelSlot.ConnectionState
