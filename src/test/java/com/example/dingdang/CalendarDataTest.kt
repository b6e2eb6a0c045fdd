/*
 * Checks the calendar utilities without the UI. It covers solar and lunar date conversion, the
 * yearly festival, term and theme-day lists, the short grid label, legal rest days, and the today
 * card's lines from MainViewModel.todayInfo. The @Before hook resets the database before every
 * test.
 */
package com.example.dingdang

import android.app.Application
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.dingdang.util.FestivalInfo
import com.example.dingdang.util.HolidayUtils
import com.example.dingdang.util.LunarUtils
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/** Lunar conversion, festivals, terms, rest days and the today card's lines. */
@RunWith(AndroidJUnit4::class)
class CalendarDataTest {
    @Before
    fun reset() = TestSupport.resetDatabase()

    private fun date(iso: String) = LocalDate.parse(iso)

    @Test
    fun solarAndLunarDatesConvertBothWays() {
        // solarToLunar returns null outside its range, as the 1899 check shows, so the non-null
        // assertion also states that 2026-02-17 lies inside it.
        val info = LunarUtils.solarToLunar(2026, 2, 17)!!
        assertEquals("正月初一 丙午 马", "${info.monthCn}${info.dayCn} ${info.yearCn} ${info.zodiac}")
        assertEquals("春节", info.lunarFestival)
        assertEquals(date("2026-02-17"), LunarUtils.lunarToSolar(2026, 1, 1, false))
        // 2025 has a leap sixth month; its first day is 2025-07-25, and 2026 has none.
        assertEquals(6, LunarUtils.leapMonth(2025))
        assertEquals("闰六月", LunarUtils.solarToLunar(2025, 7, 25)!!.monthCn)
        assertEquals(date("2025-07-25"), LunarUtils.lunarToSolar(2025, 6, 1, true))
        // A leap month in a year without one, or day 30 of a month too short for it, gives null
        // rather than a shifted date.
        assertNull(LunarUtils.lunarToSolar(2026, 6, 1, true))
        assertNull(LunarUtils.lunarToSolar(2026, 2, 30, false))
        assertNull(LunarUtils.solarToLunar(1899, 12, 31))
        // Past the supported years, the term list is empty rather than null.
        assertTrue(LunarUtils.yearTerms(2101).isEmpty())
    }

    @Test
    fun yearListsHoldTheRealDatesInOrder() {
        val festivals = LunarUtils.yearLunarFestivals(2026).associate { it.name to it.date }
        assertEquals("2026-02-17", festivals["春节"])
        assertEquals("2026-09-25", festivals["中秋节"])
        assertEquals("2026-02-16", festivals["除夕"])
        val terms = LunarUtils.yearTerms(2026)
        assertEquals(24, terms.size)
        assertEquals("2026-04-05", terms.first { it.name == "清明" }.date)
        // The list must already be sorted by its ISO date string, which orders the same way as the
        // dates.
        assertEquals(terms.sortedBy { it.date }, terms)
        // The library's 元旦节 is named 元旦, and its theme days (…日) are not festivals.
        val solar = LunarUtils.yearSolarFestivals(2026).map { it.name }
        assertTrue("元旦" in solar && "国庆节" in solar)
        assertFalse(solar.any { it.endsWith("日") })
        assertTrue(LunarUtils.yearNationalDays(2026).any { it.name == "国家宪法日" && it.date == "2026-12-04" })
    }

    @Test
    fun gridLabelFollowsItsOrderAndIsShortened() {
        // The cases cover one kind of label each: a lunar festival, a term, a lunar month's first
        // day (2026-03-19), which shows the month name, and a plain day. A longer name is cut to
        // two characters plus an ellipsis.
        assertEquals("春节", LunarUtils.solarToLunar(2026, 2, 17)!!.short)
        assertEquals("清明", LunarUtils.solarToLunar(2026, 4, 5)!!.short)
        assertEquals("二月", LunarUtils.solarToLunar(2026, 3, 19)!!.short)
        assertEquals("初三", LunarUtils.solarToLunar(2026, 2, 19)!!.short)
        assertEquals("万圣…", LunarUtils.solarToLunar(2026, 10, 31)!!.short)
    }

    @Test
    fun legalRestDaysFollowTheArrangementThenWeekendsAndFestivals() {
        // Both the date and its lunar info are passed, because the fallback without an arrangement
        // matches festivals by name and terms.
        fun rest(iso: String) = date(iso).let { HolidayUtils.isLegalRestDay(it, LunarUtils.solarToLunar(it.year, it.monthValue, it.dayOfMonth)) }
        assertTrue(rest("2026-10-05"))      // listed holiday on a Monday
        assertFalse(rest("2026-02-14"))     // make-up working Saturday
        assertTrue(rest("2026-03-07"))      // plain Saturday
        assertFalse(rest("2026-03-09"))     // plain Monday
        assertTrue(rest("2030-10-01"))      // no arrangement: 国庆节 by name
        assertTrue(rest("2030-04-05"))      // no arrangement: the term 清明
    }

    @Test
    fun todayCardShowsTheDaysItemOrACountdown() {
        val model = MainViewModel(TestSupport.context as Application)
        // On a festival day the festival line names it, and the term line counts down to the next
        // term, one day away.
        val spring = model.todayInfo(date("2026-02-17"))
        assertEquals("正月初一 · 丙午 马年", spring.lunarText)
        assertEquals("春节", spring.festival)
        assertEquals("距雨水 1天", spring.term)
        assertEquals("距国家宪法日 1天", model.todayInfo(date("2026-12-03")).nation)
        // After the year's last entries the lines count down into January.
        val yearEnd = model.todayInfo(date("2025-12-28"))
        assertEquals("距元旦 4天", yearEnd.festival)
        assertEquals("距小寒 8天", yearEnd.term)
        assertEquals("距中国人民警察节 13天", yearEnd.nation)
        assertEquals("距国际大屠杀纪念日 30天", yearEnd.intl)
        // Out of range, todayInfo returns a default TodayInfo instead of failing.
        assertEquals(MainViewModel.TodayInfo(), model.todayInfo(date("1899-01-01")))
    }

    @Test
    fun introductionsCoverTheListsAndNothingElse() {
        val names = (LunarUtils.yearSolarFestivals(2026) + LunarUtils.yearLunarFestivals(2026) + LunarUtils.yearTerms(2026) +
            LunarUtils.yearNationalDays(2026) + LunarUtils.yearInternationalDays(2026)).map { it.name }
        // Every name in the five yearly lists must have a non-empty introduction.
        assertEquals(emptyList<String>(), names.filter { FestivalInfo.getIntro(it).isEmpty() })
        assertEquals("", FestivalInfo.getIntro("不存在的节日"))
    }
}
