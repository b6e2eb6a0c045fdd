/*
 * The anniversary form (title, solar or lunar calendar, date, yearly or once) and the date wheel
 * sheet it shares with the memo and note form. Switching the calendar converts the chosen date;
 * in edit mode the fields start from the entry and the buttons are 更新 and 取消.
 */
package com.example.dingdang.ui

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.dingdang.MainViewModel
import com.example.dingdang.data.Anniversary
import com.example.dingdang.util.AttachmentHelper
import com.example.dingdang.util.LunarUtils
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.launch

@Composable
fun AnniversaryForm(viewModel: MainViewModel, editing: Anniversary?, onClose: () -> Unit, onEdited: () -> Unit) {
    val style = AppColors.style("anniversary")
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Every remember(key) below resets when the form switches to another entry or between new and
    // edit mode. This way the fields always start from the current entry.
    val key = editing?.id
    var title by remember(key) { mutableStateOf(editing?.title ?: "") }
    var calendar by remember(key) { mutableStateOf(editing?.calendar ?: "solar") }
    var repeat by remember(key) { mutableStateOf(editing?.repeatType ?: "yearly") }
    // A new entry starts on the view model's selected day. A lunar entry is converted to solar,
    // using the current year when dateYear is 0; for example, stored month 8 day 15 with year 0
    // gives this year's 8/15. A solar entry parses its date. A failed conversion or an unparsable
    // date also falls back to the selected day.
    var solar by remember(key) {
        mutableStateOf(
            when {
                editing == null -> viewModel.selectedDate.value
                editing.calendar == "lunar" -> LunarUtils.lunarToSolar(
                    editing.dateYear.takeIf { it > 0 } ?: LocalDate.now().year, editing.lunarMonth, editing.lunarDay, editing.lunarLeap
                )
                else -> runCatching { LocalDate.parse(editing.date) }.getOrNull()
            } ?: viewModel.selectedDate.value
        )
    }
    // Nullable, since later code checks it. A lunar entry is rebuilt from its stored fields,
    // keeping dateYear even when it is 0. Otherwise the value is derived from solar, so the two
    // dates start in step.
    var lunar by remember(key) {
        mutableStateOf(
            if (editing?.calendar == "lunar") LunarUtils.LunarDate(editing.dateYear, editing.lunarMonth, editing.lunarDay, editing.lunarLeap)
            else LunarUtils.toLunarDate(solar)
        )
    }
    // Not keyed, so an open date sheet stays open if the edited entry changes.
    var picking by remember { mutableStateOf(false) }

    // A blank title stops with a toast and saves nothing.
    fun save() {
        if (title.isBlank()) {
            Toast.makeText(context, "请填写纪念日名称", Toast.LENGTH_SHORT).show()
            return
        }
        // Copying the edited entry keeps its id and any field the form does not touch. A new entry
        // starts from the constructor's defaults.
        val base = editing ?: Anniversary(title = "")
        val l = lunar
        // Lunar is saved only when a lunar date exists; otherwise the entry is stored as solar
        // even if 农历 is chosen. Each branch clears the other calendar's fields: lunar sets date to
        // "", and solar zeroes the lunar fields and dateYear.
        val item = if (calendar == "lunar" && l != null) {
            base.copy(title = title.trim(), calendar = "lunar", date = "", lunarMonth = l.month, lunarDay = l.day,
                lunarLeap = l.leap, dateYear = l.year, repeatType = repeat)
        } else {
            base.copy(title = title.trim(), calendar = "solar", date = solar.toString(), lunarMonth = 0, lunarDay = 0,
                lunarLeap = false, dateYear = 0, repeatType = repeat)
        }
        // The repository call runs in a coroutine. onEdited fires only after updateAnniversary
        // returns, and only in edit mode.
        scope.launch {
            if (editing == null) viewModel.repo.addAnniversary(item) else { viewModel.repo.updateAnniversary(item); onEdited() }
        }
        // item has already captured the trimmed title, so clearing the field here does not change
        // what is stored. The calendar, date and repeat choices stay for the next entry.
        if (editing == null) title = ""
    }

    Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        OutlinedTextField(
            value = title, onValueChange = { title = it }, modifier = Modifier.fillMaxWidth(),
            label = { Text("纪念日名称") }, singleLine = true
        )
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            // Converts only when leaving lunar. If lunarToSolar returns null, solar keeps its
            // previous value. Tapping 公历 while already solar changes nothing.
            FilterChip(selected = calendar == "solar", onClick = {
                if (calendar == "lunar") lunar?.let { l -> LunarUtils.lunarToSolar(l.year, l.month, l.day, l.leap)?.let { solar = it } }
                calendar = "solar"
            }, label = { Text("公历") })
            // Each switch to lunar recomputes the date from solar, so a lunar date picked earlier
            // is replaced by the conversion.
            FilterChip(selected = calendar == "lunar", onClick = {
                if (calendar == "solar") lunar = LunarUtils.toLunarDate(solar)
                calendar = "lunar"
            }, label = { Text("农历") })
            Spacer(Modifier.padding(4.dp))
            FilterChip(selected = repeat == "yearly", onClick = { repeat = "yearly" }, label = { Text("每年") })
            FilterChip(selected = repeat == "once", onClick = { repeat = "once" }, label = { Text("仅一次") })
        }
        // A local copy of the delegated state, so the null check below can smart-cast it.
        val l = lunar
        // Shows for example 农历2024年 followed by the month and day names, or the Chinese solar
        // date. Tapping opens the wheel sheet.
        Text(
            "📅 " + if (calendar == "lunar" && l != null) "农历${l.year}年" + LunarUtils.monthName(l.month, l.leap) + LunarUtils.dayName(l.day)
            else AppColors.cnDate(solar.toString()),
            modifier = Modifier.clickable { picking = true }.padding(vertical = 6.dp),
            color = style.accent, fontSize = 15.sp, fontWeight = FontWeight.Bold
        )
        FormButtons(editing != null, style.accent, onSave = ::save, onCancel = onClose)
    }

    // Only the date of the active calendar is edited here; the other one catches up when the
    // calendar chip is switched. Save reads only the active one.
    if (picking) {
        val l = lunar
        if (calendar == "lunar" && l != null) {
            // The lunar sheet returns the leap flag, which replaces the whole lunar date.
            DateWheelSheet(true, l.year, l.month, l.day, l.leap, style.accent, onDismiss = { picking = false }) { y, m, d, leap ->
                lunar = LunarUtils.LunarDate(y, m, d, leap); picking = false
            }
        } else {
            // The day has already been clamped to the month's length in the sheet, so LocalDate.of
            // receives a valid day.
            DateWheelSheet(false, solar.year, solar.monthValue, solar.dayOfMonth, false, style.accent, onDismiss = { picking = false }) { y, m, d, _ ->
                solar = LocalDate.of(y, m, d); picking = false
            }
        }
    }
}

