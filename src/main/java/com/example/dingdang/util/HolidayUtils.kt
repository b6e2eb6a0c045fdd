/*
 * Decides whether a date is a statutory rest day. Built-in yearly arrangements hold "MM-DD" dates
 * and ranges. getSet expands one year's ranges into a set of day keys and a set of make-up working
 * days, then caches that pair. isLegalRestDay checks a date's key against those sets first, then
 * weekends, then the festival names in the lunar info passed in.
 */
package com.example.dingdang.util

import java.time.DayOfWeek
import java.time.LocalDate

/**
 * 法定节假日（含调休）判断，内置 2025-2027 年安排。
 * holidays：放假日期；
 * makeup：周六/日上班的调休日。
 */
object HolidayUtils {

    /**
     * Each entry is "MM-DD" or "MM-DD~MM-DD". Both ends of a range are built in the year the
     * arrangement is keyed by.
     */
    data class Arrangement(val holidays: List<String>, val makeup: List<String>)

    // MM-DD 字符串，用 ~ 连接区间
    private val ARRANGEMENTS: Map<Int, Arrangement> = mapOf(
        2025 to Arrangement(
            holidays = listOf(
                "01-01",
                "01-28~02-04",
                "04-04~04-06",
                "05-01~05-05",
                "05-31~06-02",
                "10-01~10-08"
            ),
            makeup = listOf("01-26", "02-08", "04-27", "09-28", "10-11")
        ),
        2026 to Arrangement(
            holidays = listOf(
                "01-01~01-03",
                "02-15~02-23",
                "04-04~04-06",
                "05-01~05-05",
                "06-19~06-21",
                "09-25~09-27",
                "10-01~10-07"
            ),
            makeup = listOf("01-04", "02-14", "02-28", "05-09", "09-20", "10-10")
        ),
        2027 to Arrangement(
            holidays = listOf(
                "01-01~01-03",
                "02-05~02-13",
                "04-03~04-05",
                "05-01~05-05",
                "06-09",
                "09-15",
                "10-01~10-07"
            ),
            makeup = listOf("01-31", "02-14", "05-08", "09-26", "10-09")
        )
    )

    // 未收录年份时按节日名称兜底判断
    private val LEGAL_SOLAR = setOf("元旦", "劳动节", "国庆节")
    /**
     * The festival sets are read only when a date is in neither of its year's sets and is not a
     * weekend. So for a year with no arrangement, they are the only holiday check besides
     * weekends.
     */
    private val LEGAL_LUNAR = setOf("春节", "除夕", "端午节", "中秋节")

    /**
     * Zero-padded so keys match the table format: month 3, day 7 gives "03-07".
     */
    private fun key(date: LocalDate): String = "%02d-%02d".format(date.monthValue, date.dayOfMonth)

    /**
     * Holds, per year, the expanded holiday keys and the make-up keys. A year with no arrangement
     * is cached as two empty sets.
     */
    private val cache = mutableMapOf<Int, Pair<Set<String>, Set<String>>>()

    private fun getSet(year: Int): Pair<Set<String>, Set<String>> {
        val cached = cache[year]
        if (cached != null) return cached
        val holidays = mutableSetOf<String>()
        val makeup = mutableSetOf<String>()
        val arr = ARRANGEMENTS[year]
        if (arr != null) {
            arr.holidays.forEach { item ->
                val parts = item.split("~")
                // A single day such as "06-09" has no second part, so it serves as both its own
                // start and end.
                val (s, e) = parts[0] to (parts.getOrElse(1) { parts[0] })
                val from = s.split("-").map { it.toInt() }
                val to = e.split("-").map { it.toInt() }
                var cur = LocalDate.of(year, from[0], from[1])
                val end = LocalDate.of(year, to[0], to[1])
                // The walk is inclusive: "01-28~02-04" in 2025 adds the eight keys 01-28 through
                // 02-04.
                while (!cur.isAfter(end)) {
                    holidays.add(key(cur))
                    cur = cur.plusDays(1)
                }
            }
            // Make-up days are single dates and are stored as written, with no expansion.
            makeup.addAll(arr.makeup)
        }
        val result = holidays to makeup
        cache[year] = result
        return result
    }

    /**
     * 该日期是否算"法定休息日"：
     *  - 调休上班日 → false
     *  - 放假日期 → true
     *  - 周六/日 → true
     *  - 法定节气/节日（元旦、春节、清明、劳动节、国庆、端午、中秋、除夕）→ true
     */
    fun isLegalRestDay(date: LocalDate, lunar: LunarUtils.LunarInfo?): Boolean {
        val (holidays, makeup) = getSet(date.year)
        val k = key(date)
        // Checked first so that a make-up Saturday or Sunday counts as a working day before the
        // weekend rule can return true.
        if (k in makeup) return false
        if (k in holidays) return true
        if (date.dayOfWeek == DayOfWeek.SATURDAY || date.dayOfWeek == DayOfWeek.SUNDAY) return true
        // Without lunar info, a weekday that is not a listed holiday is a working day.
        if (lunar == null) return false
        if (lunar.solarFestival in LEGAL_SOLAR) return true
        if (lunar.lunarFestival in LEGAL_LUNAR) return true
        // Qingming is matched as a solar term, not as a festival name.
        if (lunar.term == "清明") return true
        return false
    }
}
