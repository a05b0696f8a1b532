/*
 * Drives GameViewModel through intents for each branch of the fight rules. A single enemy is
 * placed in GodMonsters, the player and enemies are created, then the forecast and the fight are
 * requested. Events on App's event bus are gathered by an observer started in init, so each test
 * can check whether PlayerWin or PlayerFail was posted. idle() runs the main looper's pending
 * work, so creation and the fight are settled before state and events are read.
 */
package com.example.monsters

import android.os.Looper
import com.example.monsters.GameViewModel.Companion.Creature
import com.example.monsters.GameViewModel.Companion.GameIntent
import com.example.monsters.GameViewModel.Companion.GlobalEvent
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The branches of OnFight and OnShowMonsterMessage, each with the forecast and the fight that follows it. */
@RunWith(RobolectricTestRunner::class)
class FightRulesTest {
    private val scope = MainScope()
    private val events = mutableListOf<GlobalEvent>()
    private val vm = GameViewModel()

    init {
        // MainScope runs on the main looper, so this observer starts collecting only once the
        // looper is idled.
        scope.launch { App.instance.eventBus.observeWithoutLifecycle<GlobalEvent> { events += it } }
    }

    @After
    fun stop() = scope.cancel()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Forecasts and fights [enemy] with [player]; returns the forecast. */
    private fun forecastAndFight(player: Creature, enemy: Creature): String {
        // GodMonsters is a shared companion list; clearing it first leaves this enemy as the only
        // monster available.
        GameViewModel.GodMonsters.apply { clear(); add(enemy) }
        vm.handleIntent(GameIntent.OnCreatePlayer(player))
        vm.handleIntent(GameIntent.OnCreateEnemies(9999))
        idle()
        vm.handleIntent(GameIntent.OnShowMonsterMessage(enemy))
        vm.handleIntent(GameIntent.OnFight(enemy))
        idle()
        // The message is read after the fight, so each test also shows that the fight leaves the
        // forecast text in place.
        return vm.message.value
    }

    /**
     * The hero has 30 blood, 10 attack, 2 defend and 5 gold; each enemy below is sized against
     * these numbers.
     */
    private val hero = Creature(name = "勇者", blood = 30, attack = 10, defend = 2, gold = 5)

    @Test
    fun neitherSideCanHurtTheOther() {
        // The hero deals 10 - 10 = 0 and the enemy deals 2 - 2 = 0, so nothing changes, the enemy
        // stays and no event is posted.
        val forecast = forecastAndFight(hero, Creature(name = "石像", blood = 50, attack = 2, defend = 10, gold = 7))
        assertEquals("你破不了防!", forecast)
        assertEquals(hero, vm.player.value)
        assertEquals(1, vm.enemies.size)
        assertEquals(emptyList<GlobalEvent>(), events)
    }

    @Test
    fun thePlayerCannotHurtTheEnemyButIsHurt() {
        // The hero deals 0 and the enemy deals 3 - 2 = 1 per hit, so the fight drains all 30 blood
        // and posts PlayerFail.
        val forecast = forecastAndFight(hero, Creature(name = "铁甲", blood = 50, attack = 3, defend = 10, gold = 7))
        assertEquals("你破不了防!", forecast)
        assertEquals(0, vm.player.value.blood)
        assertEquals(1, vm.enemies.size)
        assertEquals(listOf(GlobalEvent.PlayerFail), events)
    }

    @Test
    fun theEnemyCannotHurtThePlayer() {
        // The hero deals 10 per hit and takes 0, so the enemy's 50 blood falls and the hero's gold
        // becomes 5 + 7 = 12.
        val forecast = forecastAndFight(hero, Creature(name = "野兔", blood = 50, attack = 2, defend = 0, gold = 7))
        assertEquals("像打儿子一样就打过了", forecast)
        assertEquals(hero.copy(gold = 12), vm.player.value)
        assertEquals(0, vm.enemies.size)
        assertEquals(listOf(GlobalEvent.PlayerWin), events)
    }

    @Test
    fun aWinInEqualRoundsGoesToThePlayerWhoStrikesFirst() {
        // Three hits each: the enemy lands two of them, 2 * 10 blood.
        val forecast = forecastAndFight(hero, Creature(name = "狼", blood = 30, attack = 12, defend = 0, gold = 7))
        // Each enemy hit deals 12 - 2 = 10, so two hits cost 20, leaving 30 - 20 = 10 blood.
        assertEquals("你将损失20点血量!", forecast)
        assertEquals(hero.copy(blood = 10, gold = 12), vm.player.value)
        assertEquals(0, vm.enemies.size)
        assertEquals(listOf(GlobalEvent.PlayerWin), events)
    }

    @Test
    fun aLoss() {
        // The player needs four hits and survives three: with the 30 blood that three hits take, the hero loses.
        val forecast = forecastAndFight(hero, Creature(name = "熊", blood = 40, attack = 12, defend = 0, gold = 7))
        // The forecast asks for 31, one more than the 30 blood the enemy's hits would take.
        assertEquals("现在还打不过, 你需要31点血量, 去提升实力吧!", forecast)
        // Blood ends at 0, gold stays at 5 and the enemy remains.
        assertEquals(hero.copy(blood = 0), vm.player.value)
        assertEquals(1, vm.enemies.size)
        assertEquals(listOf(GlobalEvent.PlayerFail), events)
    }
}
