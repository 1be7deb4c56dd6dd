/*
 * Extends SkyStatusListener; implementers must override onStateChanged, while onSessionId defaults
 * to doing nothing.
 */
package app.login.session

import app.sky.listener.SkyStatusListener

interface SessionCallback : SkyStatusListener {
    fun onSessionId(sessionId: String) {}

    fun onStateChanged(oldState: Int, newState: Int)
}
