/*
 * Checks Activity.toast end to end under Robolectric: it shows a toast for 1000 ms, idles the main
 * looper for two seconds, then expects the overlay gone and the callback run at least 1000 ms
 * after showing.
 */
package com.example.monsters

import android.os.Looper
import android.os.SystemClock
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ToastTest {
    @Test
    fun aToastShowsOverTheContentForItsDelayThenRunsTheCallback() {
        val activity = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        // The watch must be attached before toast is called, or the add would go unrecorded.
        val toasts = ToastWatch(activity)
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val shownAt = SystemClock.uptimeMillis()
        var calledAt = 0L
        activity.toast("你好", 1000) { calledAt = SystemClock.uptimeMillis() }
        assertEquals(listOf("你好"), toasts.shown)
        // One child was already there, so the toast makes two. After removal the count drops back
        // to one.
        assertEquals(2, content.childCount)

        // The toast's animations move the looper's clock on, so the time is read in the callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(listOf("你好"), toasts.removed)
        assertEquals(1, content.childCount)
        assertTrue(calledAt - shownAt >= 1000)
    }
}
