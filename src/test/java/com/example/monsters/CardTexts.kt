package com.example.monsters

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.onNodeWithText

/** The texts of the card whose title is [name], in order: the name, then each label and its value. */
fun SemanticsNodeInteractionsProvider.cardTexts(name: String): List<String> {
    val card = onNodeWithText(name, useUnmergedTree = true).fetchSemanticsNode().parent!!
    fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.children.flatMap { texts(it) }
    return texts(card)
}
