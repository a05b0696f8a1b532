/*
 * Click handler for one answer choice that sends two intents to the view model: the chosen
 * creature with its index, then removal of the question.
 */
package com.example.monsters

class SelectChoiceAction(
    private val vm: GameViewModel,
    private val creature: GameViewModel.Companion.Creature,
    private val index: Int,
    private val question: GameViewModel.Companion.Question
) : Function0<Unit> {
    override fun invoke() {
        vm.handleIntent(
            GameViewModel.Companion.GameIntent.OnSelectChoice(
                creature,
                index
            )
        )
        // This runs after the selection intent, so the question is removed only once the choice
        // has been reported.
        vm.handleIntent(
            GameViewModel.Companion.GameIntent.OnRemoveQuestion(
                question
            )
        )
    }
}
