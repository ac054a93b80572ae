package com.evrerio.sdk

import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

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

    suspend fun requests(externalUserId: String? = null): List<EvreRioFeatureRequest> =
        handlers.requests(externalUserId)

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

    private companion object {
        fun createHandlers(
            configuration: EvreRioConfiguration,
            connectionFactory: (URL) -> HttpURLConnection
        ): EvreRioHandlers {
            // A single transport is built per client and backs all six handlers.
            val transport = EvreRioHTTPTransport(configuration, connectionFactory)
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
