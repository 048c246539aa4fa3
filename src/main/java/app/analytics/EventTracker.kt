/*
 * Forwards named events with their parameters to AppsFlyerTracker through the one shared instance,
 * using the host's application context, so Sdk.host must be set before track is called.
 */
package app.analytics

import app.core.Sdk

class EventTracker private constructor() {
    /** Pairs each key with the value at its index and logs the event to AppsFlyer. */
    fun track(event: String, keys: Array<String>, vararg values: Any) {
        // zip stops at the shorter side, so unmatched keys or values are dropped: keys [a, b] with
        // the single value 3 send only a=3.
        AppsFlyerTracker.trackEvent(Sdk.host.appContext(), event, keys.zip(values).toMap())
    }

    companion object {
        val shared = EventTracker()
    }
}
