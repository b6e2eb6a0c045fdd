/*
 * Renders one lazy-list row from a string key. Keys starting with "Y:" draw a year band. Any other
 * key is treated as a day and draws a shell, labelled with its date and record count, around that
 * day's records.
 */
package com.example.dingdang.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.dingdang.MainViewModel
import com.example.dingdang.data.Attachment
import java.util.SortedMap
import kotlinx.coroutines.CoroutineScope

/** 文本记录 LazyColumn 项渲染：年份带 / 日组壳。 */
class TextRecordListItem(
    private val items: List<String>,
    private val style: CategoryStyle,
    private val grouped: SortedMap<String, List<MemoItem>>,
    private val attachments: List<Attachment>,
    private val onEdit: (Long) -> Unit,
    private val onDelete: (Long) -> Unit,
    private val kindKey: String,
    private val deleteScope: CoroutineScope,
    private val vm: MainViewModel,
    private val context: Context
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
                val key = items[i]
                if (key.startsWith("Y:")) {
                    YearBand(key.substring(2), style.header, style.accent)
                } else {
                    // Every key is assumed to carry a two-character prefix, and substring(2)
                    // strips it for both kinds of row.
                    val date = key.substring(2)
                    // A date missing from grouped falls back to an empty list, so the shell still
                    // appears, with a count of 0.
                    val dayRecords = grouped[date] ?: emptyList()
                    DayGroupShell(
                        dateText = "${shortDate(date)} · ${dayRecords.size}条",
                        style = style
                    ) {
                        dayGroupContent(dayRecords, attachments, onEdit, style, onDelete, kindKey, deleteScope, vm, context)
                    }
                }
    }
}
