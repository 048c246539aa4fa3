/*
 * Callback for the end of attribution setup; the tests see it get true and the unit
 * Identity.unitFor builds.
 */
package app.analytics

import app.ads.model.AdUnit

interface InitListener {
    fun onInitComplete(success: Boolean, unit: AdUnit)
}
