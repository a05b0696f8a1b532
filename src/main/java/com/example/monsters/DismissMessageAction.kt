/*
 * Click handler that hides the message by clearing the shared visibility flag.
 */
package com.example.monsters

import androidx.compose.runtime.MutableState

class DismissMessageAction(
    private val isShowMessage: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        isShowMessage.value = false
    }
}
