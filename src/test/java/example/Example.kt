/*
 * Walks through the module as an embedding app would, under Robolectric, with logs printed to
 * standard output. It sets up the host with embed, wires ad listeners that print their calls,
 * starts attribution, tracks two events, shows the review prompt twice and last releases the ad
 * SDKs' event threads. embed and idle are helpers the other tests share: embed must run before any
 * module call, since it sets Sdk.host, and idle advances the main looper while real time passes
 * for the SDKs' background threads.
 */
package example

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Looper
import app.ads.AdEngine
import app.ads.AdFillListener
import app.ads.AdManager
import app.ads.model.AdUnit
import app.analytics.AppsFlyerTracker
import app.analytics.EventTracker
import app.analytics.InitListener
import app.config.Identity
import app.config.Secrets
import app.core.Sdk
import app.review.ReviewPrompt
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** What an embedding app does: hands in its host and keys, then calls each feature once. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        // Sends Robolectric's captured logs to the console, so the SDKs' output reads together
        // with the prints.
        ShadowLog.stream = System.out
        val app = embed().application

        AdManager.init(object : AdEngine {
            override fun playAd(isWin: Boolean, unitObject: AdUnit) = println("engine: playAd($isWin, $unitObject)")
        }, object : AdFillListener {
            override fun loadAd(unitObject: AdUnit) = println("fill: loadAd($unitObject)")

            override fun showAd(unitObject: AdUnit) = println("fill: showAd($unitObject)")
        })
        // The unit carries the app's package name and the stored user id.
        val unit = Identity.unitFor(app)
        AdManager.loadAd(unit)
        AdManager.showAd(unit)
        AdManager.playAd(true, unit)

        AppsFlyerTracker.initAppsFlyer(object : InitListener {
            override fun onInitComplete(success: Boolean, unit: AdUnit) = println("attribution: onInitComplete($success, $unit)")
        }) { println("attribution: callback") }
        // Gives attribution six seconds of looper and real time before events are sent.
        idle(6)

        // Keys pair with values by position, so this sends level=3 and score=1200.
        EventTracker.shared.track("level_complete", arrayOf("level", "score"), 3, 1200)
        // Calls AppsFlyerTracker directly with a ready map, without EventTracker's pairing of keys
        // and values.
        AppsFlyerTracker.trackEvent(app, "purchase", mapOf("item" to "sword"))

        ReviewPrompt.showReviewPrompt()
        // One second lets the failed review bind come back and its toast show.
        idle(1)
        println("review: toast ${ShadowToast.getTextOfLatestToast()}")
        // The count has reached the threshold now: this one only logs.
        ReviewPrompt.showReviewPrompt()

        AdManager.releaseEventThreads()
        println("ads: event threads released")
    }
}

/** Hands in the host and the keys that an app declares in its manifest; gives back the activity. */
fun embed(): Activity {
    // setup drives the activity through create, start, resume and visible, so it has a window for
    // the overlay to cover.
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val app = activity.application
    // A device has these in the app's own manifest and package.
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.apply {
        sourceDir = "base.apk"
        metaData = Bundle().apply {
            putString("applovin.sdk.key", "0".repeat(86))
            putString(Secrets.KEY_APPSFLYER, "example-key")
        }
    }
    // No Play Store here, so the review request fails.
    shadowOf(app).declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE")
    // Set at the end of embed, so every module call afterwards sees this activity and application;
    // each later embed replaces the host.
    Sdk.host = object : Sdk.Host {
        override fun activity() = activity

        override fun appContext(): Context = app

        override fun isDebug() = true
    }
    return activity
}

/** Lets up to [seconds] pass, on the main looper's clock and for the SDKs' own threads, or until [done]; tells if done. */
fun idle(seconds: Int, done: () -> Boolean = { false }): Boolean {
    // Each step waits 100 ms of real time for background threads, then advances the main looper by
    // the same 100 ms, so idle(5) takes at most 50 steps.
    repeat(seconds * 10) {
        // done is checked before every step and once after the last, so a condition already met
        // returns true without waiting.
        if (done()) return true
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
    return done()
}
