package com.evrerio.sdk

import kotlinx.serialization.Serializable

@Serializable
private data class EvreRioAckPayload(
    val feedbackIds: List<String>
)
