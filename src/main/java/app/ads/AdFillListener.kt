/*
 * Contract with two calls on an ad unit: loading it and showing it.
 */
package app.ads

import app.ads.model.AdUnit

interface AdFillListener {
    fun loadAd(unitObject: AdUnit)

    fun showAd(unitObject: AdUnit)
}
