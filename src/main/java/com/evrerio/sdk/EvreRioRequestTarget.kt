/*
 * Encoded in JSON as the lowercase names "android", "ios" and "all".
 */
package com.evrerio.sdk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The platform a request is for.
 */
@Serializable
enum class EvreRioRequestTarget {
    @SerialName("android") ANDROID,
    @SerialName("ios") IOS,
    @SerialName("all") ALL,
}
