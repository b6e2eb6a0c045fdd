/*
 * Builds and draws a Monday-first, six-week month grid with lunar labels, rest-day colouring and
 * small markers. buildCalendarCells turns a month and the anniversary, memo and note lists into
 * exactly 42 DayCell values. CalendarGrid lays those cells out row by row under a weekday header,
 * and DayCellView styles each cell against the selected date and today. Selection and today are
 * used only when drawing, so changing them needs no rebuild of the cells.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.dingdang.data.Anniversary
import com.example.dingdang.data.Memo
import com.example.dingdang.data.Note
import com.example.dingdang.data.Repository
import com.example.dingdang.util.HolidayUtils
import com.example.dingdang.util.LunarUtils
import java.time.LocalDate

fun buildCalendarCells(
    month: LocalDate,
    anniversaries: List<Anniversary>,
    memos: List<Memo>,
    notes: List<Note>,
    repo: Repository
): List<DayCell> {
    val firstDay = month.withDayOfMonth(1)
    // dayOfWeek.value runs from 1 for Monday to 7 for Sunday, so this counts the days back to the
    // grid's first Monday. For example, a Wednesday 1st gives 2 and the grid opens on the Monday
    // two days earlier, while a Monday 1st gives 0.
    val startOffset = firstDay.dayOfWeek.value - 1
    val calendarStart = firstDay.minusDays(startOffset.toLong())
    // Sets give each of the 42 cells a constant-time lookup, and several memos on one day collapse
    // into one marker. Matching is by string, so stored dates must use the same zero-padded
    // year-month-day form built for dateString below.
    val memoDates = memos.map { it.date }.toSet()
    val noteDates = notes.map { it.date }.toSet()

    // 42 is six rows of seven, which always fits a month: at most 6 leading days plus 31 days is
    // 37 cells.
    return (0 until 42).map { offset ->
        val date = calendarStart.plusDays(offset.toLong())
        // solarToLunar may return null, and every use below falls back to an empty label and the
        // "normal" class.
        val lunar = LunarUtils.solarToLunar(date.year, date.monthValue, date.dayOfMonth)
        val dateString = "%04d-%02d-%02d".format(date.year, date.monthValue, date.dayOfMonth)
        // A festival outranks a solar term in lunarClass when both fall on the same day.
        val isFestival = (lunar?.lunarFestival?.isNotBlank() == true) || (lunar?.solarFestival?.isNotBlank() == true)
        val isTerm = lunar?.term?.isNotBlank() == true
        val lunarClass = when {
            isFestival -> "festival"
            isTerm -> "term"
            else -> "normal"
        }
        // isCurrentMonth checks the year as well as the month, so the leading and trailing days
        // from neighbouring months are marked as outside the month.
        DayCell(
            date = date,
            day = date.dayOfMonth,
            lunarText = lunar?.short ?: "",
            lunarClass = lunarClass,
            isRest = HolidayUtils.isLegalRestDay(date, lunar),
            isCurrentMonth = date.month == month.month && date.year == month.year,
            hasAnniversary = anniversaries.any { repo.nextOccurrence(it, date) == date },
            hasMemo = dateString in memoDates,
            hasNote = dateString in noteDates
        )
    }
}

@Composable
fun CalendarGrid(
    cells: List<DayCell>,
    selectedDate: LocalDate,
    today: LocalDate,
    onDateClick: (LocalDate) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 0.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The labels run Monday to Sunday to match the Monday-first offset in
            // buildCalendarCells.
            listOf("一", "二", "三", "四", "五", "六", "日").forEach { label ->
                Text(
                    text = label,
                    modifier = Modifier.weight(1f),
                    color = AppColors.GrayText,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center
                )
            }
        }

        Spacer(modifier = Modifier.height(4.dp))

        repeat(6) { week ->
            Row(
                modifier = Modifier.fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 0.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Cells are read in row-major order at week * 7 + index. If the list is shorter
                // than 42, a weighted Spacer fills the gap so the column widths stay even.
                repeat(7) { index ->
                    val cell = cells.getOrNull(week * 7 + index)
                    if (cell != null) {
                        DayCellView(cell = cell, date = selectedDate, today = today, onDateClick = onDateClick, modifier = Modifier.weight(1f))
                    } else {
                        Spacer(modifier = Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

@Composable
private fun DayCellView(
    cell: DayCell,
    date: LocalDate,
    today: LocalDate,
    onDateClick: (LocalDate) -> Unit,
    modifier: Modifier
) {
    val isSelected = cell.date == date
    val isToday = cell.date == today
    val inCurrentMonth = cell.isCurrentMonth

    // Selection beats out-of-month grey, which beats rest-day red, so a selected rest day shows
    // white on the green circle.
    val dayColor = when {
        isSelected -> Color.White
        !inCurrentMonth -> Color(0xFFCCCCCC)
        cell.isRest -> AppColors.RestRed
        else -> AppColors.TextMain
    }

    // The lunar colour ignores selection. For out-of-month days, light grey overrides festival and
    // term colours.
    val lunarColor = when {
        !inCurrentMonth -> Color(0xFFE2E2E2)
        cell.lunarClass == "festival" -> AppColors.FestivalRed
        cell.lunarClass == "term" -> AppColors.TermGreen
        else -> AppColors.LunarGray
    }

    Column(
        modifier = modifier.height(62.dp)
            .clickable { onDateClick(cell.date) },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .size(29.dp)
                .clip(CircleShape)
                .background(
                    when {
                        isSelected -> AppColors.ThemeGreen
                        else -> Color.Transparent
                    }
                ),
            contentAlignment = Alignment.Center
        ) {
            // Today is set apart only by bold weight. It gets no circle unless it is also the
            // selected date.
            Text(
                text = cell.day.toString(),
                color = dayColor,
                fontSize = 19.sp,
                fontWeight = if (isSelected || isToday) FontWeight.Bold else FontWeight.Normal
            )
        }

        Text(
            text = cell.lunarText,
            color = lunarColor,
            fontSize = 12.sp,
            lineHeight = 13.sp,
            maxLines = 1
        )

        // The fixed 12dp height keeps every cell the same height whether or not it has markers.
        Row(
            modifier = Modifier.height(12.dp)
                .padding(top = 1.dp),
            horizontalArrangement = Arrangement.spacedBy(3.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Markers on days from neighbouring months are faded to 30% alpha rather than hidden.
            val dotAlpha = if (inCurrentMonth) 1f else 0.3f

            if (cell.hasAnniversary) {
                // A 5dp square rotated 45 degrees is drawn as a diamond.
                Box(
                    modifier = Modifier.size(5.dp).rotate(45f)
                        .background(AppColors.AnnYellow.copy(alpha = dotAlpha))
                )
            }
            if (cell.hasMemo) {
                Icon(
                    imageVector = Icons.Default.Star,
                    contentDescription = "备忘",
                    modifier = Modifier.size(8.dp),
                    tint = AppColors.MemoRed.copy(alpha = dotAlpha)
                )
            }
            if (cell.hasNote) {
                Box(
                    modifier = Modifier.size(6.dp)
                        .clip(CircleShape)
                        .background(AppColors.NoteBlue.copy(alpha = dotAlpha))
                )
            }
        }
    }
}
