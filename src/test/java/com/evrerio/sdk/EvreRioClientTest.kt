/*
 * Tests the client without a network. The client is built from a handler lambda that records its
 * arguments and returns the fixed feedback. The customer-tier serializer is run directly through
 * kotlinx JSON.
 */
package com.evrerio.sdk

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json

class EvreRioClientTest {
    private val feedback = EvreRioFeedback(
        "f1", EvreRioFeedbackKind.BUG, "android", "Title", "Message", "1.0", "open", 1, "", "", "none", "now", "now",
    )
    private val submission = EvreRioFeedbackSubmission(EvreRioFeedbackKind.BUG, "Title", "Message", "1.0")

    @Test
    fun `a submission-only client lists nothing and refuses voting and acknowledging`() = runBlocking {
        val client = EvreRioClient { _, _ -> feedback }
        assertEquals(feedback, client.submit(submission))
        assertTrue(client.requests("ada").isEmpty())
        assertFailsWith<EvreRioException.InvalidConfiguration> { client.setVote("f1", true, "ada") }
        assertFailsWith<EvreRioException.InvalidConfiguration> { client.acknowledgeUpdates(listOf("f1"), "ada") }
        Unit
    }

    @Test
    fun `submit without a key hands the handler a new key on each call`() = runBlocking {
        val keys = mutableListOf<String>()
        // Each submit without a key must pass the handler a freshly made key, so two calls record
        // two different keys.
        val client = EvreRioClient { _, key -> keys += key; feedback }
        client.submit(submission)
        client.submit(submission)
        assertNotEquals(keys[0], keys[1])
    }

    @Test
    fun `customer tiers decode by exact name and encode their raw value`() {
        fun decode(text: String) = Json.decodeFromString(EvreRioCustomerTierSerializer, "\"$text\"")
        assertEquals(EvreRioCustomerTier.Free, decode("free"))
        assertEquals(EvreRioCustomerTier.Paying, decode("paying"))
        // Names match case-sensitively, so "PAYING" decodes to Custom("PAYING"), not Paying.
        assertEquals(EvreRioCustomerTier.Custom("PAYING"), decode("PAYING"))
        // Encoding writes the raw text, so Custom("free") becomes "free", which decodes back as
        // Free.
        assertEquals("\"free\"", Json.encodeToString(EvreRioCustomerTierSerializer, EvreRioCustomerTier.Custom("free")))
    }
}
