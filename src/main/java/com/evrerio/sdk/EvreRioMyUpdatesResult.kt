/*
 * A user's answered feedback items together with how many remain unread.
 */
package com.evrerio.sdk

import kotlinx.serialization.Serializable

@Serializable
data class EvreRioMyUpdatesResult(
    val updates: List<EvreRioFeedback>,
    val unreadCount: Int,
)