/** 保存, or 更新 and 取消 while editing. */
@Composable
internal fun FormButtons(editing: Boolean, accent: Color, onSave: () -> Unit, onCancel: () -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Button(onClick = onSave, colors = ButtonDefaults.buttonColors(containerColor = accent)) { Text(if (editing) "更新" else "保存") }
        // 取消 appears only while editing; a new entry has no cancel button.
        if (editing) OutlinedButton(onClick = onCancel) { Text("取消", color = AppColors.GrayText) }
    }
}

/**
 * Year, month and day wheels in a bottom sheet. For a lunar date the day wheel stops at the
 * month's last day and a 闰月 box appears when the year's leap month is the chosen one.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DateWheelSheet(
    lunar: Boolean, year: Int, month: Int, day: Int, leap: Boolean, accent: Color,
    onDismiss: () -> Unit, onConfirm: (Int, Int, Int, Boolean) -> Unit
) {
    // Remembered without keys, so the wheels start from the arguments once per appearance of the
    // sheet. Later changes to the arguments are ignored while it is shown.
    var y by remember { mutableStateOf(year) }
    var m by remember { mutableStateOf(month) }
    var d by remember { mutableStateOf(day) }
    var isLeap by remember { mutableStateOf(leap) }
    // The leap box applies only to a lunar sheet whose year's leap month equals the chosen month.
    val leapOk = lunar && LunarUtils.leapMonth(y) == m
    // A lunar month's length is found by probing day 30: a non-null conversion means 30 days,
    // otherwise 29. A solar month uses YearMonth; February 2024 gives 29 and February 2023 gives
    // 28.
    val days = if (lunar) (if (LunarUtils.lunarToSolar(y, m, 30, isLeap && leapOk) != null) 30 else 29)
    else YearMonth.of(y, m).lengthOfMonth()
    // Moving from day 31 to a shorter month pulls the day down, for example to 28. Writing the
    // state here triggers one more composition with the valid day.
    if (d > days) d = days
    // One player serves all three wheels. The effect's result, built by TickPlayerDisposer, runs
    // when the sheet leaves composition.
    val tick = remember { AttachmentHelper.TickPlayer() }
    DisposableEffect(tick) { TickPlayerDisposer(tick) }

    ModalBottomSheet(onDismissRequest = onDismiss, dragHandle = ListScreenSlots.SheetDragHandle) {
        Column(Modifier.padding(horizontal = 16.dp).padding(bottom = 24.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onDismiss, content = ListScreenSlots.SheetCancelLabel)
                Text(if (lunar) "选择农历日期" else "选择日期", Modifier.weight(1f), color = AppColors.TextMain, fontSize = 15.sp)
                // A checked leap box counts only while leapOk holds, so a tick left over from
                // another month is dropped.
                TextButton(onClick = { onConfirm(y, m, d, isLeap && leapOk) }) { DateWheelConfirmText(accent).run { Content() } }
            }
            Row(Modifier.fillMaxWidth()) {
                Wheel((1900..2100).toList(), y, "年", accent, tick, Modifier.weight(1.3f)) { y = it }
                Wheel((1..12).toList(), m, "月", accent, tick, Modifier.weight(1f)) { m = it }
                // The day list changes length with days, which also rebuilds that wheel's centre
                // tracking.
                Wheel((1..days).toList(), d, "日", accent, tick, Modifier.weight(1f)) { d = it }
            }
            if (leapOk) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = isLeap, onCheckedChange = { isLeap = it })
                    Text("闰${m}月", color = AppColors.TextMain)
                }
            }
        }
    }
}

/**
 * Row height in dp, kept as a float so it can be halved and multiplied.
 */
