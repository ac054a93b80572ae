/*
 * Exposes a feedback, feature-request and vote API whose public suspend methods each forward to
 * one function held in an EvreRioHandlers bundle. The configuration constructors fill that bundle
 * with bound methods of a single EvreRioHTTPTransport, while the lambda constructors let callers
 * supply their own functions. The transport checks its configuration as it is built. Each call
 * then turns its arguments into a path, an optional query and a JSON body, runs send on the IO
 * dispatcher, and decodes the 2xx body into the result type. Non-2xx statuses and unreadable
 * bodies surface as EvreRioException subtypes.
 */
package com.evrerio.sdk

import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

// Host names that refer to the local machine.
private val loopbackHosts = setOf("localhost", "127.0.0.1", "::1")

/**
 * Every public constructor ends here, and each public method only forwards to the matching
 * handler.
 */
class EvreRioClient private constructor(private val handlers: EvreRioHandlers) {
    /**
     * The cast assumes the URL opens an HTTP or HTTPS connection; any other scheme fails with
     * ClassCastException.
     */
    constructor(configuration: EvreRioConfiguration) :
        this(createHandlers(configuration) { it.openConnection() as HttpURLConnection })

    // Each URL built by send goes to connectionFactory on the IO dispatcher before any request
    // property is set, so the factory only has to open the connection.
    constructor(
        configuration: EvreRioConfiguration,
        connectionFactory: (URL) -> HttpURLConnection
    ) : this(createHandlers(configuration, connectionFactory))

    /**
     * Every setting except the project key keeps its configuration default.
     */
    constructor(projectKey: String) : this(EvreRioConfiguration(projectKey = projectKey))

    // Submission-only client: listings come back empty, voting and acknowledging fail.
    constructor(submissionHandler: suspend (EvreRioFeedbackSubmission, String) -> EvreRioFeedback) : this(EvreRioHandlers(
        submissionHandler,
        { emptyList() },
        { _, _, _, _ -> throw EvreRioException.InvalidConfiguration("This EvreRio client does not support voting.") },
        { emptyList() },
        { EvreRioMyUpdatesResult(emptyList(), 0) },
        { _, _ -> throw EvreRioException.InvalidConfiguration("This EvreRio client does not support acknowledging updates.") }
    ))

    /**
     * Omitted trailing handlers default to empty results (zero unread updates) for the listings
     * and to an InvalidConfiguration failure for acknowledging.
     */
    constructor(
        submissionHandler: suspend (EvreRioFeedbackSubmission, String) -> EvreRioFeedback,
        requestListHandler: suspend (String?) -> List<EvreRioFeatureRequest>,
        voteHandler: suspend (String, Boolean, String, EvreRioCustomerTier?) -> EvreRioVoteResult,
        myRequestsHandler: suspend (String) -> List<EvreRioMyRequest> = { emptyList() },
        myUpdatesHandler: suspend (String) -> EvreRioMyUpdatesResult = { EvreRioMyUpdatesResult(emptyList(), 0) },
        acknowledgeUpdatesHandler: suspend (List<String>, String) -> Int = { _, _ -> throw EvreRioException.InvalidConfiguration("This EvreRio client does not support acknowledging updates.") }
    ) : this(EvreRioHandlers(
        submissionHandler,
        requestListHandler,
        voteHandler,
        myRequestsHandler,
        myUpdatesHandler,
        acknowledgeUpdatesHandler
    ))

    /**
     * The default key is a fresh random UUID on every call, so two calls never share a key unless
     * the caller passes one; a retry of the same submission must reuse the key from its first
     * attempt.
     */
    @JvmOverloads
    suspend fun submit(
        submission: EvreRioFeedbackSubmission,
        idempotencyKey: String = UUID.randomUUID().toString()
    ): EvreRioFeedback = handlers.submit(submission, idempotencyKey)

    // A null id leaves the query off, so the path is plain /v1/requests.
    suspend fun requests(externalUserId: String? = null): List<EvreRioFeatureRequest> =
        handlers.requests(externalUserId)

