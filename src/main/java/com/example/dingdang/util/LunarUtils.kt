/*
 * Solar and lunar dates, festivals, solar terms, national and international days. Conversions,
 * terms and the traditional and solar festivals come from the cn.6tail lunar library; national and
 * international days are fixed solar dates listed here. A year's lists are built once and cached.
 * Years outside 1900..2100 answer null or an empty list.
 */
package com.example.dingdang.util

import com.nlf.calendar.Lunar
import com.nlf.calendar.LunarYear
import com.nlf.calendar.Solar
import com.nlf.calendar.util.LunarUtil
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.concurrent.ConcurrentHashMap

object LunarUtils {
    /** date is ISO yyyy-MM-dd. */
    data class FestivalItem(val name: String, val date: String)

    /** Empty strings where the day has none. */
    data class LunarInfo(
        val yearCn: String,
        val monthCn: String,
        val dayCn: String,
        val zodiac: String,
        val short: String,
        val solarFestival: String,
        val lunarFestival: String,
        val term: String,
        val chinaThemeDay: String,
        val internationalFestival: String
    )

    private val YEARS = 1900..2100

    // The library calls New Year's Day 元旦节; the code compares 元旦.
    private val RENAME = mapOf("元旦节" to "元旦")

    /** 国家级纪念日 / 主题日（MM-dd）。 */
    private val NATIONAL_DAYS = listOf(
        "01-10" to "中国人民警察节", "03-05" to "学雷锋纪念日", "03-15" to "消费者权益日",
        "04-15" to "全民国家安全教育日", "04-24" to "中国航天日", "05-12" to "全国防灾减灾日",
        "05-19" to "中国旅游日", "07-11" to "中国航海日", "08-08" to "全民健身日",
        "08-19" to "中国医师节", "09-03" to "抗战胜利纪念日", "09-30" to "烈士纪念日",
        "11-09" to "全国消防日", "12-04" to "国家宪法日", "12-13" to "国家公祭日"
    )

    /** 国际 / 联合国纪念日（MM-dd）。 */
    private val INTERNATIONAL_DAYS = listOf(
        "01-27" to "国际大屠杀纪念日", "02-02" to "世界湿地日", "02-21" to "国际母语日",
        "03-21" to "世界森林日", "03-22" to "世界水日", "03-23" to "世界气象日",
        "04-07" to "世界卫生日", "04-22" to "世界地球日", "04-23" to "世界读书日",
        "04-26" to "世界知识产权日", "05-08" to "世界红十字日", "05-15" to "国际家庭日",
        "05-31" to "世界无烟日", "06-05" to "世界环境日", "06-08" to "世界海洋日",
        "06-20" to "世界难民日", "06-26" to "国际禁毒日", "07-11" to "世界人口日",
        "08-12" to "国际青年日", "09-08" to "国际扫盲日", "09-21" to "国际和平日",
        "09-27" to "世界旅游日", "10-01" to "国际老年人日", "10-16" to "世界粮食日",
        "10-24" to "联合国日", "12-01" to "世界艾滋病日", "12-03" to "国际残疾人日",
        "12-10" to "人权日"
    )

    private class YearData(
        val solar: List<FestivalItem>,
        val lunar: List<FestivalItem>,
        val terms: List<FestivalItem>
    )

    private val cache = ConcurrentHashMap<Int, YearData>()

    /** Solar festivals are the library's "节" names; its "日" names are theme days. */
    private fun solarFestival(s: Solar): String =
        s.festivals.map { RENAME[it] ?: it }.firstOrNull { !it.endsWith("日") } ?: ""

    private fun yearData(year: Int): YearData = cache.getOrPut(year) {
        val solar = mutableListOf<FestivalItem>()
        val lunar = mutableListOf<FestivalItem>()
        val terms = mutableListOf<FestivalItem>()
        var d = LocalDate.of(year, 1, 1)
        while (d.year == year) {
            val s = Solar.fromYmd(d.year, d.monthValue, d.dayOfMonth)
            val l = s.lunar
            val iso = d.toString()
            solarFestival(s).takeIf { it.isNotEmpty() }?.let { solar += FestivalItem(it, iso) }
            l.festivals.firstOrNull()?.let { lunar += FestivalItem(it, iso) }
            l.jieQi.takeIf { it.isNotEmpty() }?.let { terms += FestivalItem(it, iso) }
            d = d.plusDays(1)
        }
        YearData(solar, lunar, terms)
    }

