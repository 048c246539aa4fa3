/*
 * Stores AppsFlyer conversion data as one JSON string in the module's preferences file, and
 * reports whether any has been stored.
 */
package app.core

import android.content.Context
import app.config.PrefKeys
import org.json.JSONObject

/** Keeps AppsFlyer's conversion data on the device; once it is kept, attribution is cached. */
object AttributionCache {
    private const val KEY = "attribution"

    /**
     * Only the key's presence counts, so even a saved empty map makes this true.
     */
    fun isCached(context: Context): Boolean = prefs(context).contains(KEY)

    fun save(context: Context, data: Map<String, Any>) {
        prefs(context).edit().putString(KEY, JSONObject(data).toString()).apply()
    }

    private fun prefs(context: Context) = context.getSharedPreferences(PrefKeys.FILE, Context.MODE_PRIVATE)
}
