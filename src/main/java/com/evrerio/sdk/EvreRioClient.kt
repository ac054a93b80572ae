package com.evrerio.sdk

// Host names that refer to the local machine.
private val loopbackHosts = setOf("localhost", "127.0.0.1", "::1")
