/*
 * Checks the bounds of Configuration.nowLevel and when GameViewModel reports the final win. The
 * counter stops at the last index of cases, and OnInitGame sets win only on an init that follows a
 * further increment at that last index.
 */
package com.example.monsters

import androidx.test.core.app.ApplicationProvider
import com.example.monsters.GameViewModel.Companion.GameIntent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LevelRulesTest {
    /**
     * This is the last valid index into cases.
     */
    private val last = Configuration.cases.size - 1

    @After
    fun resetLevel() {
        Configuration.nowLevel = 1
    }

    @Test
    fun nowLevelStopsAtTheLastIndex() {
        Configuration.nowLevel = last - 1
        Configuration.nowLevel++
        assertEquals(last, Configuration.nowLevel)
        // Incrementing at the last index leaves the counter there, so nowLevel never exceeds
        // cases.size - 1.
        Configuration.nowLevel++
        assertEquals(last, Configuration.nowLevel)
    }

    @Test
    fun theWinComesOnTheInitAfterTheLastCaseIsLoaded() {
        val vm = GameViewModel()
        val init = GameIntent.OnInitGame(ApplicationProvider.getApplicationContext())
        Configuration.nowLevel = last - 1
        vm.handleIntent(init)
        Configuration.nowLevel++
        vm.handleIntent(init)
        assertFalse(vm.win.value)
        // The init at the last case loads it normally; its final monster is 初心守望者.
        assertEquals("初心守望者", GameViewModel.GodMonsters.last().name)
        // This increment at the last index does not move the counter, yet the init that follows it
        // reports the win.
        Configuration.nowLevel++
        vm.handleIntent(init)
        assertTrue(vm.win.value)
    }
}
