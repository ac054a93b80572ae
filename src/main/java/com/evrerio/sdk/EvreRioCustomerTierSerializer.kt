/*
 * Encodes a customer tier as a plain string through rawValue and decodes it back, turning the two
 * known strings into their objects.
 */
package com.evrerio.sdk

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object EvreRioCustomerTierSerializer : KSerializer<EvreRioCustomerTier> {
    /**
     * A primitive string descriptor makes formats write a bare string rather than a nested object.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("EvreRioCustomerTier", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: EvreRioCustomerTier) {
        encoder.encodeString(value.rawValue)
    }

    override fun deserialize(decoder: Decoder): EvreRioCustomerTier {
        // Matching is exact and case-sensitive, so "Free" or any unlisted string becomes Custom,
        // holding that text unchanged.
        return when (val tier = decoder.decodeString()) {
            "free" -> EvreRioCustomerTier.Free
            "paying" -> EvreRioCustomerTier.Paying
            else -> EvreRioCustomerTier.Custom(tier)
        }
    }
}
