/*
 * Gives the module one user id per install, kept in the module's preferences file, and builds
 * AdUnits from it.
 */
package app.config

import android.content.Context
import app.ads.model.AdUnit
import app.core.Sdk
import java.util.UUID

object Identity {
    /** Made once per install and kept, so AppLovin and AppsFlyer get the same id on every start. */
    val USER_ID: String by lazy {
        val prefs = Sdk.host.appContext().getSharedPreferences(PrefKeys.FILE, Context.MODE_PRIVATE)
        // On the first read nothing is stored, so a random UUID is made and saved with apply; lazy
        // runs this once per process, and it needs Sdk.host set.
        prefs.getString("user_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("user_id", it).apply() }
    }

    fun unitFor(context: Context) = AdUnit(context.packageName, USER_ID)
}
