/*
 * A voted item's new vote total and the user's vote state.
 */
package com.evrerio.sdk

import kotlinx.serialization.Serializable

@Serializable
data class EvreRioVoteResult(
    val feedbackId: String,
    val votes: Int,
    val voted: Boolean,
)
