/*
 * Renders a short list of historical events for the month and day of the selected date, looking
 * them up in ChinaTodayData.events by an "MM-dd" key. When nothing matches, a single gray notice
 * is shown instead. Otherwise each event becomes a row with a bold year column, a thin vertical
 * bar, and the event text above a small category label, with dividers between rows.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.dingdang.data.ChinaTodayData
import java.time.LocalDate

@Composable
fun HistorySection(selectedDate: LocalDate) {
    // Both parts are zero-padded, so March 5 gives "03-05"; a key in any other shape finds no
    // entry and falls through to the empty notice.
    val monthDay = String.format("%02d-%02d", selectedDate.monthValue, selectedDate.dayOfMonth)
    val events = ChinaTodayData.events[monthDay] ?: emptyList()

    if (events.isEmpty()) {
        Text(
            "今日暂无中国历史事件",
            color = AppColors.GrayText,
            fontSize = 13.sp,
            modifier = Modifier.padding(vertical = 8.dp)
        )
        // Stops here so no rows or dividers follow the notice.
        return
    }

    // Caps the list at 12 rows; shorter lists pass through whole.
    val showEvents = events.take(12)
    // Negative years are shown with a prefix and their absolute value, so -221 renders as the
    // prefix followed by 221; any type other than birth or death gets the generic label.
    showEvents.forEachIndexed { index, event ->
        val yearText = if (event.year < 0) "公元前${-event.year}" else "${event.year}"
        val tag = when (event.type) { "birth" -> "出生"; "death" -> "逝世"; else -> "事件" }
        Row(
            modifier = Modifier.padding(vertical = 5.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                yearText,
                color = AppColors.ThemeGreen,
                fontWeight = FontWeight.Bold,
                fontSize = 13.sp,
                modifier = Modifier.width(56.dp)
            )
            Box(modifier = Modifier.width(2.dp).height(19.dp).background(AppColors.CardBorder))
            Spacer(modifier = Modifier.width(8.dp))
            // weight(1f) gives the text the width left after the fixed 56dp year column, bar and
            // spacer, so long text wraps instead of pushing the row wider.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    event.text,
                    color = Color(0xFF4A4A4A),
                    fontSize = 14.sp,
                    lineHeight = 20.sp
                )
                Text(
                    tag,
                    color = AppColors.GrayText,
                    fontSize = 11.sp,
                    modifier = Modifier.padding(top = 1.dp)
                )
            }
        }
        // Dividers go only between rows, so 12 rows get 11.
        if (index < showEvents.size - 1) {
            HorizontalDivider(color = AppColors.LineGreen, thickness = 0.6.dp)
        }
    }
}
