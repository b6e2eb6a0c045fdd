/*
 * Renders each entry of marker.rows as a numbered line showing the title, an optional badge, and
 * the origin and countdown, with a × button at the right edge. Tapping the line passes that row's
 * Anniversary to onEdit. Tapping × only raises a per-row flag, which shows ConfirmDeleteDialog.
 * Confirming calls onDelete and clears the flag, and cancelling just clears it. The function
 * extends ColumnScope, so the rows stack inside the caller's Column, with colours taken from style
 * and AppColors.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.dingdang.data.Anniversary

/** 一组纪念日行：点击行编辑，点击 × 弹出删除确认。 */
@Composable
internal fun ColumnScope.AnniversaryRowContent(
    marker: AnnMarker,
    onEdit: (Anniversary) -> Unit,
    style: CategoryStyle,
    onDelete: (Anniversary) -> Unit,
) {
    // Each iteration remembers its own confirmDelete flag, so opening the dialog for one row
    // leaves the other rows unaffected.
    marker.rows.forEachIndexed { rowIndex, row ->
        var confirmDelete by remember { mutableStateOf(false) }
        val rowMod =
            Modifier
                .fillMaxWidth()
                .clickable { onEdit(row.ann) }
                .padding(vertical = 2.dp)
        Row(
            modifier = rowMod,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The number shown is 1-based: the row at index 0 shows "1." and the row at index 2
            // shows "3.".
            Text(text = "${rowIndex + 1}.", modifier = Modifier.padding(top = 1.dp), color = style.accent, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.width(6.dp))
            // weight(1f) gives this column all the leftover width, which pins the × to the row's
            // right edge.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(text = row.ann.title, color = AppColors.TextMain, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    // An empty or whitespace-only badge skips both the spacer and the chip.
                    if (!row.badge.isBlank()) {
                        Spacer(modifier = Modifier.width(6.dp))
                        Text(text = row.badge, modifier = Modifier.clip(RoundedCornerShape(8.dp)).background(style.soft).padding(horizontal = 6.dp, vertical = 2.dp), color = style.accent, fontSize = 10.sp)
                    }
                }
                Text(text = "${row.origin} · ${row.countdown}", modifier = Modifier.padding(top = 0.dp), color = AppColors.GrayText, fontSize = 11.sp)
            }
            // The × has its own clickable, so the tap is handled here and the row's onEdit does
            // not fire. Clipping before clickable keeps the ripple circular.
            Text(text = "×", modifier = Modifier.size(24.dp).clip(CircleShape).align(Alignment.CenterVertically).clickable { confirmDelete = true }, color = Color(0xFFC9C9C9), fontSize = 18.sp, textAlign = TextAlign.Center)
        }
        // Both dialog callbacks reset the flag, so the dialog closes after either a confirm or a
        // dismiss.
        if (confirmDelete) {
            ConfirmDeleteDialog(
                "删除纪念日",
                "确定删除「${row.ann.title}」吗？删除后无法恢复。",
                {
                    onDelete(row.ann)
                    confirmDelete = false
                },
                { confirmDelete = false },
            )
        }
    }
}
