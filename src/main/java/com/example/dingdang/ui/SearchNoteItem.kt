/*
 * Renders one matched note as a search result card in a lazy list. It reads items[index] and
 * passes a note emoji, the note text, its date formatted by AppColors.cnDate and the search
 * keywords to ResultCard, which can use them to highlight matches.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.dingdang.data.Note

class SearchNoteItem(private val items: List<Note>, private val keywords: List<String>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index comes from the lazy list and must lie within items, because no bounds check is
        // made here.
        val item = items[index]
        ResultCard("📝", item.text, AppColors.cnDate(item.date), keywords)
    }
}
