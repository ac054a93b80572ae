/*
 * Holds one feedback entry: its text, kind, version, status, count, note, reply draft and reply
 * state, with timestamps kept as strings.
 */
package com.evrerio.sdk

import kotlinx.serialization.Serializable

/**
 * The kotlinx.serialization plugin builds a serializer for this class, so EvreRioFeedbackKind must
 * be serializable too.
 */
@Serializable
data class EvreRioFeedback(
    val id: String,
    val kind: EvreRioFeedbackKind,
    val source: String,
    val title: String,
    val excerpt: String,
    val version: String,
    val status: String,
    val count: Int,
    val note: String,
    val responseDraft: String,
    val responseState: String,
    val createdAt: String,
    val updatedAt: String,
)
