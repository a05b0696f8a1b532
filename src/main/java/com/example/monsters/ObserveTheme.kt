package com.example.monsters

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow

// Refreshes the title from the current level whenever the theme value changes
suspend fun observeTheme(theme: State<Int>, title: MutableState<String>) {
    // Emits the current value on start, then on each change; suspends until cancelled.
    snapshotFlow { theme.value }
        .collect {
            // The emitted value is ignored; the title comes from Configuration.nowLevel.
            title.value = Configuration.cases[Configuration.nowLevel]
        }
}
