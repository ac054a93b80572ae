/*
 * Runs the client over real HTTP against a loopback server built from the seed records for each
 * test instance and stopped after each test. Tests check the decoded results, or the exception
 * type, status and message, against what the seed and the server's rules give.
 */
package com.evrerio.sdk

import com.evrerio.stub.EvreRioStubServer
import com.evrerio.stub.StubRecord
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json

class EvreRioHTTPTransportTest {
    private val server = EvreRioStubServer(0, "key", Json.decodeFromString<List<StubRecord>>(File("stubs/seed.json").readText()))
    /**
     * Must follow server, because the default base URL reads server.port; if the two lines were
     * swapped, server would not yet be initialized.
     */
    private val client = client("key")

    private fun client(projectKey: String, baseUrl: String = "http://localhost:${server.port}") =
        EvreRioClient(EvreRioConfiguration(baseUrl = baseUrl, projectKey = projectKey))

    private fun submission(title: String) =
        EvreRioFeedbackSubmission(EvreRioFeedbackKind.FEATURE, title, "Message", "1.0", "dan")

    @AfterTest
    fun stop() = server.stop()

    @Test
    fun `a retried submit returns the same feedback and makes no second one`() = runBlocking {
        // Both calls share the idempotency key "key-1", so the server hands back the stored record
        // instead of making a second one.
        val first = client.submit(submission("Export"), "key-1")
        assertEquals(first, client.submit(submission("Export"), "key-1"))
        // An exact one-item list also requires that the seed holds no other items of dan.
        assertEquals(listOf("Export"), client.myRequests("dan").map { it.title })
        assertEquals(EvreRioFeedbackKind.FEATURE to "open", first.kind to first.status)
    }

    @Test
    fun `requests are voted per user`() = runBlocking {
        // cy has voted for both seeded feature requests, and ada for neither.
        assertEquals(listOf(true, true), client.requests("cy").map { it.voted })
        assertEquals(listOf(false, false), client.requests("ada").map { it.voted })
        // Requests are ordered by voter count, most first: 2 for Dark mode, then 1 for Offline
        // drafts.
        assertEquals(listOf("Dark mode" to 2, "Offline drafts" to 1), client.requests().map { it.title to it.votes })
    }

    @Test
    fun `setVote adds and removes the user's vote`() = runBlocking {
        // Voting raises Offline drafts from 1 to 2; because voters are keyed by user id, repeating
        // the vote would keep the total at 2.
        assertEquals(EvreRioVoteResult("fr-offline-drafts", 2, true), client.setVote("fr-offline-drafts", true, "ada", EvreRioCustomerTier.Paying))
        assertEquals(true, client.requests("ada").single { it.id == "fr-offline-drafts" }.voted)
        assertEquals(EvreRioVoteResult("fr-offline-drafts", 1, false), client.setVote("fr-offline-drafts", false, "ada"))
    }

    @Test
    fun `myRequests lists the user's own requests newest first`() = runBlocking {
        // Only ada's own items are listed, newest createdAt first; voteCount is the voter count,
        // which is 0 for the bug report.
        assertEquals(listOf("fr-dark-mode" to 2, "bug-login-crash" to 0), client.myRequests("ada").map { it.id to it.voteCount })
        assertEquals("2.0.1", client.myRequests("ada")[1].shippedInVersion)
    }

    @Test
    fun `myUpdates lists answered feedback and counts the unread`() = runBlocking {
        val updates = client.myUpdates("ada")
        // Only items in response state sent or read count as updates; the one still sent gives an
        // unread count of 1.
        assertEquals(listOf("fr-dark-mode", "bug-login-crash"), updates.updates.map { it.id })
        assertEquals(1, updates.unreadCount)
    }

    @Test
    fun `acknowledgeUpdates marks the updates read`() = runBlocking {
        // Acknowledging the only sent item leaves none unread, and the call returns that new
        // count.
        assertEquals(0, client.acknowledgeUpdates(listOf("fr-dark-mode"), "ada"))
        assertEquals(0, client.myUpdates("ada").unreadCount)
    }

    @Test
    fun `error statuses arrive as Server with the server's message`() = runBlocking {
        val blank = assertFailsWith<EvreRioException.Server> { client.submit(submission(" ")) }
        assertEquals(400 to "Title and message must not be blank.", blank.statusCode to blank.message)
        // A different key fails the server's comparison with the bearer token and gets 401.
        val wrongKey = assertFailsWith<EvreRioException.Server> { client("other").requests() }
        assertEquals(401 to "Unknown project key.", wrongKey.statusCode to wrongKey.message)
    }

    @Test
    fun `a 2xx body that is not JSON arrives as InvalidResponse`() = runBlocking {
        // A bare server on a free port answers every path with 200 and an HTML body, so only
        // decoding can fail.
        val html = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        html.createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { body -> body.write("<html>".toByteArray()) } }
        html.start()
        try {
            assertFailsWith<EvreRioException.InvalidResponse> { client("key", "http://127.0.0.1:${html.address.port}/").requests() }
        } finally {
            html.stop(0)
        }
        Unit
    }

    @Test
    fun `the configuration is checked when the client is built`() {
        // Plain http to a non-loopback host, an unparseable URL and a blank key are all refused at
        // construction, before any request.
        assertFailsWith<EvreRioException.InvalidConfiguration> { client("key", "http://example.com") }
        assertFailsWith<EvreRioException.InvalidConfiguration> { client("key", "not a url") }
        assertFailsWith<EvreRioException.InvalidConfiguration> { client(" ") }
        // Plain http is accepted for the IPv6 loopback literal, and https for any host.
        client("key", "http://[::1]:${server.port}")
        client("key", "https://example.com")
    }
}
