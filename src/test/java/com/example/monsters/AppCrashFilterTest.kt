/*
 * Checks that the default uncaught-exception handler left in place by App.onCreate drops only an
 * exception whose message matches the launcher cast crash, and passes every other exception on to
 * the handler that was set before it. The recording handler is set before onCreate runs, so it is
 * the one that receives the forwarded exceptions.
 */
package com.example.monsters

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppCrashFilterTest {
    @Test
    fun onlyTheKnownLauncherCrashIsDropped() {
        // The previous handler is kept so that the finally block can restore it for later tests in
        // the same process.
        val before = Thread.getDefaultUncaughtExceptionHandler()
        val reached = mutableListOf<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, ex -> reached += ex }
        try {
            ApplicationProvider.getApplicationContext<App>().onCreate()
            val handler = Thread.getDefaultUncaughtExceptionHandler()!!
            val thread = Thread.currentThread()
            // This is the exact launcher message, so it must be swallowed and never appear in
            // reached.
            handler.uncaughtException(thread, RuntimeException("StrictFrameLayout cannot be cast to FloatingIconView"))
            // A partial message and a null message must both reach the recorder, in this order.
            val others = listOf(RuntimeException("StrictFrameLayout"), RuntimeException())
            others.forEach { handler.uncaughtException(thread, it) }
            assertEquals(others, reached)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
    }
}
