/*
 * Tests when AppsFlyerTracker's init completes, with a listener that records each completion in a
 * list. On a first run, with nothing cached, nothing completes within 4.9 seconds; by 14.9 the
 * callback and then the listener have run once each, and the session id has changed. With
 * attribution cached, the callback runs during the init call and the listener once the main looper
 * idles, only once even when AppsFlyer's start fails. A tracked event is checked through
 * AppsFlyer's own log line.
 */
package app.analytics

import android.os.Bundle
import android.os.Looper
import app.ads.model.AdUnit
import app.config.Identity
import app.core.AttributionCache
import app.core.SessionManager
import example.embed
import example.idle
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppsFlyerTrackerTest {
    private val calls = mutableListOf<String>()
    private val listener = object : InitListener {
        override fun onInitComplete(success: Boolean, unit: AdUnit) {
            calls += "listener $success $unit"
        }
    }

    /** A new process: Robolectric keeps the object's state from one test to the next. */
    @Before
    fun clearInitialized() {
        (AppsFlyerTracker::class.java.getDeclaredField("initialized").apply { isAccessible = true }.get(null) as AtomicBoolean).set(false)
    }

    @Test
    fun `a first run completes once, at the timeout`() {
        val app = embed().application
        // Read before init, so the last check shows that init started a new session.
        val session = SessionManager.instance().id
        AppsFlyerTracker.initAppsFlyer(listener) { calls += "callback" }
        // 4.9 seconds of main-looper time: the timeout has not fired yet, so nothing may be
        // recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900))
        assertEquals(listOf<String>(), calls)
        // Ten more seconds go past the timeout; the callback must come before the listener, and
        // each exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(listOf("callback", "listener true ${Identity.unitFor(app)}"), calls)
        assertNotEquals(session, SessionManager.instance().id)
    }

    @Test
    fun `a run with cached attribution completes at once, and once when the start then fails`() {
        val app = embed().application
        // No AppsFlyer key declared: AppsFlyer's start reports an error.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData = Bundle()
        // Saving any conversion data makes isCached true, which selects the cached path.
        AttributionCache.save(app, mapOf("af_status" to "Organic"))
        AppsFlyerTracker.initAppsFlyer(listener) { calls += "callback" }
        assertTrue(ShadowLog.getLogs().any { it.msg.endsWith("-appsflyer-error: No dev key") })
        // With attribution cached, the callback runs inside the init call, before any looper time
        // passes.
        assertEquals(listOf("callback"), calls)
        // The listener is posted to the main looper, so it runs only when the looper idles, and
        // the failed start adds no second call.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("callback", "listener true ${Identity.unitFor(app)}"), calls)
    }

    @Test
    fun `a tracked event reaches AppsFlyer`() {
        embed()
        AppsFlyerTracker.initAppsFlyer(listener) {}
        EventTracker.shared.track("level_complete", arrayOf("level"), 3)
        // Polls AppsFlyer's log for up to five seconds, because it sends the event from its own
        // thread.
        assertTrue(idle(5) { ShadowLog.getLogs().any { it.msg.endsWith("sendTrackingWithEvent: level_complete") } })
    }
}
