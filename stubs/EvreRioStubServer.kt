// The stand-in EvreRio server: a small working replacement of the EvreRio backend, which can't be had
// here, for the example and the tests. It follows ../shared/evrerio-api.md and keeps its records in memory.
package com.evrerio.stub

import com.evrerio.sdk.EvreRioCustomerTier
import com.evrerio.sdk.EvreRioErrorEnvelope
import com.evrerio.sdk.EvreRioFeatureRequest
import com.evrerio.sdk.EvreRioFeedback
import com.evrerio.sdk.EvreRioFeedbackKind
import com.evrerio.sdk.EvreRioFeedbackSubmission
import com.evrerio.sdk.EvreRioMyRequest
import com.evrerio.sdk.EvreRioMyUpdatesResult
import com.evrerio.sdk.EvreRioRequestTarget
import com.evrerio.sdk.EvreRioVoteResult
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.encodeToJsonElement

/** A feedback item with what only the server knows of it. */
@Serializable
data class StubRecord(
    var feedback: EvreRioFeedback,
    val externalUserId: String? = null,
    val message: String,
    val voters: MutableMap<String, EvreRioCustomerTier?> = mutableMapOf(),
    val shippedInVersion: String? = null,
)

@Serializable
private data class StubVote(val externalUserId: String, val voted: Boolean, val customerTier: EvreRioCustomerTier? = null)

@Serializable
private data class StubAcknowledgement(val feedbackIds: List<String>)

private class StubError(val status: Int, message: String) : Exception(message)

private fun fail(status: Int, message: String): Nothing = throw StubError(status, message)

/** Serves on the loopback address; port 0 takes any free one. Requests are handled one at a time. */
class EvreRioStubServer(port: Int, private val projectKey: String, seed: List<StubRecord> = emptyList()) {
    private val records = seed.toMutableList()
    private val byIdempotencyKey = mutableMapOf<String, StubRecord>()
    private val json = Json { ignoreUnknownKeys = true }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val port: Int get() = server.address.port

    init {
        server.createContext("/") { exchange ->
            val (status, body) = try {
                200 to route(exchange)
            } catch (error: StubError) {
                error.status to json.encodeToString(EvreRioErrorEnvelope(EvreRioErrorEnvelope.APIError(error.message!!)))
            }
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun route(exchange: HttpExchange): String {
        if (exchange.requestHeaders.getFirst("Authorization") != "Bearer $projectKey") fail(401, "Unknown project key.")
        val path = exchange.requestURI.path
        val user = exchange.requestURI.rawQuery.orEmpty().split("&").map { it.split("=", limit = 2) }
            .firstOrNull { it[0] == "externalUserId" && it.size == 2 }?.let { URLDecoder.decode(it[1], Charsets.UTF_8) }
        val body = exchange.requestBody.readBytes().decodeToString()
        val vote = Regex("/v1/requests/([^/]+)/vote").matchEntire(path)
        return when ("${exchange.requestMethod} $path") {
            "POST /v1/feedback" -> submit(json.decodeFromString(body), exchange.requestHeaders)
            "GET /v1/requests" -> json.encodeToString(requests(user))
            "GET /v1/me/requests" -> json.encodeToString(JsonObject(mapOf("requests" to json.encodeToJsonElement(myRequests(user)))))
            "GET /v1/me/updates" -> json.encodeToString(EvreRioMyUpdatesResult(updates(user), unreadCount(user)))
            "POST /v1/me/updates/acknowledge" -> {
                val ids = json.decodeFromString<StubAcknowledgement>(body).feedbackIds
                for (record in records.filter { it.externalUserId == user && it.feedback.id in ids && it.feedback.responseState == "sent" }) {
                    record.feedback = record.feedback.copy(responseState = "read")
                }
                json.encodeToString(JsonObject(mapOf("unreadCount" to JsonPrimitive(unreadCount(user)))))
            }
            else -> if (vote != null && exchange.requestMethod == "POST") {
                json.encodeToString(setVote(vote.groupValues[1], json.decodeFromString(body)))
            } else {
                fail(404, "No such route: $path")
            }
        }
    }

    private fun submit(submission: EvreRioFeedbackSubmission, headers: Headers): String {
        val key = headers.getFirst("Idempotency-Key")
        val record = byIdempotencyKey[key] ?: run {
            if (submission.title.isBlank() || submission.message.isBlank()) fail(400, "Title and message must not be blank.")
            val now = Instant.now().toString()
            val feedback = EvreRioFeedback(
                UUID.randomUUID().toString(), submission.kind, headers.getFirst("X-EvreRio-Source").orEmpty(),
                submission.title, submission.message.take(140), submission.version,
                "open", 1, "", "", "none", now, now,
            )
            StubRecord(feedback, submission.externalUserId, submission.message).also { records += it }
        }
        key?.let { byIdempotencyKey[it] = record }
        return json.encodeToString(record.feedback)
    }

    private fun requests(user: String?): List<EvreRioFeatureRequest> =
        records.filter { it.feedback.kind == EvreRioFeedbackKind.FEATURE }.sortedByDescending { it.voters.size }.map {
            val target = when (it.feedback.source) {
                "android" -> EvreRioRequestTarget.ANDROID
                "ios" -> EvreRioRequestTarget.IOS
                else -> EvreRioRequestTarget.ALL
            }
            EvreRioFeatureRequest(
                it.feedback.id, it.feedback.title, it.feedback.kind, it.message, it.voters.size, target,
                it.feedback.status, user != null && user in it.voters, it.feedback.updatedAt, it.shippedInVersion,
            )
        }

    private fun setVote(id: String, vote: StubVote): EvreRioVoteResult {
        val record = records.firstOrNull { it.feedback.id == id } ?: fail(404, "No request with id $id.")
        if (vote.externalUserId.isBlank()) fail(400, "externalUserId must not be blank.")
        if (vote.voted) record.voters[vote.externalUserId] = vote.customerTier else record.voters.remove(vote.externalUserId)
        return EvreRioVoteResult(id, record.voters.size, vote.voted)
    }

    private fun myRequests(user: String?): List<EvreRioMyRequest> =
        records.filter { it.externalUserId == user }.sortedByDescending { Instant.parse(it.feedback.createdAt) }.map {
            EvreRioMyRequest(it.feedback.id, it.feedback.title, it.feedback.status, it.feedback.createdAt, it.voters.size, it.shippedInVersion)
        }

    private fun updates(user: String?): List<EvreRioFeedback> =
        records.filter { it.externalUserId == user && it.feedback.responseState in setOf("sent", "read") }.map { it.feedback }

    private fun unreadCount(user: String?): Int = updates(user).count { it.responseState == "sent" }
}

/** Arguments: port, project key, and optionally a seed file (a JSON array of records). Serves until stopped. */
fun main(args: Array<String>) {
    val seed = args.getOrNull(2)?.let { Json.decodeFromString<List<StubRecord>>(File(it).readText()) } ?: emptyList()
    val server = EvreRioStubServer(args[0].toInt(), args[1], seed)
    println("EvreRio stand-in server on http://localhost:${server.port} with ${seed.size} records")
}
