/*
 * The memo and note lists: records newest first, a band for each year and a card for each day,
 * drawn by TextRecordListItem; and the tile that shows one attachment.
 */
package com.example.dingdang.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.dingdang.MainViewModel
import com.example.dingdang.data.Attachment

@Composable
fun TextRecordList(
    vm: MainViewModel,
    type: String,
    items: List<MemoItem>,
    attachments: List<Attachment>,
    onEdit: (Long) -> Unit,
    onAction: (Long) -> Unit
) {
    val style = AppColors.style(type)
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Dates are compared as strings, so reverse order puts the newest first only while every date
    // starts with a four-character year, as in "2026-03-05". Each date appears once as a map key.
    val grouped = items.groupBy { it.date }.toSortedMap(Comparator.reverseOrder())
    // "Y:2026" before the first day of each year, then "D:2026-03-05" per day.
    val keys = mutableListOf<String>()
    grouped.keys.forEach { date ->
        val year = "Y:" + date.take(4)
        // Dates arrive newest first, so one year's days sit together and a band is added only when
        // the year changes. For example, 2026-01-02 then 2025-12-31 gives Y:2026, D:2026-01-02,
        // Y:2025, D:2025-12-31.
        if (keys.lastOrNull { it.startsWith("Y:") } != year) keys += year
        keys += "D:$date"
    }
    // TextRecordListItem receives the finished key list and the grouped map. Each lazy slot calls
    // the result with its item scope and its index into keys.
    val row = TextRecordListItem(keys, style, grouped, attachments, onEdit, onAction, type, scope, vm, context)
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(start = 14.dp, end = 14.dp, bottom = 88.dp)) {
        // Each day key is unique and each year key appears once, so these keys never repeat;
        // LazyColumn requires distinct keys.
        items(keys.size, key = { keys[it] }) { row(this, it) }
    }
}

/** A picture's thumbnail, or the kind's icon, over the name; removable marks a form's tile. */
@Composable
fun AttachmentTile(attachment: Attachment, soft: Color, accent: Color, onClick: () -> Unit, removable: Boolean) {
    val isPicture = attachment.type == "image" || attachment.type == "photo"
    // The decode is keyed on the path, so it runs again only when the file changes. inSampleSize 4
    // decodes at a quarter of each dimension. A null result falls back to the icon.
    val bitmap = remember(attachment.path) {
        if (!isPicture) null else BitmapFactory.decodeFile(attachment.path, BitmapFactory.Options().apply { inSampleSize = 4 })
    }
    Column(
        Modifier.width(64.dp).clip(RoundedCornerShape(8.dp)).background(soft)
            .border(1.dp, if (removable) accent else soft, RoundedCornerShape(8.dp)).clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(Modifier.size(44.dp), contentAlignment = Alignment.Center) {
            if (bitmap != null) {
                Image(bitmap.asImageBitmap(), attachment.name, Modifier.size(44.dp), contentScale = ContentScale.Crop)
            } else {
                // A picture whose decode returned null reaches this else branch and shows the
                // picture icon.
                Text(when (attachment.type) { "audio" -> "🎤"; "file" -> "📄"; else -> "🖼️" }, fontSize = 22.sp)
            }
        }
        // An audio tile shows its duration with the seconds suffix instead of its name.
        Text(
            if (attachment.type == "audio") "${attachment.duration}秒" else attachment.name,
            color = accent, fontSize = 10.sp, maxLines = 1, overflow = TextOverflow.Ellipsis
        )
    }
}
