/*
 * Turns an (index, creature) key function into an index-only function by looking up items[index].
 */
package com.example.monsters

class ShopItemKey (
    private val key: (index: Int, item: GameViewModel.Companion.Creature) -> Any,
    val items: List<GameViewModel.Companion.Creature>
) : (Int) -> Any{
    override fun invoke(index: Int): Any =
        key.invoke(index, items[index])
}
