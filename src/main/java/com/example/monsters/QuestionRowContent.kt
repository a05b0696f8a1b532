package com.example.monsters

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier

class QuestionRowContent (
    private val list: List<GameViewModel.Companion.Question>,
    private val vm: GameViewModel,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Rows have no keys, so they are matched by position; each click sends the question at
        // that index.
        scope.items(list.size) { i ->
            val question = list[i]
            GameActivity.QuestionItem(Modifier) {
                vm.handleIntent(GameViewModel.Companion.GameIntent.OnShowQuestion(question))
            }
        }
    }
}
