/*
 * Tests generateConfiguration, which fills the companion lists GodMonsters and GodQuestions for
 * Configuration.nowLevel and also fills GodShopItems. nowLevel is global state, so each test
 * resets it to 1 afterwards and the other tests still start at the first case.
 */
package com.example.monsters

import androidx.test.core.app.ApplicationProvider
import com.example.monsters.GameViewModel.Companion.GodMonsters
import com.example.monsters.GameViewModel.Companion.GodQuestions
import com.example.monsters.GameViewModel.Companion.generateConfiguration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LevelDataTest {
    private val context = ApplicationProvider.getApplicationContext<App>()

    @After
    fun resetLevel() {
        Configuration.nowLevel = 1
    }

    @Test
    fun everyCaseHasMonstersAndQuizzes() {
        // The loop starts at 1 because index 0 of cases is the blank entry that
        // aMissingFileGivesEmptyPools covers.
        for (level in 1 until Configuration.cases.size) {
            Configuration.nowLevel = level
            generateConfiguration(context)
            val case = Configuration.cases[level]
            assertTrue("monsters of $case", GodMonsters.isNotEmpty())
            assertTrue("quizzes of $case", GodQuestions.isNotEmpty())
            // Every loaded monster's level field must equal the index of the case it was loaded
            // for.
            assertTrue("$case's monsters are of its level", GodMonsters.all { it.level == level })
        }
        assertTrue(GameViewModel.GodShopItems.isNotEmpty())
    }

    @Test
    fun aMissingFileGivesEmptyPools() {
        // Level 1 is loaded first so the pools hold data; the empty results below then show that
        // loading replaces the earlier contents.
        generateConfiguration(context)
        // Entry 0 of cases is blank, so its folder holds no files.
        Configuration.nowLevel = 0
        generateConfiguration(context)
        assertTrue(GodMonsters.isEmpty())
        assertTrue(GodQuestions.isEmpty())
    }

    @Test
    fun choicesAndResultsKeepTheFileOrder() {
        Configuration.nowLevel = 3
        generateConfiguration(context)
        // single() also asserts that level 3 holds exactly one quiz.
        val question = GodQuestions.single()
        assertEquals(listOf("力量", "财富", "平安"), question.choices.map { it.name })
        // Attack on the first choice and gold on the second check that each field lands on the
        // right choice.
        assertEquals(3, question.choices[0].attack)
        assertEquals(50, question.choices[1].gold)
        assertEquals(listOf("一股力量涌入你的手臂。", "地上出现了一袋金币。", "你感到身心安宁。"), question.results)
    }
}
