/*
 * Draws a trailing clear button only while the keyword is non-empty. Tapping it empties the
 * keyword and resets the searched flag. Both are MutableState objects that the caller owns and
 * shares with the search field.
 */
package com.example.dingdang.ui

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ClearIconButton(private val keywordState: MutableState<String>, private val searchedState: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        if (keywordState.value.isNotEmpty()) {
            // Clears the query and the search result
            IconButton(remember {
                {
                    keywordState.value = ""
                    searchedState.value = false
                }
            }, content = SearchScreenSlots.ClearIcon)
        }
    }
}
