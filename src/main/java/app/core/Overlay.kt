/*
 * Adds an empty FrameLayout as a new window over an activity, with default layout params, and
 * hands the window manager and that view to a callback; nothing here removes the window, so
 * whoever receives it must call removeView.
 */
package app.core

import android.app.Activity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

object Overlay {
    /** Covers the activity with an empty full-screen view group, then hands both to [onShow]. */
    fun show(activity: Activity, onShow: (WindowManager, ViewGroup) -> Unit) {
        val viewGroup = FrameLayout(activity)
        activity.windowManager.addView(viewGroup, WindowManager.LayoutParams())
        onShow(activity.windowManager, viewGroup)
    }
}
