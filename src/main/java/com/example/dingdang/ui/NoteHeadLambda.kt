/*
 * Renders the heading row for the note group of search results. It hands ResultGroupHead the note
 * marker, label and accent color with matchedNote.size as the count, fixed at construction.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import com.example.dingdang.data.Note

internal class NoteHeadLambda(private val matchedNote: List<Note>) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // Nothing to redraw when the inputs are unchanged
        if ((changed and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            ResultGroupHead("●", "记事", matchedNote.size, AppColors.NoteAccent)
        }
    }
}