private const val WHEEL_ROW = 36f

/** Five rows tall with the chosen value in the middle; settling on a row selects it. */
@Composable
private fun Wheel(
    values: List<Int>, selected: Int, unit: String, accent: Color, tick: AttachmentHelper.TickPlayer,
    modifier: Modifier, onSelect: (Int) -> Unit
) {
    // Two spacer rows come first, so first visible index i puts value i in the middle of the five
    // rows. A value missing from the list, such as year 0 against 1900..2100, gives indexOf -1,
    // which is coerced to 0 and starts on the first value.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = values.indexOf(selected).coerceAtLeast(0))
    val scope = rememberCoroutineScope()
    // Half a row in pixels; 18dp at density 2 is 36px.
    val half = with(LocalDensity.current) { (WHEEL_ROW / 2).dp.toPx() }
    // Rounds to the nearest row. First visible index 3 with a 40px offset (more than 36px) gives
    // centre 4, and the result is capped at the last value.
    val centerIndex = remember(values) {
        derivedStateOf {
            (listState.firstVisibleItemIndex + if (listState.firstVisibleItemScrollOffset > half) 1 else 0).coerceAtMost(values.lastIndex)
        }
    }
    // Runs each time the centre row changes. It ticks and reports only when the centred value
    // differs from the current one, so the first composition on the chosen value stays silent.
    LaunchedEffect(centerIndex.value) {
        val v = values[centerIndex.value]
        if (v != selected) { tick.tick(); onSelect(v) }
    }
    val row = ItemsIndexedContent(values, WHEEL_ROW, centerIndex, onSelect, scope, listState, values, unit, accent)
    // Five rows tall, and the snap fling makes scrolling settle on a row boundary.
    LazyColumn(modifier.height((WHEEL_ROW * 5).dp), state = listState, flingBehavior = rememberSnapFlingBehavior(listState)) {
        // Two blank rows before and after let the first and last values reach the middle row.
        items(2) { WheelSpacer(WHEEL_ROW)(this, it) }
        // Rows are keyed by their value, so they keep their identity when the day list grows or
        // shrinks.
        items(values.size, key = ItemsIndexedKey({ _, v -> v }, values), contentType = ItemsIndexedContentType(values)) { row(this, it) }
        items(2) { WheelSpacerAlt(WHEEL_ROW)(this, it) }
    }
}
