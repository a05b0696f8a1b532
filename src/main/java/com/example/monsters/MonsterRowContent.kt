/*
 * Fills a lazy list with one row per creature in the list. Clicking a row fights that creature
 * while the player's blood is above zero, and otherwise posts a player-fail event. When the
 * generate flag is true, a trailing row is added that raises the level and restarts the game
 * through a fixed series of intents.
 */
package com.example.monsters

import android.content.Context
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.example.monsters.GameViewModel.Companion.GameIntent
import com.example.monsters.GameViewModel.Companion.GlobalEvent

class MonsterRowContent(
    private val list: List<GameViewModel.Companion.Creature>,
    private val isShowGenerate: State<Boolean>,
    private val isShowMessage: MutableState<Boolean>,
    private val vm: GameViewModel,
    private val player: State<GameViewModel.Companion.Creature>,
    private val context: Context,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.apply {
            // Rows have no keys, so they are matched by position.
            items(list.size) { i ->
                val monster = list[i]
                GameActivity.MonsterItem(
                    creature = monster,
                    modifier = Modifier,
                    ShowMonsterMessage(isShowMessage, vm),
                    {
                        // Blood at zero or below counts as defeat, so the click posts PlayerFail
                        // instead of sending a fight intent.
                        if (player.value.blood > 0) {
                            vm.handleIntent(GameIntent.OnFight(monster))
                        } else App.instance.eventBus.postEvent<GlobalEvent>(GlobalEvent.PlayerFail)

                    }
                )
            }
            // The flag is read while the list content is being built, so the extra row depends on
            // its value at that moment.
            if (isShowGenerate.value) item {
                GameActivity.NextLevelItem(Modifier.wrapContentWidth()) {
                    Configuration.nowLevel++
                    vm.handleIntent(GameIntent.OnInitGame(context))
                    vm.handleIntent(GameIntent.OnCreateEnemies(9999))
                    vm.handleIntent(GameIntent.OnAddQuestion(GameViewModel.Companion.Question()))
                    vm.handleIntent(GameIntent.OnChangeTheme)

                }
            }
        }
    }
}
