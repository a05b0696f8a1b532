/*
 * Uses the real GameActivity with its level 1 shop and quiz to check purchases and a quiz answer
 * through the UI, while ToastWatch records the toasts. ToastWatch is attached in @Before, after
 * the compose rule has started the activity.
 */
package com.example.monsters

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShopQuizTest {
    @get:Rule
    val compose = createAndroidComposeRule<GameActivity>()

    private lateinit var toasts: ToastWatch

    @Before
    fun watchToasts() {
        toasts = ToastWatch(compose.activity)
    }

    @Test
    fun buyingRaisesStatsForGoldAndRefusesWhatCostsMore() {
        compose.onNodeWithText("红药水").performClick()
        compose.waitForIdle()
        // 红药水 raises blood from 100 to 150 and costs 30 coins, so 100 becomes 70.
        assertEquals(listOf("勇者", "H", "150", "A", "10", "D", "1", "Coins", "70"), compose.cardTexts("勇者"))
        compose.onNodeWithText("铁剑").performClick()
        compose.waitForIdle()
        // 铁剑 adds 5 attack and costs 60 coins, so 70 becomes 10.
        assertEquals(listOf("勇者", "H", "150", "A", "15", "D", "1", "Coins", "10"), compose.cardTexts("勇者"))
        compose.onNodeWithText("木盾").performClick()
        compose.waitForIdle()
        // 10 coins do not cover 木盾, so the stats stay the same and a "买不起!" toast is shown.
        assertEquals(listOf("勇者", "H", "150", "A", "15", "D", "1", "Coins", "10"), compose.cardTexts("勇者"))
        assertEquals(listOf("购买成功!", "购买成功!", "买不起!"), toasts.shown)
    }

    @Test
    fun aQuizChoiceShowsItsResultAppliesItAndRemovesTheCard() {
        compose.onNodeWithText("Quiz").performClick()
        compose.onNodeWithText("路边有一个哭泣的小孩, 你会怎么做?").assertExists()
        compose.onNodeWithText("1.", useUnmergedTree = true).assertExists()
        compose.onNodeWithText("2.", useUnmergedTree = true).assertExists()
        compose.onNodeWithText("走开").assertExists()
        compose.onNodeWithText("安慰他").performClick()

        // The choice's result text is followed by the blood, attack, defence and gold changes,
        // each signed, with defence +1 and gold +10.
        val result = "小孩送你一块护身符, 防御提升了。\n\n生命 : +0\n攻击 : +0\n防御 : +1\n金币 : +10\n"
        compose.onNodeWithText(result).assertExists()
        // Defence rises from 1 to 2 and coins from 100 to 110, matching the result.
        assertEquals(listOf("勇者", "H", "100", "A", "10", "D", "2", "Coins", "110"), compose.cardTexts("勇者"))
        // Answering removes the quiz card.
        compose.onNodeWithText("Quiz").assertDoesNotExist()
        // Tapping the result dismisses it.
        compose.onNodeWithText(result).performClick()
        compose.onNodeWithText(result).assertDoesNotExist()
    }
}
