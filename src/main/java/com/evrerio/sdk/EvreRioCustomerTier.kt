/*
 * Represents a customer tier as Free, Paying or any custom string, and rawValue is its serialized
 * form.
 */
package com.evrerio.sdk

import kotlinx.serialization.Serializable

@Serializable(with = EvreRioCustomerTierSerializer::class)
sealed class EvreRioCustomerTier {
    abstract val rawValue: String

    data object Free : EvreRioCustomerTier() {
        override val rawValue: String = "free"
    }

    data object Paying : EvreRioCustomerTier() {
        override val rawValue: String = "paying"
    }

    /**
     * Custom("free") serializes to "free" and decodes back as Free, not Custom.
     */
    data class Custom(val value: String) : EvreRioCustomerTier() {
        override val rawValue: String = value
    }
}
