/*
 * Finishes the activity behind the given context when invoked; a context that is not an
 * AppCompatActivity makes the cast throw.
 */
package com.example.monsters

import android.content.Context
import androidx.appcompat.app.AppCompatActivity

class FinishAction(private val context: Context): () -> Unit  {
    override fun invoke() {
        (context as AppCompatActivity).finish()
    }
}
