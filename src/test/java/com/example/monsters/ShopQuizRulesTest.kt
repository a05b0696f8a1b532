/*
 * Tests shop and quiz rules by sending intents straight to GameViewModel. Buying adds an item's
 * stats and subtracts its price. Choosing a quiz answer applies the choice's signed changes,
 * builds a result message and removes the question. GodQuestions is a shared companion list that
 * is replaced for each choice. The looper is idled after each new player so that player is in
 * place before the next intent.
 */
package com.example.monsters

import android.os.Looper
import com.example.monsters.GameViewModel.Companion.Creature
import com.example.monsters.GameViewModel.Companion.GameIntent
import com.example.monsters.GameViewModel.Companion.Question
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShopQuizRulesTest {
    private val vm = GameViewModel()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets Compose apply the state written here before the looper is reset, so later Compose tests get idle. */
    @After
    fun applyState() = idle()

    private fun newPlayer(gold: Int) {
        // Only gold varies between players, so gold alone decides whether a purchase goes through.
        vm.handleIntent(GameIntent.OnCreatePlayer(Creature(name = "勇者", blood = 100, attack = 10, defend = 1, gold = gold)))
        idle()
    }

    @Test
    fun anItemIsBoughtWithGoldAtOrAboveItsPrice() {
        val sword = Creature(name = "剑", attack = 5, gold = 60)
        // 61 gold leaves 1 and 60 leaves 0, so buying at exactly the price is allowed; attack
        // becomes 10 + 5.
        for ((gold, left) in listOf(61 to 1, 60 to 0)) {
            newPlayer(gold)
            vm.handleIntent(GameIntent.OnBuyItem(sword))
            assertEquals(Creature(name = "勇者", blood = 100, attack = 15, defend = 1, gold = left), vm.player.value)
        }
        // 59 is one below the price, so the purchase is refused and the player is unchanged.
        newPlayer(59)
        vm.handleIntent(GameIntent.OnBuyItem(sword))
        assertEquals(Creature(name = "勇者", blood = 100, attack = 10, defend = 1, gold = 59), vm.player.value)
    }

    private fun choose(choice: Creature): Question {
        // The question has one choice and one result, paired by index 0.
        val question = Question(desc = "问题", choices = mutableListOf(choice), results = mutableListOf("结果"))
        GameViewModel.GodQuestions.apply { clear(); add(question) }
        // Shop items are created first so each test can check whether a choice keeps them or
        // clears them.
        vm.handleIntent(GameIntent.OnCreateShopItem())
        vm.handleIntent(GameIntent.OnAddQuestion(question))
        vm.handleIntent(GameIntent.OnShowQuestion(question))
        // SelectChoiceAction is invoked directly with index 0 rather than through the UI.
        SelectChoiceAction(vm, choice, 0, question)()
        return vm.questionDialogMessage.value
    }

    @Test
    fun aResultShowsEachChangeWithItsOwnSign() {
        newPlayer(100)
        val shown = choose(Creature(name = "献上", blood = -50, attack = 8, defend = 0, gold = -3))
        // Each line carries its own sign, so zero shows as +0 and the negatives keep their minus.
        assertEquals("结果\n\n生命 : -50\n攻击 : +8\n防御 : +0\n金币 : -3\n", shown.desc)
        // Blood is 100 - 50 = 50, attack 10 + 8 = 18, defend stays 1, and gold is 100 - 3 = 97.
        assertEquals(Creature(name = "勇者", blood = 50, attack = 18, defend = 1, gold = 97), vm.player.value)
        assertTrue(vm.questions.isEmpty())
        assertTrue(vm.shopItems.isNotEmpty())
    }

    @Test
    fun aChoiceThatTakesAllBloodEndsTheRun() {
        newPlayer(100)
        // A choice of -100 takes all 100 blood, and the shop and question lists are emptied.
        choose(Creature(name = "跳崖", blood = -100))
        assertEquals(0, vm.player.value.blood)
        assertTrue(vm.shopItems.isEmpty())
        assertTrue(vm.questions.isEmpty())
    }
}
