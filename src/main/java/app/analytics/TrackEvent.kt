/*
 * Event names and their parameter keys, kept as constants, for init-success and AppsFlyer-error
 * events.
 */
package app.analytics

object TrackEvent {
    const val SDK_INIT_SUCCESS = "sdk_init_success"
    const val SDK_INIT_SUCCESS_PARAM1 = "time"
    const val AF_APPSFLYER_ERROR = "af_appsflyer_error"
    const val AF_APPSFLYER_ERROR_PARAM1 = "error"
}
