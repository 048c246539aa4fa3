/*
 * One shared SessionManager holds the current session's random id and start time in milliseconds;
 * they stay null and zero until refresh, and each refresh replaces both.
 */
package app.core

import java.util.UUID

class SessionManager private constructor() {
    var id: String? = null
        private set
    var startTime = 0L
        private set

    /** Starts a new session. */
    fun refresh() {
        id = UUID.randomUUID().toString()
        startTime = System.currentTimeMillis()
    }

    companion object {
        private val shared = SessionManager()

        fun instance() = shared
    }
}
