/*
 * Holds the log tag the module writes under; the tests read logs back by this tag.
 */
package app.core

object Tags {
    const val TAG = "AppSdk"
}
