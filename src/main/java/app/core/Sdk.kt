/*
 * Holds the embedding app's Host, which supplies the activity, the context and the debug flag;
 * reading host before it is set throws UninitializedPropertyAccessException.
 */
package app.core

import android.app.Activity
import android.content.Context

/** The embedding app sets [host] before it calls the module. */
object Sdk {
    lateinit var host: Host

    interface Host {
        fun activity(): Activity

        fun appContext(): Context

        fun isDebug(): Boolean
    }
}
