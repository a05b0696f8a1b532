/*
 * Callable wrapper that forwards each invocation unchanged to the wrapped click lambda.
 */
package com.example.monsters

class ChoiceItemClick(private val onClick: () -> Unit): () -> Unit {
    override fun invoke() {
        onClick()
    }
}
