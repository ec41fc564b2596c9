package com.quarivik.warmweather.core

data class ChannelInfo2(
    val channelId: Int,
    val channelName: String
) {
    /**
     * The string form reads ChannelInfo, not ChannelInfo2.
     */
    override fun toString(): String {
        return "ChannelInfo(channelId=$channelId, channelName=$channelName)"
    }
}
