package com.evrerio.sdk

import kotlinx.serialization.Serializable

/**
 * Matches an object holding a requests array; private, so only this file sees it.
 */
@Serializable
private data class EvreRioMyRequestsEnvelope(
    val requests: List<EvreRioMyRequest>,
)
