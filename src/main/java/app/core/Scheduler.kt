/*
 * Posts a Runnable to the main looper after an optional delay; even a zero delay runs after the
 * current message.
 */
package app.core

import android.os.Handler
import android.os.Looper

/** Runs work on the main thread. */
object Scheduler {
    fun schedule(runnable: Runnable, delayMs: Long = 0L) {
        Handler(Looper.getMainLooper()).postDelayed(runnable, delayMs)
    }
}
