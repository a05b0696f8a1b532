/*
 * Plays GameActivity through its Compose UI, with Robolectric's native graphics so that real
 * pixels can be read. A fight starts by tapping the parent of a monster's name, and a forecast by
 * tapping the name itself. The full-run test combines both with shop purchases until every case is
 * cleared. nowLevel is global and is reset to 1 after each test.
 */
package com.example.monsters

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LevelTest {
    @get:Rule
    val compose = createAndroidComposeRule<GameActivity>()

    @After
    fun resetLevel() {
        Configuration.nowLevel = 1
    }

    private fun fight(name: String) {
        // The parent node is the monster's card: tapping it fights, while tapping the name only
        // opens the forecast.
        compose.onNodeWithText(name).onParent().performClick()
        compose.waitForIdle()
    }

    /** Checks the colour at the top of the game screen, drawn with Robolectric's native graphics. */
    private fun assertTopColor(expected: Int) {
        val view = compose.activity.findViewById<View>(android.R.id.content)
        // The bitmap matches the content view's size, and drawing is done through runOnUiThread so
        // it happens on the UI thread.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        compose.runOnUiThread { view.draw(Canvas(bitmap)) }
        // Pixel (0, 0) is the top-left corner of the content, where the background shows.
        val actual = bitmap.getPixel(0, 0)
        // Shifts of 16, 8 and 0 pick out red, green and blue, and alpha is ignored; each channel
        // may differ by up to 3, so 0x0C passes for an expected 0x0A.
        for (shift in listOf(16, 8, 0)) {
            assertEquals((expected shr shift and 0xFF).toDouble(), (actual shr shift and 0xFF).toDouble(), 3.0)
        }
    }

    @Test
    fun nextLevelShowsOnceTheLevelIsClearedAndLoadsTheNextCase() {
        // This is the background colour of the first case.
        assertTopColor(0x0A2F35)
        fight("史莱姆")
        // Next Level appears only after both monsters of the level are beaten.
        compose.onNodeWithText("Next Level").assertDoesNotExist()
        fight("野兔")
        compose.onNodeWithText("Next Level").performClick()
        compose.onNodeWithText("幽光森林").assertExists()
        compose.onNodeWithText("毒蘑菇").assertExists()
        compose.onNodeWithText("Quiz").assertExists()
        compose.onNodeWithText("Next Level").assertDoesNotExist()
        // The second case has a different background colour.
        assertTopColor(0x6A11CB)
    }

    /** Reads the forecast for the monster [name] from its popup, then closes the popup. */
    private fun forecast(name: String): String {
        compose.onNodeWithText(name).performClick()
        // The popup is read from the last root node, and that node must hold exactly one text.
        val popup = compose.onAllNodes(isRoot()).fetchSemanticsNodes().last()
        val message = texts(popup).single()
        // Tapping the message closes the popup.
        compose.onNodeWithText(message).performClick()
        return message
    }

    @Test
    fun playingThroughEveryCaseEndsInTheFinalWinWhoseBackButtonFinishes() {
        // Index 0 of cases is skipped, as it is the blank entry.
        for (level in 1 until Configuration.cases.size) {
            compose.onNodeWithText(Configuration.cases[level]).assertExists()
            for (monster in GameViewModel.GodMonsters.map { it.name }) {
                // Buys in the shop until the forecast is a win that leaves the hero alive.
                while (true) {
                    val message = forecast(monster)
                    val stats = compose.cardTexts("勇者")
                    // Loss comes from the "你将损失N点血量!" pattern, or 0 for the easy-win message. Any
                    // other message means the player cannot hurt the enemy or cannot win, and
                    // counts as Int.MAX_VALUE so the loop keeps buying.
                    val loss = Regex("你将损失(\\d+)点血量!").find(message)?.groupValues?.get(1)?.toInt()
                        ?: if (message == "像打儿子一样就打过了") 0 else Int.MAX_VALUE
                    // stats[2] is the player's blood. The fight goes ahead only when loss is
                    // strictly lower: a loss of 20 with 30 blood fights, while a loss of 30 with
                    // 30 blood buys.
                    if (loss < stats[2].toInt()) break
                    // Buys the sword when defence cannot be pierced, the shield when the coins in
                    // stats[8] are at least 50, and the potion otherwise.
                    val item = when {
                        message == "你破不了防!" -> "铁剑"
                        stats[8].toInt() >= 50 -> "木盾"
                        else -> "红药水"
                    }
                    compose.onNodeWithText(item).performClick()
                }
                fight(monster)
            }
            // The final win screen must not show before the last case is cleared.
            compose.onNodeWithText("READY FOR THE NEXT LEVEL!").assertDoesNotExist()
            compose.onNodeWithText("Next Level").performClick()
        }
        // After Next Level on the last case, the final win screen appears.
        compose.onNodeWithText("READY FOR THE NEXT LEVEL!").assertExists()
        compose.onNodeWithText("Back").performClick()
        assertTrue(compose.activity.isFinishing)
    }

    @Test
    fun theTopBarsBackArrowFinishes() {
        // The top bar's back arrow is found by its content description "Back".
        compose.onNodeWithContentDescription("Back").performClick()
        assertTrue(compose.activity.isFinishing)
    }
}
