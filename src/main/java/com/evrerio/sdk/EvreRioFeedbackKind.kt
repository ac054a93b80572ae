/*
 * Feedback kinds, written in JSON as "bug" and "feature".
 */
package com.evrerio.sdk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class EvreRioFeedbackKind {
    @SerialName("bug") BUG,
    @SerialName("feature") FEATURE,
}
