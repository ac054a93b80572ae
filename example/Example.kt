/*
 * Runs the client's calls in order against the server named on the command line. It submits a
 * feature request, lists requests with this user's vote state, votes for the new item, and lists
 * the user's own items and their updates. It then acknowledges the unread updates and prints the
 * unread count that remains. All steps share one client and one user id.
 */
package com.evrerio.example

import com.evrerio.sdk.EvreRioClient
import com.evrerio.sdk.EvreRioConfiguration
import com.evrerio.sdk.EvreRioFeedbackKind
import com.evrerio.sdk.EvreRioFeedbackSubmission
import kotlinx.coroutines.runBlocking

/** Arguments: base URL, project key, user id, title, message. */
fun main(args: Array<String>) = runBlocking {
    // With fewer than five arguments, this destructuring throws ArrayIndexOutOfBoundsException
    // before any call is made.
    val (baseUrl, projectKey, userId, title, message) = args
    val client = EvreRioClient(EvreRioConfiguration(baseUrl = baseUrl, projectKey = projectKey))

    val feedback = client.submit(EvreRioFeedbackSubmission(EvreRioFeedbackKind.FEATURE, title, message, "1.0.0", userId))
    println("Submitted: ${feedback.id} \"${feedback.title}\" (${feedback.status})")

    for (request in client.requests(userId)) {
        println("Request: ${request.title}, ${request.votes} votes, voted: ${request.voted}")
    }

    val vote = client.setVote(feedback.id, true, userId)
    println("Voted for ${vote.feedbackId}: ${vote.votes} votes, voted: ${vote.voted}")

    for (request in client.myRequests(userId)) {
        println("My request: ${request.title}, ${request.status}, ${request.voteCount} votes")
    }

    val updates = client.myUpdates(userId)
    for (update in updates.updates) {
        println("Update: ${update.title}, ${update.status}, ${update.responseState}")
    }
    println("Unread updates: ${updates.unreadCount}")

    // Only updates still in state "sent" are unread, so only their ids are acknowledged.
    val unread = updates.updates.filter { it.responseState == "sent" }.map { it.id }
    println("Unread after acknowledging: ${client.acknowledgeUpdates(unread, userId)}")
}
