/*
 * Starts AppsFlyer and gates completeInit with one shared AtomicBoolean, so that within one call
 * only the first path to finish runs it. The paths are cached attribution at startup, the first
 * conversion result, a conversion failure, a start error and a five-second timeout; all but the
 * cached path use compareAndSet, while the cached path sets the flag directly. completeInit
 * refreshes the session, runs the caller's callback synchronously and then schedules the listener
 * notification. trackEvent is independent and only forwards events.
 */
package app.analytics

import android.content.Context
import app.config.Identity
import app.config.Secrets
import app.core.AttributionCache
import app.core.Logger
import app.core.Scheduler
import app.core.SessionManager
import app.core.Sdk
import app.core.Tags
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener
import java.util.concurrent.atomic.AtomicBoolean

object AppsFlyerTracker {

    /** Set once init has completed; the conversion, timeout and error paths check it before running completeInit. */
    private val initialized = AtomicBoolean(false)

    fun initAppsFlyer(listener: InitListener, callback: () -> Unit) {
        val appsFlyer = AppsFlyerLib.getInstance()
        appsFlyer.setDebugLog(Sdk.host.isDebug())

        val context = Sdk.host.appContext()
        val hasCache = AttributionCache.isCached(context)

        // The cache decides the flow: without it the SDK waits for a customer user id and
        // completion waits on callbacks or the timeout; with it completion happens at once.
        if (!hasCache) {
            appsFlyer.waitForCustomerUserId(true)
        } else {
            Logger.info(Tags.TAG, " initAFData have cache")
        }

        appsFlyer.init(Secrets.get(Secrets.KEY_APPSFLYER), ConversionListener(hasCache, context, listener, callback), context)

        if (!hasCache) {
            // Supplies the customer user id the SDK was told to wait for above.
            appsFlyer.setCustomerIdAndLogSession(Identity.USER_ID, context)
            // Example: if no conversion result or error arrives within 5000 ms, the timeout
            // completes init; a success arriving later still saves attribution, but its
            // compareAndSet fails, so completeInit does not run again.
            Scheduler.schedule(InitTimeoutRunnable(listener, callback), 5000L)
        } else {
            initialized.set(true)
            // On the cached path completion runs before start is called, so the callback does not
            // wait for the network.
            completeInit(listener, callback)
        }

        // start is called on both paths; only its error callback can complete init.
        appsFlyer.start(context, Secrets.get(Secrets.KEY_APPSFLYER), StartRequestListener(listener, callback))
    }

    /**
     * Callers reach this only after winning the flag, so the session refresh, callback and
     * scheduled notification happen together.
     */
    private fun completeInit(listener: InitListener, callback: () -> Unit) {
        SessionManager.instance().refresh()
        callback()
        Scheduler.schedule(InitCallbackRunnable(listener))
    }

    /**
     * Any Exception thrown by logEvent is printed and swallowed, so callers never see tracking
     * failures.
     */
    fun trackEvent(context: Context, event: String, params: Map<String, Any>) {
        try {
            AppsFlyerLib.getInstance().logEvent(context, event, params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private class ConversionListener(
        private val hasCache: Boolean,
        private val context: Context,
        private val listener: InitListener,
        private val callback: () -> Unit
    ) : AppsFlyerConversionListener {
        override fun onConversionDataSuccess(data: Map<String, Any>) {
            for (attrName in data.keys) {
                Logger.info(Tags.TAG + "-appsflyer", "onConversionDataSuccess attribute: $attrName = ${data[attrName]}")
            }
            // Success is tracked with the current time as its parameter value on every call,
            // cached or not.
            EventTracker.shared.track(TrackEvent.SDK_INIT_SUCCESS, arrayOf<String>(TrackEvent.SDK_INIT_SUCCESS_PARAM1), System.currentTimeMillis().toString())

            // Only the first run saves attribution here, and completes unless the timeout or an error
            // already has; the cached path has already completed.
            if (!hasCache) {
                AttributionCache.save(context, data)
                if (initialized.compareAndSet(false, true)) {
                    completeInit(listener, callback)
                }
            }
            initialized.set(true)
            // Unregistering after the first result means later conversion data is not delivered to
            // this listener.
            AppsFlyerLib.getInstance().unregisterConversionListener()
        }

        /**
         * Unlike success, failure neither saves to the cache nor unregisters the listener.
         */
        override fun onConversionDataFail(errorMessage: String) {
            Logger.error(Tags.TAG + "-appsflyer", "error getting conversion data: $errorMessage")
            EventTracker.shared.track(TrackEvent.AF_APPSFLYER_ERROR, arrayOf<String>(TrackEvent.AF_APPSFLYER_ERROR_PARAM1), " errorMessage:$errorMessage")
            // Only the first path to set the flag runs completeInit.
            if (initialized.compareAndSet(false, true)) {
                completeInit(listener, callback)
            }
        }

        /**
         * App-open attribution and attribution failures are only logged; they never touch the init
         * flag.
         */
        override fun onAppOpenAttribution(data: Map<String, String>) {
            for (attrName in data.keys) {
                Logger.info(Tags.TAG + "-appsflyer", "onAppOpenAttribution attribute: $attrName = ${data[attrName]}")
            }
        }

        override fun onAttributionFailure(error: String) {
            Logger.error(Tags.TAG + "-appsflyer", "error onAttributionFailure : $error")
        }
    }

    private class InitTimeoutRunnable(
        private val listener: InitListener,
        private val callback: () -> Unit
    ) : Runnable {
        override fun run() {
            if (initialized.compareAndSet(false, true)) {
                completeInit(listener, callback)
            }
        }
    }

    private class StartRequestListener(
        private val listener: InitListener,
        private val callback: () -> Unit
    ) : AppsFlyerRequestListener {
        /**
         * A successful start only logs; completion still waits for conversion data, an error or
         * the timeout.
         */
        override fun onSuccess() {
            Logger.info(Tags.TAG, "-appsflyer-start: onSuccess")
        }

        override fun onError(errorCode: Int, errorDesc: String) {
            Logger.error(Tags.TAG, "-appsflyer-error: $errorDesc")
            if (initialized.compareAndSet(false, true)) {
                completeInit(listener, callback)
            }
        }
    }

    /**
     * Reports true on every completion path, including the timeout and error paths, with the unit
     * resolved from the app context.
     */
    private class InitCallbackRunnable(private val listener: InitListener) : Runnable {
        override fun run() {
            listener.onInitComplete(true, Identity.unitFor(Sdk.host.appContext()))
        }
    }
}
