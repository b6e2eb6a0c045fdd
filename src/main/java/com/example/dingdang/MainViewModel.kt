/*
 * Holds a calendar screen's state: four repository lists exposed as StateFlows, a shown month and
 * a selected date. selectDate, changeMonth and goToday are the only writers of the two date flows
 * and keep the month on its first day. todayInfo builds the day's lunar text and, for each
 * festival kind, either that day's entry or a countdown to the next one.
 */
package com.example.dingdang

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.dingdang.data.Anniversary
import com.example.dingdang.data.Attachment
import com.example.dingdang.data.Memo
import com.example.dingdang.data.Note
import com.example.dingdang.data.Repository
import com.example.dingdang.util.AttachmentHelper
import com.example.dingdang.util.LunarUtils
import com.example.dingdang.widget.DingdangWidget
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class MainViewModel(app: Application) : AndroidViewModel(app) {
    val repo = Repository(app)

    /**
     * WhileSubscribed(5000) keeps the repository flow collected for five seconds after the last
     * collector leaves, so a short gap does not restart it; until the first emission collectors
     * see an empty list.
     */
    val anniversaries: StateFlow<List<Anniversary>> = repo.anniversaries.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val memos: StateFlow<List<Memo>> = repo.memos.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val notes: StateFlow<List<Note>> = repo.notes.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val attachments: StateFlow<List<Attachment>> = repo.attachments.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Every change to the records, made anywhere in the app, re-renders the placed widgets. */
    init { combine(repo.anniversaries, repo.memos, repo.attachments) { _, _, _ -> }.onEach { DingdangWidget.refreshAll(app) }.launchIn(viewModelScope) }

    /**
     * Kept on day one, so plusMonths in changeMonth never has to clamp a day such as the 31st.
     */
    private val _currentMonth = MutableStateFlow(LocalDate.now().withDayOfMonth(1))
    val currentMonth: StateFlow<LocalDate> = _currentMonth

    private val _selectedDate = MutableStateFlow(LocalDate.now())
    val selectedDate: StateFlow<LocalDate> = _selectedDate

    fun selectDate(date: LocalDate) {
        _selectedDate.value = date
        // Year is checked too, so the same month in another year still moves the shown month.
        if (date.month != _currentMonth.value.month || date.year != _currentMonth.value.year) {
            _currentMonth.value = date.withDayOfMonth(1)
        }
    }

    fun changeMonth(delta: Long) { _currentMonth.value = _currentMonth.value.plusMonths(delta) }
    fun goToday() { val t = LocalDate.now(); _currentMonth.value = t.withDayOfMonth(1); _selectedDate.value = t }

    data class TodayInfo(
        val lunarText: String = "",
        val festival: String = "—",
        val term: String = "—",
        val nation: String = "—",
        val intl: String = "—"
    )

    fun todayInfo(date: LocalDate): TodayInfo {
        /**
         * A null conversion returns all defaults: empty lunar text and dashes.
         */
        val info = LunarUtils.solarToLunar(date.year, date.monthValue, date.dayOfMonth) ?: return TodayInfo()
        val lunarText = "${info.monthCn}${info.dayCn} · ${info.yearCn} ${info.zodiac}年"
        /**
         * A solar festival takes precedence; the lunar one shows only when the solar one is empty.
         */
        val fest = info.solarFestival.ifEmpty { info.lunarFestival }
        val festDisplay = displayLine(fest, date) { LunarUtils.yearSolarFestivals(it) + LunarUtils.yearLunarFestivals(it) }
        val term = displayLine(info.term, date, LunarUtils::yearTerms)
        val nation = displayLine(info.chinaThemeDay, date, LunarUtils::yearNationalDays)
        val intl = displayLine(info.internationalFestival, date, LunarUtils::yearInternationalDays)
        return TodayInfo(lunarText, festDisplay, term, nation, intl)
    }

    // Shows today's value if present, otherwise the countdown to the next entry in this year's or
    // next year's list, so the last days of a year count down into January.
    private fun displayLine(todayValue: String, date: LocalDate, yearList: (Int) -> List<LunarUtils.FestivalItem>): String {
        if (todayValue.isNotBlank()) return todayValue
        val next = LunarUtils.daysToNext(yearList(date.year) + yearList(date.year + 1), date)
        val (item, days) = next ?: return "—"
        // A next item 12 days away puts 12 before the day unit; a null item or zero days gives the
        // dash.
        return if (item != null && days > 0) "距${item.name} ${days}天" else "—"
    }

    /**
     * Returns the launched Job without waiting; the lists pick up the change through their flows.
     */
    fun addMemo(text: String, date: String) = viewModelScope.launch { repo.addMemo(text, date) }
    fun addNote(text: String, date: String) = viewModelScope.launch { repo.addNote(text, date) }
    fun clearData(ann: Boolean, memo: Boolean, note: Boolean) = viewModelScope.launch { repo.clearData(ann, memo, note) }

    /** Plays attachments' audio; the list page stops it when it leaves. */
    val player = AttachmentHelper.AudioPlayer()

    /** Audio plays in the app; an image or a file opens in a viewer for its file. */
    fun openAttachment(a: Attachment, context: Context) {
        val file = File(a.path)
        try {
            if (a.type == "audio") {
                player.play(file.path)
            } else {
                val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
                context.startActivity(
                    Intent(Intent.ACTION_VIEW).setDataAndType(AttachmentHelper.uriFor(context, file), mime)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(context, "无法打开附件：${e.message ?: a.name}", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCleared() = player.stop()
}
