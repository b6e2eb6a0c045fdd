/*
 * The anniversary list: entries ordered by their next date, a band for each year and a card for
 * each day, every row with its kind badge, its own date and its countdown.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.dingdang.MainViewModel
import com.example.dingdang.data.Anniversary
import com.example.dingdang.data.Repository
import com.example.dingdang.util.LunarUtils
import java.time.LocalDate

/** The anniversary's own date: 公历 1987年7月7日, or 农历 1990年闰六月十五. */
fun anniversaryOrigin(a: Anniversary): String =
    if (a.calendar == "lunar") {
        "农历" + (if (a.dateYear > 0) "${a.dateYear}年" else "") + LunarUtils.monthName(a.lunarMonth, a.lunarLeap) + LunarUtils.dayName(a.lunarDay)
    } else AppColors.cnDate(a.date)

/** A year marker before the first day of each year, then one marker per day with its rows. */
internal fun annMarkers(list: List<Anniversary>, repo: Repository, today: LocalDate = LocalDate.now()): List<AnnMarker> {
    val rows = list.map { a ->
        AnnRow(
            ann = a,
            next = repo.nextOccurrence(a, today) ?: today,
            badge = (if (a.calendar == "lunar") "农历" else "公历") + (if (a.repeatType == "once") " · 仅一次" else " · 每年"),
            origin = anniversaryOrigin(a),
            countdown = repo.countdownText(a, today)
        )
    }.sortedBy { it.next }
    val markers = mutableListOf<AnnMarker>()
    rows.groupBy { it.next }.forEach { (day, dayRows) ->
        if (markers.lastOrNull { it.year != null }?.year != day.year) markers += AnnMarker(year = day.year)
        markers += AnnMarker(date = AppColors.cnDate(day.toString()), rows = dayRows)
    }
    return markers
}

@Composable
fun AnniversaryList(
    vm: MainViewModel,
    list: List<Anniversary>,
    onEdit: (Anniversary) -> Unit,
    onAnniversaryAction: (Anniversary) -> Unit
) {
    val markers = remember(list) { annMarkers(list, vm.repo) }
    val content = AnniversaryListItemContent(markers, AppColors.style("anniversary"), onEdit, onAnniversaryAction)
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(start = 14.dp, end = 14.dp, bottom = 88.dp)) {
        items(markers.size) { i -> content.invoke(this, i) }
    }
}
