/*
 * Names the module's shared preferences file and the review prompt's threshold and count keys.
 */
package app.config

object PrefKeys {
    const val FILE = "app_sdk"
    const val PROMPT_THRESHOLD = "prompt_threshold"
    const val PROMPT_COUNT = "prompt_count"
}
