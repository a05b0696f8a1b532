/*
 * Draws a dimmed full-screen message overlay whose text is read from a State, so the box
 * recomposes when the message changes. A click clears the shared visibility flag through
 * DismissMessageAction. The caller owns both states and the interaction source, and decides
 * whether to show the box.
 */
package com.example.monsters

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

class MessageBox(
    private val interactionSource: MutableInteractionSource,
    private val isShowMessage: MutableState<Boolean>,
    private val message: State<String>
) {
    // Full-screen overlay; tapping anywhere hides the message.
    @Composable
    operator fun invoke() {
        // Passing null as the indication means a tap draws no ripple. The handler is remembered,
        // so recompositions reuse the same DismissMessageAction instance instead of building a new
        // one. The box's TopStart alignment is only the default, because the text sets its own
        // centre alignment.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xF02C2626))
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = remember { DismissMessageAction(isShowMessage) },
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // The text wraps its content and sits centred.
            Text(
                text = message.value,
                fontWeight = FontWeight.W300,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .wrapContentSize()
                    .align(Alignment.Center),
                color = Color.White,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
