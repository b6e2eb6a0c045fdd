/*
 * Renders the heading row for the note group of search results. It hands ResultGroupHead the note
 * marker, label and accent color with matchedNote.size as the count, fixed at construction.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.dingdang.data.Note

internal class NoteResultHead(private val matchedNote: List<Note>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        ResultGroupHead("●", "记事", matchedNote.size, AppColors.NoteAccent)
    }
}
