/*
 * Emits one lazy row item per creature; each item builds a ShopItemCell over the whole list and
 * model and draws its Content for that item's index.
 */
package com.example.monsters

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed

class CreatureRowBuilder(
    private val list: List<GameViewModel.Companion.Creature>,
    private val model: GameViewModel
) : Function1<LazyListScope, Unit> {
    override fun invoke(rowModel: LazyListScope) {
        rowModel.itemsIndexed(list) { index, creature ->
            with(ShopItemCell(list, model)) { Content(index) }
        }
    }
}