    // @JvmOverloads also gives Java callers an overload without customerTier, which is then null.
    @JvmOverloads
    suspend fun setVote(
        requestId: String,
        voted: Boolean,
        externalUserId: String,
        customerTier: EvreRioCustomerTier? = null
    ): EvreRioVoteResult = handlers.setVote(requestId, voted, externalUserId, customerTier)
    suspend fun myRequests(externalUserId: String): List<EvreRioMyRequest> =
        handlers.myRequests(externalUserId)

    suspend fun myUpdates(externalUserId: String): EvreRioMyUpdatesResult =
        handlers.myUpdates(externalUserId)

    suspend fun acknowledgeUpdates(ids: List<String>, externalUserId: String): Int =
        handlers.acknowledgeUpdates(ids, externalUserId)

    // This lives in the companion because a secondary constructor's delegation call runs before
    // the instance exists and cannot use instance members.
    private companion object {
        fun createHandlers(
            configuration: EvreRioConfiguration,
            connectionFactory: (URL) -> HttpURLConnection
        ): EvreRioHandlers {
            // A single transport is built per client and backs all six handlers.
            val transport = EvreRioHTTPTransport(configuration, connectionFactory)
            // These are bound method references, so every handler shares the same configuration,
            // base URL and Json instance.
            return EvreRioHandlers(
                transport::submit,
                transport::requests,
                transport::setVote,
                transport::myRequests,
                transport::myUpdates,
                transport::acknowledgeUpdates,
            )
        }
    }
}

/**
 * File-private bundle of the suspend operations; copy() can swap one handler and keep the rest.
 */
private data class EvreRioHandlers(
    val submit: suspend (EvreRioFeedbackSubmission, String) -> EvreRioFeedback,
    val requests: suspend (String?) -> List<EvreRioFeatureRequest>,
    val setVote: suspend (String, Boolean, String, EvreRioCustomerTier?) -> EvreRioVoteResult,
    val myRequests: suspend (String) -> List<EvreRioMyRequest>,
    val myUpdates: suspend (String) -> EvreRioMyUpdatesResult,
    val acknowledgeUpdates: suspend (List<String>, String) -> Int,
)

/**
 * Body of the acknowledge POST, for example {"feedbackIds":["a","b"]}.
 */
@Serializable
private data class EvreRioAckPayload(
    val feedbackIds: List<String>
)

/**
 * Only unreadCount is read from the acknowledge reply; ignoreUnknownKeys skips any other keys.
 */
@Serializable
private data class EvreRioAckResult(
    val unreadCount: Int
)

/**
 * Matches an object holding a requests array; private, so only this file sees it.
 */
@Serializable
private data class EvreRioMyRequestsEnvelope(
    val requests: List<EvreRioMyRequest>,
)

/**
 * With the default Json settings, a null customerTier equals its default and is left out of the
 * encoded body.
 */
@Serializable
private data class EvreRioVotePayload(
    val externalUserId: String,
    val voted: Boolean,
    val customerTier: EvreRioCustomerTier? = null,
)

/**
 * Talks JSON over HTTP to the EvreRio backend; the configuration is checked when it is built.
 */
