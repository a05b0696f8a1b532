/*
 * Starts a game session. A fixed sequence of intents sets up the player, the game state, the
 * enemies, a question and the shop items. A lifecycle-bound coroutine then listens for global
 * events and shows a toast for each one; a player failure also sends a game-fail intent.
 */
package com.example.monsters

import android.app.Activity
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun startGame(vm: GameViewModel, context: Context, owner: LifecycleOwner) {
    vm.handleIntent(GameViewModel.Companion.GameIntent.OnCreatePlayer(GameViewModel.Companion.Creature(0, "勇者", 1, 100, 10, 1, 100)))
    vm.handleIntent(GameViewModel.Companion.GameIntent.OnInitGame(context))
    vm.handleIntent(GameViewModel.Companion.GameIntent.OnCreateEnemies(9999))
    vm.handleIntent(GameViewModel.Companion.GameIntent.OnAddQuestion(GameViewModel.Companion.Question()))
    vm.handleIntent(GameViewModel.Companion.GameIntent.OnCreateShopItem(0))
    val eventBus = App.instance.eventBus

    owner.lifecycleScope.launch {
        // Collection restarts each time the owner reaches STARTED and is cancelled when it drops
        // below that state, so events are handled only while the screen is visible.
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            eventBus.getEventFlow(GameViewModel.Companion.GlobalEvent::class.java, false).collect { value ->
                launch(Dispatchers.Main) {
                    // A value that is not a GlobalEvent fails the safe cast and is dropped.
                    val event = value as? GameViewModel.Companion.GlobalEvent
                    if (event != null) {
                        // Any exception from the Activity cast or the toast is swallowed here; for
                        // PlayerFail, a failed cast also skips OnGameFail.
                        try {
                            when (event) {
                                GameViewModel.Companion.GlobalEvent.PlayerWin -> {
                                    (context as Activity).toast("你赢得了胜利!")
                                }

                                // Failure is the only event that also sends an intent back to the
                                // view model.
                                GameViewModel.Companion.GlobalEvent.PlayerFail -> {
                                    (context as Activity).toast("你挂了!")
                                    vm.handleIntent(GameViewModel.Companion.GameIntent.OnGameFail)
                                }

                                GameViewModel.Companion.GlobalEvent.BuyNot -> {
                                    (context as Activity).toast("买不起!")
                                }

                                GameViewModel.Companion.GlobalEvent.BuyCan -> {
                                    (context as Activity).toast("购买成功!")
                                }
                            }
                        } catch (e: Exception) {
                            // ignored
                        }
                    }
                }
            }
        }
    }
}
