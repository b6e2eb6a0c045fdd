/*
 * Renders one matched note as a search result card in a lazy list. It reads items[index] and
 * passes a note emoji, the note text, its date formatted by AppColors.cnDate and the search
 * keywords to ResultCard, which can use them to highlight matches.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.example.dingdang.data.Note

class NoteItemLambda(private val items: List<Note>, private val keywords: List<String>) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C148@6730L22:LazyDsl.kt#428nma")
        // Mark scope and index as changed or unchanged for the skip check below
        var dirty = changed
        if ((changed and 0xe) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        if ((changed and 0x70) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Worked example: with changed = 128 and both scope and index unchanged, dirty becomes 128
        // | 2 | 16 = 146. The masked value then equals 146, so the card is skipped when the
        // composer allows it.
        if ((dirty and 0x2db) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)")
            }
            // index comes from the lazy list and must lie within items, because no bounds check is
            // made here.
            val item = items[index]
            composer.startReplaceableGroup(1503207430)
            val emoji = "📝"
            val text = item.text
            val dateStr = item.date
            ResultCard(emoji, text, AppColors.cnDate(dateStr), keywords)
            composer.endReplaceableGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
