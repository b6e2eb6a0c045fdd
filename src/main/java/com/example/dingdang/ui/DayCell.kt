/*
 * One calendar grid cell: date, lunar label, rest flag, current-month flag and anniversary, memo
 * and note markers.
 */
package com.example.dingdang.ui

import java.time.LocalDate

data class DayCell(
    val date: LocalDate,
    val day: Int,
    val lunarText: String,
    val lunarClass: String,
    val isRest: Boolean,
    val isCurrentMonth: Boolean,
    val hasAnniversary: Boolean,
    val hasMemo: Boolean,
    val hasNote: Boolean
)
