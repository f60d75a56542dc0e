/*
 * Top-level holder of the current activity. prepareActivity and attachActivity both replace it,
 * and detachActivity clears it.
 */
package com.app.common.util

import android.app.Activity
import java.lang.ref.WeakReference

/** The activity that is on screen now, kept for later callers. */
var currentActivity: WeakReference<Activity>? = null
    private set

fun prepareActivity(activity: Activity) {
    currentActivity = WeakReference(activity)
}

fun attachActivity(activity: Activity) {
    currentActivity = WeakReference(activity)
}

fun detachActivity(activity: Activity, tag: String) {
    // Identity check: if B attached before A detaches, A's detach leaves B in place.
    if (currentActivity?.get() === activity) currentActivity = null
}
