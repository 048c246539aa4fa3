/*
 * Shows the Play in-app review flow a limited number of times, counting attempts in shared
 * preferences. Each call compares the stored count with a stored threshold, shows an overlay while
 * the review request runs, removes it once the request finishes and launches the review flow on
 * success.
 */
package app.review

import android.widget.Toast
import app.config.PrefKeys
import app.core.Logger
import app.core.Overlay
import app.core.Prefs
import app.core.Sdk
import app.core.Tags
import app.session.SessionConfig
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.Task

object ReviewPrompt {

    @JvmStatic
    fun showReviewPrompt() {
        val activity = Sdk.host.activity()
        // With nothing stored the defaults allow one prompt: count 0 is below threshold 1, and the
        // next call sees count 1 and is skipped.
        val promptThreshold = Prefs.getInt(activity, PrefKeys.FILE, PrefKeys.PROMPT_THRESHOLD, 1)
        val promptCount = Prefs.getInt(activity, PrefKeys.FILE, PrefKeys.PROMPT_COUNT, 0)
        Logger.debug(Tags.TAG, SessionConfig.getConfigValue("3064").format(promptThreshold, promptCount))

        if (promptCount < promptThreshold) {
            Overlay.show(activity, onShow = { wm, viewGroup ->
                val manager = ReviewManagerFactory.create(activity)
                val request = manager.requestReviewFlow()
                request.addOnCompleteListener { task: Task<ReviewInfo?> ->
                    // The overlay is removed as soon as the review request has finished
                    if (viewGroup.isAttachedToWindow) {
                        // removeView on a view no longer attached to the window manager throws,
                        // hence the check.
                        wm.removeView(viewGroup)
                    }
                    if (task.isSuccessful) {
                        val flow = manager.launchReviewFlow(activity, task.result)
                        flow.addOnCompleteListener { launchTask: Task<Void?> ->
                            if (Sdk.host.isDebug()) {
                                // launchTask.exception is null on success, so the debug toast then
                                // ends with the text null.
                                Toast.makeText(
                                    activity,
                                    SessionConfig.getConfigValue("3065") + launchTask.exception,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    } else {
                        // The exception or its message can be null, which shows an empty toast.
                        Toast.makeText(activity, task.exception?.message, Toast.LENGTH_SHORT).show()
                    }
                }
            })
            // The count rises as soon as the overlay is requested, before the asynchronous review
            // result, so a failed request still uses up an attempt.
            Prefs.putInt(activity, PrefKeys.FILE, PrefKeys.PROMPT_COUNT, promptCount + 1)
        } else {
            Logger.debug(Tags.TAG, SessionConfig.getConfigValue("3066"))
        }
    }
}
