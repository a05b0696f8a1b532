package com.example.monsters

import android.app.Activity
import android.os.Handler

/**
 * Runs blocks on the main thread of the activity it was made from, after a delay.
 */
class ShadowHandler(activity: Activity) {
    private val handler = Handler(activity.mainLooper)

    fun processMessage(delayMillis: Long, block: () -> Unit) {
        handler.postDelayed(block, delayMillis)
    }
}
