/*
 * Returns a fixed vote result echoing feedbackId and voted; voterId and tier are never read.
 */
package com.evrerio.sdk

private suspend fun previewSetVote(
    feedbackId: String,
    voted: Boolean,
    voterId: String,
    tier: EvreRioCustomerTier?
): EvreRioVoteResult {
    return EvreRioVoteResult(
        feedbackId = feedbackId,
        votes = if (voted) 13 else 12,
        voted = voted
    )
}
