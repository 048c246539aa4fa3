/*
 * Pairs an app's package name with a user id; Identity.unitFor builds one for the running app.
 */
package app.ads.model

data class AdUnit(val packageName: String, val userId: String)