    private fun fixedDays(year: Int, list: List<Pair<String, String>>): List<FestivalItem> =
        if (year !in YEARS) emptyList() else list.map { (md, name) -> FestivalItem(name, "$year-$md") }

    private fun fixedName(list: List<Pair<String, String>>, month: Int, day: Int): String =
        "%02d-%02d".format(month, day).let { key -> list.firstOrNull { it.first == key }?.second ?: "" }

    fun yearSolarFestivals(year: Int): List<FestivalItem> = if (year in YEARS) yearData(year).solar else emptyList()
    fun yearLunarFestivals(year: Int): List<FestivalItem> = if (year in YEARS) yearData(year).lunar else emptyList()
    fun yearTerms(year: Int): List<FestivalItem> = if (year in YEARS) yearData(year).terms else emptyList()
    fun yearNationalDays(year: Int): List<FestivalItem> = fixedDays(year, NATIONAL_DAYS)
    fun yearInternationalDays(year: Int): List<FestivalItem> = fixedDays(year, INTERNATIONAL_DAYS)

    /** The nearest item on or after date and its distance in days; null when the list has none. */
    fun daysToNext(list: List<FestivalItem>, date: LocalDate): Pair<FestivalItem?, Int>? =
        list.map { it to ChronoUnit.DAYS.between(date, LocalDate.parse(it.date)).toInt() }
            .filter { it.second >= 0 }
            .minByOrNull { it.second }

    fun monthName(month: Int, leap: Boolean): String = (if (leap) "闰" else "") + LunarUtil.MONTH[month] + "月"
    fun dayName(day: Int): String = LunarUtil.DAY[day]

    /** A lunar date as numbers, for the anniversary form. */
    data class LunarDate(val year: Int, val month: Int, val day: Int, val leap: Boolean)

    fun toLunarDate(date: LocalDate): LunarDate? {
        if (date.year !in YEARS) return null
        val l = Solar.fromYmd(date.year, date.monthValue, date.dayOfMonth).lunar
        return LunarDate(l.year, kotlin.math.abs(l.month), l.day, l.month < 0)
    }

    /** The year's leap month, 0 when it has none. */
    fun leapMonth(year: Int): Int = if (year in YEARS) LunarYear.fromYear(year).leapMonth else 0

    fun solarToLunar(year: Int, month: Int, day: Int): LunarInfo? {
        if (year !in YEARS) return null
        val s = try { Solar.fromYmd(year, month, day) } catch (e: IllegalArgumentException) { return null }
        val l = s.lunar
        val monthCn = monthName(kotlin.math.abs(l.month), l.month < 0)
        val lunarFestival = l.festivals.firstOrNull() ?: ""
        val solarFestival = solarFestival(s)
        val term = l.jieQi
        val label = lunarFestival.ifEmpty { solarFestival }.ifEmpty { term }
            .ifEmpty { if (l.day == 1) monthCn else l.dayInChinese }
        return LunarInfo(
            yearCn = l.yearInGanZhi,
            monthCn = monthCn,
            dayCn = l.dayInChinese,
            zodiac = l.yearShengXiao,
            short = if (label.length > 3) label.take(2) + "…" else label,
            solarFestival = solarFestival,
            lunarFestival = lunarFestival,
            term = term,
            chinaThemeDay = fixedName(NATIONAL_DAYS, month, day),
            internationalFestival = fixedName(INTERNATIONAL_DAYS, month, day)
        )
    }

    /** Null where the lunar date does not exist (no such leap month, or day 30 of a short month). */
    fun lunarToSolar(year: Int, month: Int, day: Int, leap: Boolean): LocalDate? {
        if (year !in YEARS) return null
        return try {
            val s = Lunar.fromYmd(year, if (leap) -month else month, day).solar
            LocalDate.of(s.year, s.month, s.day)
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
