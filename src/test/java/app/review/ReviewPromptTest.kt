/*
 * Tests ReviewPrompt by counting the process's root windows, where the activity alone is one. A
 * first prompt adds an overlay window, removes it once the review request fails, shows the failure
 * toast and raises the stored count to 1. With the count already at 1, the prompt adds no window
 * or toast, keeps the count and only writes a log line.
 */
package app.review

import android.view.WindowManagerGlobal
import app.config.PrefKeys
import app.core.Prefs
import example.embed
import example.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ReviewPromptTest {
    /**
     * Counts root views across every window in the process, so an added overlay shows as one more.
     */
    private fun windows() = WindowManagerGlobal.getInstance().viewRootNames.size

    @Test
    fun `the prompt shows an overlay, removes it, toasts the failure and counts`() {
        val activity = embed()
        ReviewPrompt.showReviewPrompt()
        assertEquals(2, windows())
        // Waits up to five seconds for the toast, which appears only after the bind to the review
        // service fails.
        idle(5) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(1, windows())
        assertEquals("Failed to bind to the service.", ShadowToast.getTextOfLatestToast())
        assertEquals(1, Prefs.getInt(activity, PrefKeys.FILE, PrefKeys.PROMPT_COUNT, 0))
    }

    @Test
    fun `at its threshold the prompt shows nothing and keeps the count`() {
        val activity = embed()
        // Presets the stored count to 1, the point at which the prompt stops showing.
        Prefs.putInt(activity, PrefKeys.FILE, PrefKeys.PROMPT_COUNT, 1)
        ReviewPrompt.showReviewPrompt()
        idle(1)
        assertEquals(1, windows())
        assertNull(ShadowToast.getTextOfLatestToast())
        assertEquals(1, Prefs.getInt(activity, PrefKeys.FILE, PrefKeys.PROMPT_COUNT, 0))
        // The skipped prompt leaves this log line under the module tag as its only trace.
        assertEquals("3066", ShadowLog.getLogsForTag("AppSdk").last().msg)
    }
}
