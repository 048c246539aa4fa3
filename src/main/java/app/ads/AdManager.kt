/*
 * A singleton that implements both ad interfaces by forwarding each call to delegates stored by
 * init, which also configures and starts the AppLovin SDK. init must run before playAd, showAd or
 * loadAd, because the delegates are lateinit and reading them earlier throws
 * UninitializedPropertyAccessException. releaseEventThreads stands apart from the forwarding and
 * reaches into third-party SDK internals with reflection.
 */
package app.ads

import android.os.HandlerThread
import app.ads.model.AdUnit
import app.config.Identity
import app.core.Logger
import app.core.Sdk
import app.core.Tags
import app.session.SessionConfig
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.ironsource.mediationsdk.events.InterstitialEventsManager
import com.ironsource.mediationsdk.events.RewardedVideoEventsManager
import java.lang.reflect.Field

object AdManager : AdFillListener, AdEngine {

    lateinit var iAdFill: AdFillListener
    lateinit var iAdEngine: AdEngine

    /**
     * Passed to initializeSdk below; it only logs a message looked up from the session config.
     */
    private object SdkInitListener : AppLovinSdk.SdkInitializationListener {
        override fun onSdkInitialized(configuration: AppLovinSdkConfiguration) {
            // AppLovin SDK is initialized
            Logger.info(Tags.TAG, SessionConfig.getConfigValue("2063"))
        }
    }

    override fun playAd(isWin: Boolean, unitObject: AdUnit) {
        iAdEngine.playAd(isWin, unitObject)
    }

    override fun showAd(unitObject: AdUnit) {
        iAdFill.showAd(unitObject)
    }

    override fun loadAd(unitObject: AdUnit) {
        iAdFill.loadAd(unitObject)
    }

    /**
     * Delegates are stored before any SDK call, so forwarding works even if an AppLovin call below
     * throws.
     */
    fun init(_engineListener: AdEngine, _fillListener: AdFillListener) {
        iAdFill = _fillListener
        iAdEngine = _engineListener


        val activity = Sdk.host.activity()
        // Logging level, user id and mediation provider are all set on the shared instance before
        // initializeSdk starts it.
        AppLovinSdk.getInstance(activity).settings.setVerboseLogging(Sdk.host.isDebug())
        AppLovinSdk.getInstance(activity).setUserIdentifier(Identity.USER_ID)
        AppLovinSdk.getInstance(activity).mediationProvider = "max"
        AppLovinSdk.getInstance(activity).initializeSdk(SdkInitListener)
    }


    /** Quits the ironSource event threads and clears AdColony's static field `a` via reflection. */
    fun releaseEventThreads() {
        try {
            val rewardedVideoManager = RewardedVideoEventsManager.getInstance()
            // mEventThread is declared on the superclass, and getDeclaredField only sees fields
            // declared on the exact class it is called on.
            val rewardedVideoManagerClass: Class<*> =
                rewardedVideoManager.javaClass.superclass

            val rewardedVideoThreadField: Field = rewardedVideoManagerClass.getDeclaredField("mEventThread")
            rewardedVideoThreadField.isAccessible = true
            (rewardedVideoThreadField.get(rewardedVideoManager) as HandlerThread).quit()

            val interstitialManager =
                InterstitialEventsManager.getInstance()
            val interstitialManagerClass: Class<*> =
                interstitialManager.javaClass.superclass

            val interstitialThreadField: Field = interstitialManagerClass.getDeclaredField("mEventThread")
            interstitialThreadField.isAccessible = true
            (interstitialThreadField.get(interstitialManager) as HandlerThread).quit()

            // The catch blocks end the whole method, so a missing field in an earlier step also
            // skips this AdColony step.
            val adColonyClass: Class<*> = Class.forName("com.adcolony.sdk.a")
            val adColonyField: Field = adColonyClass.getDeclaredField("a")
            adColonyField.isAccessible = true
            // The receiver is null because the field is static; it is reset to null.
            adColonyField.set(null, null)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }
    }
}
