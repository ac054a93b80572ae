package com.evrerio.sdk

/**
 * File-private bundle of the suspend operations; copy() can swap one handler and keep the rest.
 */
private data class EvreRioHandlers(
    val submit: suspend (EvreRioFeedbackSubmission, String) -> EvreRioFeedback,
    val requests: suspend (String) -> List<EvreRioFeatureRequest>,
    val setVote: suspend (String, Boolean, String, EvreRioCustomerTier) -> EvreRioVoteResult,
    val myRequests: suspend (String) -> List<EvreRioMyRequest>,
    val myUpdates: suspend (String) -> EvreRioMyUpdatesResult,
    val acknowledgeUpdates: suspend (List<String>, String) -> Int,
)
