/*
 * Renders one day's memo entries inside an enclosing Column as numbered rows. Each entry shows its
 * text, the attachments that belong to it, and a small delete mark, in creation order. Tapping a
 * row passes the entry id to onEdit, and tapping an attachment opens it through the view model.
 * Tapping the mark shows a confirmation dialog, and confirming passes the id to onDelete. Each row
 * keeps its own dialog visibility in remembered Compose state.
 */
package com.example.dingdang.ui

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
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
import com.example.dingdang.MainViewModel
import com.example.dingdang.data.Attachment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// 同一天内的一组记录：按排序后的顺序展示，序号从 1 开始，每条带附件和删除按钮。
@Composable
internal fun ColumnScope.dayGroupContent(
    group: List<MemoItem>,
    attachments: List<Attachment>,
    onEdit: (Long) -> Unit,
    style: CategoryStyle,
    onDelete: (Long) -> Unit,
    kindKey: String,
    deleteScope: CoroutineScope,
    vm: MainViewModel,
    context: Context,
) {
    // sortedBy returns a new list and keeps ties in input order, so entries with createdAt 300 and
    // 100 are numbered 1 for 100 and 2 for 300, and group itself is not changed.
    group.sortedBy { it.createdAt }.forEachIndexed { index, item ->
        var confirmVisible by remember { mutableStateOf(false) }
        // An attachment must match both the kind key and the entry id, so one with the same
        // ownerId under a different ownerType is left out; the full list is scanned once per
        // entry.
        val itemAttachments = attachments.filter { it.ownerType == kindKey && it.ownerId == item.id }
        // The whole row opens the editor, while the delete mark below has its own clickable.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onEdit(item.id) }
                .padding(vertical = 2.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // 序号 + 内容，同一行起始对齐
            Text(
                text = "${index + 1}.",
                modifier = Modifier.padding(top = 1.dp),
                color = style.accent,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.width(6.dp))
            // weight(1f) gives the text column all the width left over, which keeps the delete
            // mark at the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = item.text,
                    color = AppColors.TextMain,
                    fontSize = 14.sp,
                    maxLines = 5,
                )
                // With no attachments, both the spacer and the tile row are skipped.
                if (itemAttachments.isNotEmpty()) {
                    Spacer(Modifier.height(2.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        itemAttachments.forEach { a ->
                            AttachmentTile(a, style.soft, style.accent, {
                                // Opening runs in a coroutine launched on the passed deleteScope,
                                // not inside the click handler itself.
                                deleteScope.launch {
                                    vm.openAttachment(a, context)
                                }
                            }, false)
                        }
                    }
                }
            }
            Spacer(Modifier.width(6.dp))
            // 小删除按钮
            Text(
                text = "\u00D7",
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .size(24.dp)
                    .clip(CircleShape)
                    .clickable { confirmVisible = true },
                color = Color(0xFFC9C9C9),
                fontSize = 18.sp,
                textAlign = TextAlign.Center,
            )
        }
        // Both confirm and dismiss reset the flag; on confirm, onDelete runs first.
        if (confirmVisible) {
            ConfirmDeleteDialog(
                title = "删除" + style.name,
                message = "确定删除这条记录吗？删除后无法恢复。",
                onConfirm = {
                    onDelete(item.id)
                    confirmVisible = false
                },
                onDismiss = { confirmVisible = false },
            )
        }
    }
}
