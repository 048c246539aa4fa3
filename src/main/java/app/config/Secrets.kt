/*
 * Reads string values from the embedding app's manifest meta-data through the package manager.
 */
package app.config

import android.content.pm.PackageManager
import app.core.Sdk

/** Keys that the embedding app declares in its manifest's meta-data; the module ships none. */
object Secrets {
    const val KEY_APPSFLYER = "appsflyer.sdk.key"

    fun get(key: String): String {
        val context = Sdk.host.appContext()
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // A missing meta-data bundle or key gives an empty string, never null, so an absent key
        // and an empty value look the same.
        return info.metaData?.getString(key).orEmpty()
    }
}
