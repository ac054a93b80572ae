/*
 * Models one feature request as a serializable value record.
 */
package com.evrerio.sdk

import kotlinx.serialization.Serializable

/**
 * When decoding, kind and shippedInVersion may be absent and become null; every other field is
 * required.
 */
@Serializable
data class EvreRioFeatureRequest(
    val id: String,
    val title: String,
    val kind: EvreRioFeedbackKind? = null,
    val description: String,
    val votes: Int,
    val target: EvreRioRequestTarget,
    val status: String,
    val voted: Boolean,
    val updatedAt: String,
    val shippedInVersion: String? = null,
)
