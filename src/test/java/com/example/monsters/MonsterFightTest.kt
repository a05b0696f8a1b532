/*
 * Launches GameActivity through ActivityScenario at a chosen level and checks fights from the UI:
 * forecast popups, won and lost fights, a screen turn, and a restart after leaving. An empty
 * compose rule is used because each test launches the activity itself. ToastWatch is attached in
 * onActivity to record toasts shown and removed. Removal depends on the main looper's clock, which
 * passToastDelay advances.
 */
package com.example.monsters

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MonsterFightTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * This is set only inside launch, so it can be used only after launch has run.
     */
    private lateinit var toasts: ToastWatch

    private fun launch(level: Int = 1): ActivityScenario<GameActivity> {
        // nowLevel is set before launching so that the activity opens at that case.
        Configuration.nowLevel = level
        val scenario = ActivityScenario.launch(GameActivity::class.java).onActivity { toasts = ToastWatch(it) }
        compose.waitForIdle()
        return scenario
    }

    /** Lets the toasts' delay pass on the main looper. */
    private fun passToastDelay() {
        // Four seconds covers the 3000 ms default delay of Activity.toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        compose.waitForIdle()
    }

    @After
    fun resetLevel() {
        Configuration.nowLevel = 1
    }

    @Test
    fun tappingAMonstersNameShowsItsForecastUntilThePopupIsTapped() {
        launch()
        compose.onNodeWithText("史莱姆").performClick()
        // The 史莱姆 forecast is a loss of 4 blood, and tapping the popup closes it.
        compose.onNodeWithText("你将损失4点血量!").assertExists().performClick()
        compose.onNodeWithText("你将损失4点血量!").assertDoesNotExist()
    }

    @Test
    fun tappingAMonstersStatsWinsTheFight() {
        launch()
        compose.onNodeWithText("史莱姆").onParent().performClick()
        compose.waitForIdle()
        compose.onNodeWithText("史莱姆").assertDoesNotExist()
        // Blood drops from 100 to 96, matching the forecast, and coins rise from 100 to 115.
        assertEquals(listOf("勇者", "H", "96", "A", "10", "D", "1", "Coins", "115"), compose.cardTexts("勇者"))
        assertEquals(listOf("你赢得了胜利!"), toasts.shown)
        passToastDelay()
        // The toast is recorded as removed only after its delay has passed.
        assertEquals(listOf("你赢得了胜利!"), toasts.removed)
    }

    @Test
    fun aLostFightEndsTheRunAndLaterTapsOnlyPostPlayerFail() {
        // Starts at the last case.
        launch(Configuration.cases.size - 1)
        compose.onNodeWithText("迷途骑士").onParent().performClick()
        compose.waitForIdle()
        // Blood falls to 0 while coins stay at 100, and the shop and quiz cards disappear.
        assertEquals(listOf("勇者", "H", "0", "A", "10", "D", "1", "Coins", "100"), compose.cardTexts("勇者"))
        assertEquals(listOf("你挂了!"), toasts.shown)
        compose.onNodeWithText("红药水").assertDoesNotExist()
        compose.onNodeWithText("Quiz").assertDoesNotExist()

        // A tap after death leaves the monster and the stats as they are and only shows another
        // "你挂了!" toast.
        compose.onNodeWithText("迷途骑士").onParent().performClick()
        compose.waitForIdle()
        compose.onNodeWithText("迷途骑士").assertExists()
        assertEquals(listOf("勇者", "H", "0", "A", "10", "D", "1", "Coins", "100"), compose.cardTexts("勇者"))
        assertEquals(listOf("你挂了!", "你挂了!"), toasts.shown)
    }

    @Test
    fun aWonFightStaysWonWhenTheScreenTurns() {
        launch()
        compose.onNodeWithText("史莱姆").onParent().performClick()
        compose.waitForIdle()
        // Switching to landscape must not undo the win: the monster stays gone and the stats keep
        // their new values.
        RuntimeEnvironment.setQualifiers("+land")
        compose.waitForIdle()
        compose.onNodeWithText("史莱姆").assertDoesNotExist()
        assertEquals(listOf("勇者", "H", "96", "A", "10", "D", "1", "Coins", "115"), compose.cardTexts("勇者"))
    }

    @Test
    fun aGameLeftByTheBackArrowStartsAgainAtTheFirstCase() {
        val scenario = launch()
        compose.onNodeWithText("史莱姆").onParent().performClick()
        compose.onNodeWithText("野兔").onParent().performClick()
        compose.onNodeWithText("Next Level").performClick()
        compose.onNodeWithText("幽光森林").assertExists()
        // The back arrow finishes the activity while it is on the second case.
        compose.onNodeWithContentDescription("Back").performClick()
        // The host destroys a finished activity; Robolectric leaves that to the test.
        scenario.close()
        // The test does not reset nowLevel before this launch, so the first case appearing comes
        // from the game itself.
        ActivityScenario.launch(GameActivity::class.java)
        compose.waitForIdle()
        compose.onNodeWithText("微风溪谷").assertExists()
        compose.onNodeWithText("史莱姆").assertExists()
    }
}
