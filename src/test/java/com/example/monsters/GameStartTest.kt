/*
 * Launches GameActivity under Robolectric and checks the first screen. It expects the first case's
 * title, the player card's name with its label-value pairs, the level 1 monsters, exactly one quiz
 * card and the shop items.
 */
package com.example.monsters

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameStartTest {
    @get:Rule
    val compose = createAndroidComposeRule<GameActivity>()

    @Test
    fun launchShowsTheFirstLevelThePlayerAndTheShop() {
        compose.onNodeWithText("微风溪谷").assertExists()
        // The starting stats are 100 blood, 10 attack, 1 defence and 100 coins, read in card order
        // as the name followed by each label and its value.
        assertEquals(listOf("勇者", "H", "100", "A", "10", "D", "1", "Coins", "100"), compose.cardTexts("勇者"))
        // Level 1's monsters, a quiz card and the shop come from the asset files.
        compose.onNodeWithText("史莱姆").assertExists()
        compose.onNodeWithText("野兔").assertExists()
        // assertCountEquals(1) requires exactly one node whose text is "Quiz".
        compose.onAllNodesWithText("Quiz").assertCountEquals(1)
        compose.onNodeWithText("红药水").assertExists()
        compose.onNodeWithText("铁剑").assertExists()
    }
}
