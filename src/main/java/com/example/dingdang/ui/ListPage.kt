/*
 * The list page: a top bar with the back arrow and the kind's name, a horizontal pager that loops
 * anniversary -> memo -> note -> anniversary, one ListScreenPage per page, and a floating button
 * that shows or hides the page's form. Also the pieces the three lists share: the year band, the
 * day card, the delete confirmation and the short date.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.dingdang.MainViewModel
import java.time.LocalDate

/** The pager's kinds in their order. */
val TAB_KEYS = listOf("anniversary", "memo", "note")

// Pages enough to swipe either way for good; the pager starts in the middle.
private const val LOOP_PAGES = 30_000

@Composable
fun ListScreen(vm: MainViewModel, tab: String, onBack: () -> Unit) {
    val start = LOOP_PAGES / 2 + TAB_KEYS.indexOf(tab).coerceAtLeast(0)
    val pagerState = rememberPagerState(initialPage = start) { LOOP_PAGES }
    val anniversaries = vm.anniversaries.collectAsState()
    val memos = vm.memos.collectAsState()
    val notes = vm.notes.collectAsState()
    val attachments = vm.attachments.collectAsState()
    val editingByTab = remember { mutableStateMapOf<String, Long?>() }
    val showForm = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val page = ListScreenPage(vm, editingByTab, showForm, anniversaries, memos, notes, scope, attachments)
    val style = AppColors.style(TAB_KEYS[pagerState.currentPage % TAB_KEYS.size])

    LaunchedEffect(Unit) { showFormOnLaunch(showForm) }
    DisposableEffect(Unit) { AudioPlayerDisposer(vm.player) }

    Box(Modifier.fillMaxSize().background(AppColors.PageBg)) {
        Column(Modifier.fillMaxSize()) {
            Row(
                Modifier.fillMaxWidth().background(style.header).padding(horizontal = 4.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onBack, content = ListScreenSlots.BackArrow)
                Text("${style.icon} ${style.name}", color = AppColors.TextMain, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { p -> page.invoke(this, p) }
        }
        ExtendedFloatingActionButton(
            onClick = { showForm.value = !showForm.value },
            modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp),
            containerColor = style.accent,
            contentColor = Color.White
        ) {
            Text(if (showForm.value) "收起" else "＋新增${style.name}", fontWeight = FontWeight.Bold)
        }
    }
}

/** A year's band; adjacent years alternate between the header tint and a lighter one. */
@Composable
fun YearBand(year: String, header: Color, accent: Color) {
    val bg = if ((year.toIntOrNull() ?: 0) % 2 == 0) header else header.copy(alpha = 0.45f)
    Text(
        "$year 年",
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp).background(bg, RoundedCornerShape(8.dp))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        color = accent,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold
    )
}

/** One day's card: a date heading, then the day's rows. */
@Composable
fun DayGroupShell(dateText: String, style: CategoryStyle, content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = style.soft),
        border = androidx.compose.foundation.BorderStroke(1.dp, style.header)
    ) {
        Column(Modifier.padding(12.dp)) {
            Text(dateText, color = style.accent, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            content()
        }
    }
}

@Composable
fun ConfirmDeleteDialog(title: String, message: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onConfirm) { Text("删除", color = AppColors.FestivalRed) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消", color = AppColors.GrayText) } },
        title = { Text(title) },
        text = { Text(message) }
    )
}

/** 2026-03-05 -> 3月5日; text in another shape comes back as it is. */
fun shortDate(iso: String): String =
    try { LocalDate.parse(iso).let { "${it.monthValue}月${it.dayOfMonth}日" } } catch (e: Exception) { iso }