private class EvreRioHTTPTransport(
    private val configuration: EvreRioConfiguration,
    private val connectionFactory: (URL) -> HttpURLConnection
) {
    private val baseUrl = configuration.baseUrl.removeSuffix("/")
    /**
     * Unknown keys in replies are ignored, so extra fields from the server do not make decoding
     * fail.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * These checks run while the client constructor builds the transport, so a bad configuration
     * fails at construction rather than on the first call.
     */
    init {
        if (configuration.projectKey.isBlank()) {
            throw EvreRioException.InvalidConfiguration("The EvreRio project key is blank.")
        }
        val url = try {
            URL(baseUrl)
        } catch (error: MalformedURLException) {
            throw EvreRioException.InvalidConfiguration("The EvreRio base URL is not a URL: $baseUrl")
        }
        if (url.protocol == "http" && url.host.removePrefix("[").removeSuffix("]") !in loopbackHosts) {
            throw EvreRioException.InvalidConfiguration("Plain http is allowed for loopback hosts only: $baseUrl")
        }
    }

    suspend fun submit(submission: EvreRioFeedbackSubmission, idempotencyKey: String): EvreRioFeedback =
        decode(send("POST", "/v1/feedback", json.encodeToString(submission), idempotencyKey))

    suspend fun requests(externalUserId: String?): List<EvreRioFeatureRequest> =
        decode(send("GET", "/v1/requests" + (externalUserId?.let(::userQuery) ?: "")))

    suspend fun setVote(
        requestId: String,
        voted: Boolean,
        externalUserId: String,
        customerTier: EvreRioCustomerTier?
    ): EvreRioVoteResult {
        val payload = json.encodeToString(EvreRioVotePayload(externalUserId, voted, customerTier))
        // The request id is percent-encoded so that a slash or space in it stays inside one path
        // segment.
        return decode(send("POST", "/v1/requests/${encode(requestId)}/vote", payload))
    }

    /**
     * Unlike /v1/requests, whose reply is a bare array, this reply wraps the list in an object,
     * and only its requests array is returned.
     */
    suspend fun myRequests(externalUserId: String): List<EvreRioMyRequest> =
        decode<EvreRioMyRequestsEnvelope>(send("GET", "/v1/me/requests" + userQuery(externalUserId))).requests

    suspend fun myUpdates(externalUserId: String): EvreRioMyUpdatesResult =
        decode(send("GET", "/v1/me/updates" + userQuery(externalUserId)))

    suspend fun acknowledgeUpdates(ids: List<String>, externalUserId: String): Int {
        val payload = json.encodeToString(EvreRioAckPayload(ids))
        // The user id travels in the query, and the body carries only the feedback ids.
        val path = "/v1/me/updates/acknowledge" + userQuery(externalUserId)
        return decode<EvreRioAckResult>(send("POST", path, payload)).unreadCount
    }

    /**
     * URLEncoder does form encoding, turning spaces into + and a real + into %2B, so the replace
     * only touches spaces: a b+c becomes a+b%2Bc, then a%20b%2Bc.
     */
    private fun encode(value: String): String = URLEncoder.encode(value, Charsets.UTF_8).replace("+", "%20")

    private fun userQuery(externalUserId: String): String = "?externalUserId=" + encode(externalUserId)

    /**
     * SerializationException extends IllegalArgumentException, so malformed JSON, missing fields
     * and type mismatches all become InvalidResponse with the original error as the cause.
     */
    private inline fun <reified T> decode(body: String): T = try {
        json.decodeFromString<T>(body)
    } catch (error: IllegalArgumentException) {
        throw EvreRioException.InvalidResponse("The EvreRio response could not be read.", error)
    }

    /**
     * Returns the body of a 2xx answer; any other status becomes EvreRioException.Server.
     */
    private suspend fun send(
        method: String,
        path: String,
        body: String? = null,
        idempotencyKey: String? = null
    ): String = withContext(Dispatchers.IO) {
        // This runs on the IO dispatcher because the connection calls below block the thread.
        val connection = connectionFactory(URL(baseUrl + path))
        connection.requestMethod = method
        connection.connectTimeout = configuration.connectTimeoutMillis
        connection.readTimeout = configuration.readTimeoutMillis
        connection.setRequestProperty("Authorization", "Bearer ${configuration.projectKey}")
        connection.setRequestProperty("Accept", "application/json")
        connection.setRequestProperty("X-EvreRio-Source", configuration.source)
        // Only submit passes a key, so it is the only call that sends Idempotency-Key.
        idempotencyKey?.let { connection.setRequestProperty("Idempotency-Key", it) }
        if (body != null) {
            connection.setRequestProperty("Content-Type", "application/json")
            connection.doOutput = true
            // toByteArray encodes as UTF-8, matching the JSON text produced by encodeToString.
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        // Reading responseCode sends the request and waits for the status line.
        val status = connection.responseCode
        if (status in 200..299) {
            return@withContext connection.inputStream.bufferedReader().use { it.readText() }
        }
        // errorStream can be null, and orEmpty then yields an empty string, which fails the parse
        // below and selects the generic message.
        val errorBody = connection.errorStream?.bufferedReader()?.use { it.readText() }.orEmpty()
        val message = try {
            // Any body that fails to parse as the error envelope, including an empty one, falls
            // back to the status-only message, so Server always gets a message together with the
            // status.
            json.decodeFromString<EvreRioErrorEnvelope>(errorBody).error.message
        } catch (error: IllegalArgumentException) {
            "The EvreRio request failed with HTTP status $status."
        }
        throw EvreRioException.Server(status, message)
    }
}
