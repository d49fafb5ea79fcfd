package com.pelvivio.nyota.overlay

/**
 * What the radio overlay shows: only the minimal overlay, the channel selection sheet, or the
 * maximal overlay.
 */
enum class ExpandedState {
    Collapsed,
    ChannelSelectFragment,
    MaximalOverlayFragment
}
