/*
 * Turns an (index, question) key function into an index-only function by looking up items[index].
 */
package com.example.monsters

class QuestionItemKey (
    private val key: (index: Int, item: GameViewModel.Companion.Question) -> Any,
    val items: List<GameViewModel.Companion.Question>
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key.invoke(index, items[index])
}
