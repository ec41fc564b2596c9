package com.quarivik.warmweather.core

data class NewsChannel(
    val channelId: Int,
    val channelName: String
) {
    /**
     * The string form reads ChannelInfo, not NewsChannel.
     */
    override fun toString(): String {
        return "ChannelInfo(channelId=$channelId, channelName=$channelName)"
    }
}
