/*
 * Tests AdManager under Robolectric: init stores the engine and fill listeners and reaches
 * AppLovin's init callback, each ad call reaches the listener that owns it, and releasing stops
 * both ironSource event threads and nulls AdColony's static field. Two recording listeners append
 * one string per call to a shared list, so the order and the arguments are checked together. A
 * second class runs without Robolectric to show that an ad call before init throws.
 */
package app.ads

import android.os.HandlerThread
import app.ads.model.AdUnit
import com.adcolony.sdk.a
import com.ironsource.mediationsdk.events.InterstitialEventsManager
import com.ironsource.mediationsdk.events.RewardedVideoEventsManager
import example.embed
import example.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdManagerTest {
    private val calls = mutableListOf<String>()
    private val engine = object : AdEngine {
        override fun playAd(isWin: Boolean, unitObject: AdUnit) {
            calls += "engine play $isWin $unitObject"
        }
    }
    private val fill = object : AdFillListener {
        override fun loadAd(unitObject: AdUnit) {
            calls += "fill load $unitObject"
        }

        override fun showAd(unitObject: AdUnit) {
            calls += "fill show $unitObject"
        }
    }

    @Test
    fun `init keeps the listeners and reaches AppLovin's callback`() {
        embed()
        AdManager.init(engine, fill)
        assertSame(engine, AdManager.iAdEngine)
        assertSame(fill, AdManager.iAdFill)
        // Polls for up to 20 seconds, since the callback arrives from the SDK's own threads and is
        // seen only as a log line under the module tag.
        assertTrue(idle(20) { ShadowLog.getLogsForTag("AppSdk").any { it.msg == "2063" } })
    }

    @Test
    fun `ad calls reach the right listener`() {
        embed()
        AdManager.init(engine, fill)
        val unit = AdUnit("p", "u")
        AdManager.loadAd(unit)
        AdManager.showAd(unit)
        AdManager.playAd(true, unit)
        // The expected list shows loadAd and showAd going to the fill listener and playAd to the
        // engine, each once and with the same unit.
        assertEquals(listOf("fill load $unit", "fill show $unit", "engine play true $unit"), calls)
    }

    @Test
    fun `releasing ends both ironSource threads and clears AdColony's field`() {
        val threads = listOf(RewardedVideoEventsManager.getInstance(), InterstitialEventsManager.getInstance()).map {
            // The field is declared on the shared superclass, so it must be looked up there;
            // isAccessible lets the private field be read.
            val field = it.javaClass.superclass.getDeclaredField("mEventThread").apply { isAccessible = true }
            field.get(it) as HandlerThread
        }
        // Checking that the threads run first means the later check proves the release stopped
        // them.
        assertTrue(threads.all { it.isAlive })
        AdManager.releaseEventThreads()
        // Quitting only asks a thread to end, so join waits up to five seconds for each before
        // isAlive is read.
        threads.forEach { it.join(5000) }
        assertFalse(threads.any { it.isAlive })
        assertNull(a.a)
    }
}

/** Runs outside Robolectric, where nothing has called AdManager.init. */
class AdManagerBeforeInitTest {
    /**
     * No runner sets Sdk.host or calls init here, so a lateinit property the call reads is still
     * unset.
     */
    @Test(expected = UninitializedPropertyAccessException::class)
    fun `an ad call before init throws`() {
        AdManager.loadAd(AdUnit("p", "u"))
    }
}
