/*
 * Decodes an error body shaped as an error object that holds a message.
 */
package com.evrerio.sdk

import kotlinx.serialization.Serializable

@Serializable
internal data class EvreRioErrorEnvelope(
    val error: APIError,
) {
    @Serializable
    internal data class APIError(
        val message: String,
    )
}
