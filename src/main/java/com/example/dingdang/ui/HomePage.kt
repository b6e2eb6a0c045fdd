/*
 * The home page, top to bottom: the dog banner, the month calendar, the selected day's card
 * (festival, term, national day, international day), the "mine" card with the user's
 * anniversaries, memos and notes, the history of the day and the footer, whose long press opens
 * the clear-data dialog. Everything follows the date selected in MainViewModel.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.dingdang.MainViewModel
import com.example.dingdang.data.Memo
import com.example.dingdang.data.Note
import java.time.LocalDate

/**
 * Collects MainViewModel's flows as Compose state and rebuilds every card from them, but
 * recomputes the calendar cells and the day info only when their keys change. The month changes
 * through the two arrow buttons or through a horizontal drag on the grid longer than 80 px, and
 * tapping the month title calls goToday. The mine card turns the attachment list into per-owner
 * counts and hands them, with the raw State objects, to HomeScreenInfoCardContent. The clearing
 * flag shows ClearDataDialog, and its final confirmation passes the three ticked kinds to
 * clearData and closes the dialog.
 */
@Composable
fun HomeScreen(
    model: MainViewModel,
    onOpenList: (String) -> Unit = {},
    onSearch: () -> Unit = {},
    onBackup: () -> Unit = {},
    onFestival: (String) -> Unit = {},
    onHelp: () -> Unit = {},
) {
    val month by model.currentMonth.collectAsState()
    // These four stay State objects rather than delegated values because HomeScreenInfoCardContent
    // receives them as State below; everywhere else they are read through .value.
    val selectedDate = model.selectedDate.collectAsState()
    val anniversaries = model.anniversaries.collectAsState()
    val memos = model.memos.collectAsState()
    val notes = model.notes.collectAsState()
    val attachments by model.attachments.collectAsState()
    // Read again on every recomposition and passed to CalendarGrid along with the selected date.
    val today = LocalDate.now()
    var clearing by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize().background(AppColors.HomeFrameGreen).verticalScroll(rememberScrollState()).padding(12.dp)) {
        // The suspend callback stores the voice memo and its attachment through the repository;
        // DogBanner runs it in its own coroutine and shows its toast only after it returns.
        DogBanner(onOpenHelp = onHelp, onVoiceSaved = { title, date, att -> model.repo.addMemoWithAttachment(title, date, att) })

        HomeCard {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { model.changeMonth(-1) }, content = HomeScreenSlots.PreviousMonthArrow)
                Text(
                    "${month.year}年${month.monthValue}月",
                    Modifier.weight(1f).clickable { model.goToday() },
                    color = AppColors.ThemeDarkGreen, fontSize = 18.sp, fontWeight = FontWeight.Bold,
                    textAlign = androidx.compose.ui.text.style.TextAlign.Center
                )
                IconButton(onClick = { model.changeMonth(1) }, content = HomeScreenSlots.NextMonthArrow)
            }
            // The key covers the month and the three entry lists, so a change to any of them
            // rebuilds the cells; model.repo is passed in but is not part of the key.
            val cells = remember(month, anniversaries.value, memos.value, notes.value) {
                buildCalendarCells(month, anniversaries.value, memos.value, notes.value, model.repo)
            }
            // Sums the horizontal movement of one drag; onDragStart resets it so each swipe is
            // judged on its own.
            var drag by remember { mutableStateOf(0f) }
            CalendarGrid(
                cells, selectedDate.value, today, onDateClick = model::selectDate,
                modifier = Modifier.pointerInput(Unit) {
                    // A drag summing to -120 px is below -80 and shows the next month, +120 shows
                    // the previous month, and anything within ±80 changes nothing; the detector is
                    // keyed on Unit and reads drag and model through captured references.
                    detectHorizontalDragGestures(
                        onDragStart = { drag = 0f },
                        onDragEnd = { if (drag < -80f) model.changeMonth(1) else if (drag > 80f) model.changeMonth(-1) },
                        onHorizontalDrag = { _, amount -> drag += amount }
                    )
                }
            )
        }

        // Recomputed only when the selected date changes, not when the month is paged.
        val info = remember(selectedDate.value) { model.todayInfo(selectedDate.value) }
        HomeCard {
            Text("🔆 ${info.lunarText}", color = AppColors.ThemeDarkGreen, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            // Each line passes its kind key to onFestival, so one callback serves all four rows.
            TodayLine("节日", info.festival, AppColors.FestivalRed) { onFestival("festival") }
            TodayLine("节气", info.term, AppColors.TermGreen) { onFestival("term") }
            TodayLine("国家日", info.nation, AppColors.NationGold) { onFestival("nation") }
            TodayLine("国际日", info.intl, AppColors.IntlBlue) { onFestival("intl") }
        }

        HomeCard {
            // The gesture block is keyed on both callbacks, so a new onSearch or onBackup restarts
            // it with the current lambdas.
            Row(
                Modifier.fillMaxWidth().pointerInput(onSearch, onBackup) { headerTapGestures(this, onBackup, onSearch) }.padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("🎯 我的", Modifier.weight(1f), color = AppColors.ThemeDarkGreen, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Text("🔍 搜索 ›", color = AppColors.GrayText, fontSize = 12.sp)
            }
            // Maps each (ownerType, ownerId) pair to its attachment count, e.g. two attachments
            // owned by ("memo", 5) give ("memo", 5) -> 2; this is rebuilt on every recomposition.
            val attCount = attachments.groupingBy { it.ownerType to it.ownerId }.eachCount()
            // invoke(this) hands the card's ColumnScope to the content object so it lays out
            // inside the card's column.
            HomeScreenInfoCardContent(onOpenList, attCount, selectedDate, anniversaries, model, memos, notes).invoke(this)
        }

        HomeCard {
            Text("📜 历史今日", color = AppColors.ThemeDarkGreen, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            HistorySection(selectedDate.value)
        }

        Text(
            "Designed by sample-studio",
            Modifier.fillMaxWidth().pointerInput(Unit) { detectTapGestures(onLongPress = { clearing = true }) }.padding(12.dp),
            color = Color(0xFF888888), fontSize = 12.sp, textAlign = androidx.compose.ui.text.style.TextAlign.Center
        )
    }

    // The dialog is composed only while clearing is true, so its remembered ticks start false each
    // time it opens.
    if (clearing) ClearDataDialog(onDismiss = { clearing = false }) { ann, memo, note ->
        model.clearData(ann, memo, note)
        clearing = false
    }
}

@Composable
private fun HomeCard(content: @Composable ColumnScope.() -> Unit) {
    Card(
        Modifier.fillMaxWidth().padding(top = 10.dp),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = androidx.compose.foundation.BorderStroke(1.dp, AppColors.CardBorder)
    ) { Column(Modifier.padding(12.dp), content = content) }
}

@Composable
private fun TodayLine(label: String, value: String, color: Color, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 5.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.width(56.dp), color = color, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Text(value, Modifier.weight(1f), color = AppColors.TextMain, fontSize = 14.sp)
        Text("›", color = AppColors.GrayText, fontSize = 16.sp)
    }
}

