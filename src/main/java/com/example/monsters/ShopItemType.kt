package com.example.monsters

class ShopItemType (
    val items: List<GameViewModel.Companion.Creature>
) : (Int) -> Any? {
    // The item is only read; no content type is reported.
    override fun invoke(index: Int): Any? {
        // Indexing still throws for any index outside items.
        items[index]
        return null
    }
}
