package com.elvador.sequence

import com.elvador.ad.server.AdServer
import com.elvador.stub.server.StubServer

/**
 * Starts the stand-in servers (the app's backend and the ad server) once, inside Robolectric's
 * sandbox so that they share the app's clock, and points the app and the ad SDK at them.
 */
object StandIns {
    val server: String by lazy {
        AdServer.start()
        StubServer.start().also { System.setProperty("sequence.server", it) }
    }

    @JvmStatic
    fun start() = server
}
