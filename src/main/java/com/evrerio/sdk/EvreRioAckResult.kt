package com.evrerio.sdk

import kotlinx.serialization.Serializable

@Serializable
private data class EvreRioAckResult(
    val unreadCount: Int
)
