/*
 * Builds the single-line search text field inside a column, wired to two caller-owned states: the
 * keyword text and a flag saying whether results are shown. Every keystroke writes the keyword and
 * sets the flag to whether the text is non-blank, and the keyboard's search action recomputes the
 * same flag from the current keyword. The trailing icon is a ClearIconButton sharing both states,
 * so clearing and typing update the same values.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

internal class SearchFieldContent(private val keywordState: MutableState<String>, private val searchedState: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        val keyword = keywordState.value
        val options = KeyboardOptions(keyboardType = KeyboardType.Text, imeAction = ImeAction.Search)
        // The search key only refreshes the flag and never changes the text, so a keyword of
        // three spaces leaves searched false.
        val actions = KeyboardActions(onSearch = remember<KeyboardActionScope.() -> Unit> {
            {
                searchedState.value = keywordState.value.isNotBlank()
            }
        })
        // Both the focused and unfocused states use a white container and transparent
        // indicator lines, so the field looks the same either way apart from the green cursor.
        val colors = TextFieldDefaults.colors(focusedContainerColor = Color.White, unfocusedContainerColor = Color.White, cursorColor = AppColors.ThemeGreen, focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent)
        val modifier = Modifier.fillMaxWidth().height(50.dp)
        // Typing runs the same check on every change, so results follow the text live: typing
        // "a" sets searched true, and deleting it sets it false again.
        TextField(keyword, remember<(String) -> Unit> {
            {
                keywordState.value = it
                searchedState.value = it.isNotBlank()
            }
        }, modifier, leadingIcon = SearchScreenSlots.SearchIcon
            , placeholder = SearchScreenSlots.SearchHint
            , singleLine = true
            , trailingIcon = { ClearIconButton(keywordState, searchedState)() }
            , keyboardActions = actions
            , keyboardOptions = options
            , colors = colors
        )
    }
}
