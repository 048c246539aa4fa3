/*
 * Contract for playing an ad unit, with a boolean win flag.
 */
package app.ads

import app.ads.model.AdUnit

interface AdEngine {
    fun playAd(isWin: Boolean,
               unitObject: AdUnit)
}