/**
 * One kind of the mine card: icon, title and count, then its lines (text and an optional capsule)
 * and 还有 N 项 when there are more; the whole block opens the kind's list.
 */
@Composable
internal fun MineEntry(
    icon: String,
    iconBackground: Color,
    bullet: String,
    accent: Color,
    soft: Color,
    title: String,
    count: Int,
    lines: List<Pair<String, String>>,
    emptyText: String,
    onClick: () -> Unit,
) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp), verticalAlignment = Alignment.Top) {
        Box(Modifier.size(34.dp).background(iconBackground, RoundedCornerShape(10.dp)), contentAlignment = Alignment.Center) {
            Text(icon, fontSize = 18.sp)
        }
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text("$title · $count", color = accent, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            // The empty text appears only when there are no lines; a non-zero count with no lines
            // cannot occur from mineLines, which returns at least one line whenever chosen is
            // non-empty.
            if (lines.isEmpty()) Text(emptyText, color = AppColors.GrayText, fontSize = 12.sp)
            lines.forEach { (text, capsule) ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("$bullet ", color = accent, fontSize = 10.sp)
                    // fill = false lets the text shrink and end in an ellipsis without stretching,
                    // so the capsule stays right after it.
                    Text(text, Modifier.weight(1f, fill = false), color = AppColors.TextMain, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    if (capsule.isNotBlank()) {
                        Spacer(Modifier.width(6.dp))
                        Text(capsule, Modifier.background(soft, RoundedCornerShape(8.dp)).padding(horizontal = 6.dp, vertical = 1.dp), color = accent, fontSize = 10.sp)
                    }
                }
            }
            // With count 7 and 4 lines this shows 还有 3 项.
            if (count > lines.size) Text("还有 ${count - lines.size} 项", color = AppColors.GrayText, fontSize = 12.sp)
        }
    }
}

