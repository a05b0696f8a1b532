/*
 * Turns a list of creatures into lazy-column rows, one per creature in list order, each labelled
 * with the creature's name.
 */
package com.example.monsters

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed

class ChoiceListBuilder(
    private val choices: List<GameViewModel.Companion.Creature>,
    private val vm: GameViewModel,
    private val question: GameViewModel.Companion.Question
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        // The index given to each row is its position in choices, so this list's order decides
        // which index a choice reports.
        lazyColumn.itemsIndexed(
            choices
        ) { index, creature ->
            GameActivity.ChoiceItem(
                creature.name,
                index,
                SelectChoiceAction(
                    vm,
                    creature,
                    index,
                    question
                )
            )
        }
    }
}
