/*
 * Draws the shop row for the creature at the given index, using its blood, attack, defend and gold
 * as the health, attack and defense gains and the cost. Clicking the row sends a buy intent for
 * it.
 */
package com.example.monsters

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class ShopItemCell (
    val items: List<GameViewModel.Companion.Creature>,
    private val vm: GameViewModel
){
    @Composable
    fun LazyItemScope.Content(index: Int) {

        val item = items[index]
        GameActivity.ShopItem(
            name = item.name,
            healthIncrease = item.blood,
            attackIncrease = item.attack,
            defenseIncrease = item.defend,
            cost = item.gold
        ) {
            vm.handleIntent(GameViewModel.Companion.GameIntent.OnBuyItem(item))
        }

    }
}
