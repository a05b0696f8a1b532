/*
 * Click handler that asks the view model to show a new, default-constructed Question on each call.
 */
package com.example.monsters

class ShowQuestionAction(
    private val vm: GameViewModel
) : Function0<Unit> {
    override fun invoke() {
        vm.handleIntent(
            GameViewModel.Companion.GameIntent.OnShowQuestion(
                GameViewModel.Companion.Question()
            )
        )
    }
}
