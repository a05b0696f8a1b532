/*
 * Exercises BaseCheckPrivacyActivity through a subclass that counts dialogs. Each check made
 * before agreement shows the dialog. Agreement stored under the name from getName suppresses it,
 * and a different name starts unagreed again.
 */
package com.example.monsters

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseCheckPrivacyActivityTest {
    /** A caller's activity: it counts the dialogs it is asked to show. */
    class PrivacyActivity : BaseCheckPrivacyActivity() {
        /**
         * This is mutable so the test can change the key that getName returns partway through.
         */
        var preferences = "privacy"
        var dialogs = 0
        override fun getName() = preferences
        override fun showPrivacyDialog() {
            dialogs++
        }
        fun check() = getIsAgreePrivacy()
        fun agree() = setIsAgreePrivacy(true)
    }

    @Test
    fun theDialogShowsUntilAgreementIsStoredUnderTheName() {
        val activity = Robolectric.buildActivity(PrivacyActivity::class.java).create().get()
        activity.check()
        activity.check()
        // Two checks without agreement show two dialogs.
        assertEquals(2, activity.dialogs)
        activity.agree()
        activity.check()
        // After agree, a check shows nothing, so the count stays at 2.
        assertEquals(2, activity.dialogs)
        activity.preferences = "other"
        activity.check()
        // Agreement stored under "privacy" does not carry over to "other".
        assertEquals(3, activity.dialogs)
    }
}
