/*
 * Builds the home info card body from the selected date and three lists. It shows anniversaries
 * due within a week, then that day's memos and notes, each as a MineEntry with dividers between
 * them. Reading the State values here makes changes to the date or the lists trigger
 * recomposition.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.dingdang.MainViewModel
import com.example.dingdang.data.Anniversary
import com.example.dingdang.data.Memo
import com.example.dingdang.data.Note
import java.time.LocalDate
import java.time.temporal.ChronoUnit

// Body of the home screen's info card: anniversaries within the next week, then the memos and notes of the selected day.
internal class HomeScreenInfoCardContent(
    private val onOpenList: (String) -> Unit,
    private val attCount: Map<Pair<String, Long>, Int>,
    private val selectedDate: State<LocalDate>,
    private val anniversaries: State<List<Anniversary>>,
    private val vm: MainViewModel,
    private val memos: State<List<Memo>>,
    private val notes: State<List<Note>>,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // Zero-padded day key, four digits for the year and two each for month and day, passed to
        // buildMineLines.
        val selKey = String.format(
            "%04d-%02d-%02d",
            selectedDate.value.year,
            selectedDate.value.monthValue,
            selectedDate.value.dayOfMonth
        )
        val annRows = anniversaries.value.mapNotNull { a ->
            val nx = vm.repo.nextOccurrence(a, selectedDate.value)
            // A null next occurrence becomes 999 days, which lies outside the window, so that
            // anniversary is dropped.
            val leftDays = if (nx != null) ChronoUnit.DAYS.between(selectedDate.value, nx) else 999L
            // Keeps days 0 through 7 inclusive, so an occurrence 7 days away is shown and one 8
            // days away is not.
            if (0 <= leftDays && leftDays < 8) a to vm.repo.countdownText(a, selectedDate.value) else null
        }
        // Orders rows by their countdown text, compared as strings.
        val annSorted = annRows.sortedBy { it.second }
        val annCount = annSorted.size
        // The count covers every matching anniversary, but only the first four appear as title and
        // countdown lines.
        val annLines = annSorted.take(4).map { it.first.title to it.second }
        // Remembered per onOpenList, so the click lambda keeps its identity until that callback
        // changes.
        val onOpenAnniversaries = remember(onOpenList) { { onOpenList("anniversary") } }
        MineEntry(
            "🎂", Color(0xFFFFF3E0), "◆", AppColors.AnnAccent, AppColors.AnnSoft,
            "纪念日", annCount, annLines, "一周内暂无纪念日", onOpenAnniversaries
        )
        HorizontalDivider(thickness = 0.6.dp, color = AppColors.LineGreen)
        // The first element of the pair is the count and the second is the preview lines.
        val memoPreview = buildMineLines(memos.value, selKey, "memo", attCount)
        val onOpenMemos = remember(onOpenList) { { onOpenList("memo") } }
        MineEntry(
            "📌", Color(0xFFFFEBE7), "★", AppColors.MemoAccent, AppColors.MemoSoft,
            "备忘", memoPreview.first, memoPreview.second, "当日暂无备忘", onOpenMemos
        )
        HorizontalDivider(thickness = 0.6.dp, color = AppColors.LineGreen)
        val notePreview = buildMineLines(notes.value, selKey, "note", attCount)
        val onOpenNotes = remember(onOpenList) { { onOpenList("note") } }
        MineEntry(
            "📝", Color(0xFFE8F1FD), "●", AppColors.NoteAccent, AppColors.NoteSoft,
            "记事", notePreview.first, notePreview.second, "当日暂无记事", onOpenNotes
        )
    }
}
