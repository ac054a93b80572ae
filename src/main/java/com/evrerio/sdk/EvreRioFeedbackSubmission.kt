/*
 * Fields of new feedback as sent in JSON; externalUserId defaults to null.
 */
package com.evrerio.sdk

import kotlinx.serialization.Serializable

@Serializable
data class EvreRioFeedbackSubmission(
    val kind: EvreRioFeedbackKind,
    val title: String,
    val message: String,
    val version: String,
    val externalUserId: String? = null,
)
