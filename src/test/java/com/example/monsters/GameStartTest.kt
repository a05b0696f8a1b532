package com.example.monsters

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameStartTest {
    @get:Rule
    val compose = createAndroidComposeRule<GameActivity>()

    @Test
    fun launchShowsTheFirstLevelAndThePlayer() {
        compose.onNodeWithText("微风溪谷").assertExists()
        compose.onNodeWithText("勇者").assertExists()
        compose.onNodeWithText("H", useUnmergedTree = true).assertExists()
        compose.onAllNodesWithText("100").assertCountEquals(2)
        compose.onNodeWithText("10").assertExists()
        compose.onNodeWithText("1").assertExists()
    }
}
