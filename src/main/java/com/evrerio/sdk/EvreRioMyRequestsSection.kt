/*
 * Defines four request sections; their declaration order sets each constant's ordinal.
 */
package com.evrerio.sdk

enum class EvreRioMyRequestsSection {
    WAITING_FOR_REVIEW,
    IN_PROGRESS,
    SHIPPED,
    CLOSED;
}
