package com.pelvivio.nyota.overlay

/**
 * Health of a channel slot as the overlay shows it. Empty means the slot holds no channel.
 */
enum class ChannelStatus {
    Empty,
    Healthy,
    Poor,
    Unhealthy
}
