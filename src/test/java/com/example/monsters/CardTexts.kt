package com.example.monsters

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.onNodeWithText

/** The texts of the card whose title is [name], in order: the name, then each label and its value. */
fun SemanticsNodeInteractionsProvider.cardTexts(name: String): List<String> {
    return texts(onNodeWithText(name, useUnmergedTree = true).fetchSemanticsNode().parent!!)
}

/** The texts of [node] and of all that it holds, in order. */
fun texts(node: SemanticsNode): List<String> =
    node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }
