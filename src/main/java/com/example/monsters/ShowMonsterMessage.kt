/*
 * Handles a tap on a creature: it raises the message flag, then forwards the creature to the view
 * model as a show-message intent.
 */
package com.example.monsters

import androidx.compose.runtime.MutableState

class ShowMonsterMessage(
    private val isShowMessage: MutableState<Boolean>,
    private val vm: GameViewModel
): (GameViewModel.Companion.Creature) -> Unit{
    override fun invoke(creature: GameViewModel.Companion.Creature) {
        isShowMessage.value = true
        vm.handleIntent(GameViewModel.Companion.GameIntent.OnShowMonsterMessage(creature))
    }
}
