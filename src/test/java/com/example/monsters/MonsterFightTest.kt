package com.example.monsters

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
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
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MonsterFightTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var toasts: ToastWatch

    private fun launch(level: Int = 1) {
        Configuration.nowLevel = level
        ActivityScenario.launch(GameActivity::class.java).onActivity { toasts = ToastWatch(it) }
        compose.waitForIdle()
    }

    /** Lets the toasts' delay pass on the main looper. */
    private fun passToastDelay() {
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
        compose.onNodeWithText("你将损失4点血量!").assertExists().performClick()
        compose.onNodeWithText("你将损失4点血量!").assertDoesNotExist()
    }

    @Test
    fun tappingAMonstersStatsWinsTheFight() {
        launch()
        compose.onNodeWithText("史莱姆").onParent().performClick()
        compose.waitForIdle()
        compose.onNodeWithText("史莱姆").assertDoesNotExist()
        assertEquals(listOf("勇者", "H", "96", "A", "10", "D", "1", "Coins", "115"), compose.cardTexts("勇者"))
        assertEquals(listOf("你赢得了胜利!"), toasts.shown)
        passToastDelay()
        assertEquals(listOf("你赢得了胜利!"), toasts.removed)
    }

    @Test
    fun aLostFightEndsTheRunAndLaterTapsOnlyPostPlayerFail() {
        launch(Configuration.cases.size - 1)
        compose.onNodeWithText("迷途骑士").onParent().performClick()
        compose.waitForIdle()
        assertEquals(listOf("勇者", "H", "0", "A", "10", "D", "1", "Coins", "100"), compose.cardTexts("勇者"))
        assertEquals(listOf("你挂了!"), toasts.shown)
        compose.onNodeWithText("红药水").assertDoesNotExist()
        compose.onNodeWithText("Quiz").assertDoesNotExist()

        compose.onNodeWithText("迷途骑士").onParent().performClick()
        compose.waitForIdle()
        compose.onNodeWithText("迷途骑士").assertExists()
        assertEquals(listOf("勇者", "H", "0", "A", "10", "D", "1", "Coins", "100"), compose.cardTexts("勇者"))
        assertEquals(listOf("你挂了!", "你挂了!"), toasts.shown)
    }
}
