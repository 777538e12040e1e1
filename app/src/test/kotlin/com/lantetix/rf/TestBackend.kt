package com.lantetix.rf

import stubs.backend.BackendServer

/** The back-end stand-in on 127.0.0.1, started once per sandbox; the code's fixed URLs point at it. */
object TestBackend {
    val server = BackendServer()

    @JvmStatic
    fun start() {
        if (server.baseUrl.isEmpty()) {
            System.setProperty("lantetix.server", server.start())
        }
    }
}
