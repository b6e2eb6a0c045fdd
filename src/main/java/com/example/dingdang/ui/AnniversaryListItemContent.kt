/*
 * Draws one lazy-list item chosen by index: a marker carrying a year becomes a year band, and any
 * other marker becomes a day group of its rows with the edit and delete callbacks.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.dingdang.data.Anniversary

internal class AnniversaryListItemContent(
    private val items: List<AnnMarker>,
    private val style: CategoryStyle,
    private val onEdit: (Anniversary) -> Unit,
    private val onDelete: (Anniversary) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, i: Int) {
        val marker = items[i]
        // A year wins even if the marker also has rows.
        if (marker.year != null) {
            YearBand(marker.year.toString(), style.header, style.accent)
        } else {
            // Day header shows the date and how many entries fall on it.
            DayGroupShell(
                dateText = "${marker.date} · ${marker.rows.size}项",
                style = style,
            ) { AnniversaryRowContent(marker, onEdit, style, onDelete) }
        }
    }
}
