/*
 * Holds the settings the HTTP transport reads: base URL, project key, source header value, and
 * connect and read timeouts in milliseconds.
 */
package com.evrerio.sdk

data class EvreRioConfiguration(
    val baseUrl: String = DEFAULT_BASE_URL,
    val projectKey: String,
    val source: String = DEFAULT_SOURCE,
    val connectTimeoutMillis: Int = 10_000,
    val readTimeoutMillis: Int = 15_000
) {
    companion object {
        const val DEFAULT_BASE_URL: String = "https://api.sdk-backend.example"
        const val DEFAULT_SOURCE: String = "android"
    }
}