/**
 * Both overloads erase to the same JVM signature taking a List, so distinct JvmNames are required;
 * each maps its entries onto MemoItem using id, text, date and createdAt.
 */
@JvmName("buildMemoLines")
internal fun buildMineLines(list: List<Memo>, selKey: String, type: String, attCount: Map<Pair<String, Long>, Int>) =
    mineLines(list.map { MemoItem(it.id, it.text, it.date, it.createdAt) }, selKey, type, attCount)

@JvmName("buildNoteLines")
internal fun buildMineLines(list: List<Note>, selKey: String, type: String, attCount: Map<Pair<String, Long>, Int>) =
    mineLines(list.map { MemoItem(it.id, it.text, it.date, it.createdAt) }, selKey, type, attCount)

/**
 * The selected day's entries, then the entries still to come, nearest first, with a date
 * capsule; with neither, the latest entry. Count covers them all; at most four lines are returned.
 * An entry with attachments gets a 📎N mark.
 */
private fun mineLines(items: List<MemoItem>, selKey: String, type: String, attCount: Map<Pair<String, Long>, Int>): Pair<Int, List<Pair<String, String>>> {
    // Dates are compared as strings, so ordering and the > test hold only for fixed-width keys
    // such as yyyy-MM-dd.
    val sameDay = items.filter { it.date == selKey }.sortedBy { it.createdAt }
    val coming = items.filter { it.date > selKey }.sortedWith(compareBy({ it.date }, { it.createdAt }))
    // Past entries are shown only when nothing falls on or after the selected day, and then only
    // the latest one; with no entries at all the null from maxWithOrNull leaves the list empty.
    val chosen = (sameDay + coming).ifEmpty { listOfNotNull(items.maxWithOrNull(compareBy({ it.date }, { it.createdAt }))) }
    // Entry id 3 of type "memo" with two attachments shows its text plus " 📎2"; same-day entries
    // get an empty capsule, the others a shortDate capsule.
    val lines = chosen.take(4).map { m ->
        val clips = attCount[type to m.id] ?: 0
        (m.text + if (clips > 0) " 📎$clips" else "") to (if (m.date == selKey) "" else shortDate(m.date))
    }
    // The count is the size of chosen, not of all entries, so past entries beyond the single
    // fallback are never counted.
    return chosen.size to lines
}

/** Tick the kinds, confirm, then confirm once more before they are cleared for good. */
@Composable
private fun ClearDataDialog(onDismiss: () -> Unit, onClear: (Boolean, Boolean, Boolean) -> Unit) {
    // The ticks live only as long as the dialog is composed, so closing and reopening starts with
    // none ticked.
    var ann by remember { mutableStateOf(false) }
    var memo by remember { mutableStateOf(false) }
    var note by remember { mutableStateOf(false) }
    var confirming by remember { mutableStateOf(false) }
    if (!confirming) {
        // The confirm button stays disabled until at least one kind is ticked, and pressing it
        // only moves to the second dialog.
        AlertDialog(
            onDismissRequest = onDismiss,
            title = { Text("数据清空") },
            text = {
                Column {
                    Text("勾选要清空的类目：", color = AppColors.GrayText, fontSize = 13.sp)
                    listOf(Triple("纪念日", ann) { v: Boolean -> ann = v }, Triple("备忘", memo) { v: Boolean -> memo = v },
                        Triple("记事", note) { v: Boolean -> note = v }).forEach { (label, checked, set) ->
                        Row(Modifier.toggleable(value = checked, onValueChange = set), verticalAlignment = Alignment.CenterVertically) {
                            // onCheckedChange is null so the Checkbox only displays the value, and
                            // the toggleable row handles taps on both box and label.
                            Checkbox(checked = checked, onCheckedChange = null)
                            Text(label)
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { confirming = true }, enabled = ann || memo || note) { Text("清空", color = AppColors.FestivalRed) }
            },
            dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } }
        )
    } else {
        // Cancelling or dismissing here calls onDismiss, which closes the whole dialog rather than
        // returning to the first step.
        AlertDialog(
            onDismissRequest = onDismiss,
            title = { Text("再次确认") },
            text = { Text("清空后无法恢复，附件文件也会一并删除。确定清空吗？") },
            confirmButton = { TextButton(onClick = { onClear(ann, memo, note) }) { Text("确定清空", color = AppColors.FestivalRed) } },
            dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } }
        )
    }
}
