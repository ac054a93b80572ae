/*
 * Groups failures into bad configuration, unreadable responses with an optional cause, and server
 * errors that carry a status code.
 */
package com.evrerio.sdk

sealed class EvreRioException(message: String, cause: Throwable? = null) : Exception(message, cause) {
    class InvalidConfiguration(message: String) : EvreRioException(message)

    class InvalidResponse(message: String, cause: Throwable? = null) : EvreRioException(message, cause)

    class Server(val statusCode: Int, message: String) : EvreRioException(message)
}
