/*
 * Models one request as a kotlinx-serializable data value.
 */
package com.evrerio.sdk

import kotlinx.serialization.Serializable

/**
 * shippedInVersion defaults to null, so decoded input may omit it.
 */
@Serializable
data class EvreRioMyRequest(
    val id: String,
    val title: String,
    val status: String,
    val createdAt: String,
    val voteCount: Int,
    val shippedInVersion: String? = null,
)
