/*
 * Exercises the home page inside MainActivity and the pure builders behind it. Most UI tests call
 * home(), which launches the activity, fetches its MainViewModel and selects 2026-02-17, so the
 * screen does not depend on today's date. buildCalendarCells and buildMineLines are checked
 * directly with hand-built rows. Tests that need rows seed them through db before home() launches
 * the activity. Tests that write through the UI poll with await until the saved rows are readable.
 */
package com.example.dingdang

import android.Manifest
import android.app.Application
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.dingdang.TestSupport.await
import com.example.dingdang.TestSupport.db
import com.example.dingdang.data.Anniversary
import com.example.dingdang.data.Attachment
import com.example.dingdang.data.Memo
import com.example.dingdang.data.Note
import com.example.dingdang.data.Repository
import com.example.dingdang.ui.buildCalendarCells
import com.example.dingdang.ui.buildMineLines
import java.io.File
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The home page from MainActivity: calendar, today card, mine card, history, banner, footer. */
@RunWith(AndroidJUnit4::class)
class HomeTest {
    @get:Rule
    val rule = TestSupport.appRule()

    /**
     * This is the 2026 spring festival, a rest day with a lunar festival label, and it is the
     * default selection.
     */
    private val feb17 = LocalDate.of(2026, 2, 17)

    private fun home(select: LocalDate = feb17): MainViewModel {
        val model = TestSupport.model(TestSupport.launch())
        // runOnIdle runs the selection once the first composition has settled, so the screen
        // redraws for the chosen day.
        rule.runOnIdle { model.selectDate(select) }
        return model
    }

    @Test
    fun calendarSelectsDaysAndSwitchesMonths() {
        val model = home()
        rule.onNodeWithText("2026年2月").assertExists()
        // The label shows twice, once in the grid cell and once on the today card; the unmerged
        // tree is searched so both are counted.
        rule.onAllNodesWithText("春节", useUnmergedTree = true).assertCountEquals(2)   // grid and today card
        rule.onNodeWithText("19").performClick()
        rule.onNodeWithText("🔆 正月初三 · 丙午 马年").assertExists()
        rule.onNodeWithText("‹").performClick()
        rule.onNodeWithText("2026年1月").assertExists()
        // A leftward drag of 300 px that starts on a weekday label moves the grid one month
        // forward, back to February.
        rule.onNodeWithText("一").performTouchInput { down(center); moveBy(Offset(-300f, 0f)); up() }
        rule.onNodeWithText("2026年2月").assertExists()
        // More than one › exists on screen, so the first one is tapped, which moves to March.
        rule.onAllNodesWithText("›").onFirst().performClick()
        // Tapping the month title jumps to the current month, so the March title disappears and
        // the selected date becomes today.
        rule.onNodeWithText("2026年3月").performClick().assertDoesNotExist()
        val now = LocalDate.now()
        rule.onNodeWithText("${now.year}年${now.monthValue}月").assertExists()
        rule.runOnIdle { assertEquals(now, model.selectedDate.value) }
    }

    @Test
    fun gridCellsCarryLabelsRestDaysAndMarkers() {
        val repo = Repository(TestSupport.context)
        val cells = buildCalendarCells(
            feb17, listOf(Anniversary(title = "结婚", date = "2019-02-20")),
            listOf(Memo(text = "买菜", date = "2026-02-17")), listOf(Note(text = "记", date = "2026-03-01")), repo
        )
        // The grid holds six weeks that start on a Monday. February 2026 begins on a Sunday, so
        // the first cell is 2026-01-26.
        assertEquals(42, cells.size)
        assertEquals(LocalDate.of(2026, 1, 26), cells.first().date)   // Monday before the 1st
        val spring = cells.first { it.date == feb17 }
        assertEquals("春节" to "festival", spring.lunarText to spring.lunarClass)
        assertTrue(spring.isRest && spring.hasMemo && spring.isCurrentMonth)
        // An anniversary marks its month and day in any year, so the 2019-02-20 date marks
        // 2026-02-20.
        assertTrue(cells.first { it.date.dayOfMonth == 20 && it.date.monthValue == 2 }.hasAnniversary)
        // Days from the next month fill the last row, are flagged as outside the month and still
        // carry markers.
        assertTrue(cells.first { it.date == LocalDate.of(2026, 3, 1) }.let { it.hasNote && !it.isCurrentMonth })
        assertFalse(cells.first { it.date == LocalDate.of(2026, 2, 14) }.isRest)   // make-up Saturday
    }

    @Test
    fun todayLinesOpenTheirListsAndNamesTheirIntroductions() {
        home()
        // A today-card line opens its list for the current year, not for the selected 2026.
        rule.onNodeWithText("节气").performClick()
        rule.onNodeWithText("节气一览 · ${LocalDate.now().year}年").assertExists()
        rule.onNodeWithText("点名称看简要介绍 · 共 24 项").assertExists()
        // The list scrolls, so the item is brought into view before the tap opens its introduction
        // dialog.
        rule.onNodeWithText("清明").performScrollTo().performClick()
        rule.onNodeWithText("知道了").assertExists()
        rule.onNodeWithText("气清景明", substring = true).assertExists()
        rule.onNodeWithText("知道了").performClick()
        rule.onNodeWithText("×").performClick()
        rule.onNodeWithText("国际日").performClick()
        rule.onNodeWithText("国际日一览 · ${LocalDate.now().year}年").assertExists()
    }

    @Test
    fun mineCardListsTheDaysEntriesAndOpensPages() {
        db {
            addAnniversary(Anniversary(title = "结婚纪念", date = "2019-02-20"))
            val id = addMemo("买年货", "2026-02-17")
            // An attachment tied to the memo's id makes its line read 买年货 📎1.
            addAttachment(Attachment(ownerType = "memo", ownerId = id, type = "file", name = "a.txt", path = "/x/a.txt"))
            addMemo("拜年", "2026-02-20")
            addNote("旧记事", "2026-01-05")
        }
        home()
        rule.onNodeWithText("纪念日 · 1").assertExists()
        // From the selected 02-17 to the anniversary on 02-20 is 3 days.
        rule.onNodeWithText("还有 3 天").assertExists()
        rule.onNodeWithText("买年货 📎1").assertExists()
        rule.onNodeWithText("2月20日").assertExists()          // date capsule of the coming memo
        rule.onNodeWithText("旧记事").assertExists()           // nothing else: the latest note
        rule.onNodeWithText("备忘 · 2").performClick()
        rule.onNodeWithText("📌 备忘").assertExists()
    }

    @Test
    fun mineHeaderTapSearchesAndLongPressBacksUp() {
        home()
        // A long press on the header opens backup, while the plain tap further down opens search.
        rule.onNodeWithText("🎯 我的").performTouchInput { longClick() }
        rule.onNodeWithText("数据备份与导入").assertExists()
        rule.onNodeWithText("×").performClick()
        rule.onNodeWithText("🎯 我的").performClick()
        rule.onNodeWithText("搜索纪念日 / 备忘 / 记事内容…").assertExists()
    }

    @Test
    fun mineLinesFollowTheirOrderAndLimit() {
        val memos = listOf(
            Memo(1, "今天一", "2026-02-17", createdAt = 2), Memo(2, "今天二", "2026-02-17", createdAt = 1),
            Memo(3, "远的", "2026-03-01"), Memo(4, "近的", "2026-02-18"), Memo(5, "再远", "2026-04-01"),
            Memo(6, "过去", "2026-01-01")
        )
        // For 2026-02-17, the two same-day memos come first, ordered by createdAt (1 before 2),
        // with an empty date. Future memos follow, nearest first. The past memo is left out of
        // both the count (5) and the lines, and 再远 falls beyond the four lines shown. Memo 2 has 2
        // attachments in the map, so it reads 📎2.
        val (count, lines) = buildMineLines(memos, "2026-02-17", "memo", mapOf(("memo" to 2L) to 2))
        assertEquals(5, count)
        assertEquals(listOf("今天二 📎2" to "", "今天一" to "", "近的" to "2月18日", "远的" to "3月1日"), lines)
        // When nothing lies on or after the day, only the latest earlier entry is listed, with its
        // date, and the count is 1.
        val latest = buildMineLines(memos, "2026-05-01", "memo", emptyMap())
        assertEquals(1 to listOf("再远" to "4月1日"), latest)
        // An empty list gives a count of zero and no lines.
        assertEquals(0 to emptyList<Pair<String, String>>(), buildMineLines(emptyList<Note>(), "2026-05-01", "note", emptyMap()))
    }

    @Test
    fun historyFollowsTheSelectedDay() {
        val model = home(LocalDate.of(2026, 10, 1))
        // The history section is below the first screen, so it is scrolled into view before the
        // check.
        rule.onNodeWithText("中华人民共和国成立").performScrollTo().assertExists()
        rule.runOnIdle { model.selectDate(LocalDate.of(2026, 1, 2)) }
        // Changing the selection reloads the history; 2 January has no listed event.
        rule.onNodeWithText("今日暂无中国历史事件").assertExists()
    }

    @Test
    fun dogTapOpensHelpAndLongPressSavesAVoiceMemo() {
        // The permission is granted before launch, so the long press can start recording.
        shadowOf(TestSupport.context as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        home()
        val dog = rule.onNodeWithText("?")
        dog.performTouchInput { down(center) }
        // The virtual clock moves 600 ms while the finger stays down, which is enough for the
        // press to start recording.
        rule.mainClock.advanceTimeBy(600)
        rule.onNodeWithText("● 录音中…松开保存").assertExists()
        dog.performTouchInput { up() }
        // The voice memo is saved asynchronously, so the test polls until its attachment row
        // exists.
        rule.await { db { snapshot().attachments.isNotEmpty() } }
        val snap = db { snapshot() }
        assertTrue(snap.memos.single().text.startsWith("🎙️ 语音备忘（"))
        val audio = snap.attachments.single()
        // The audio attachment belongs to the single memo that was created.
        assertEquals("audio" to snap.memos.single().id, audio.type to audio.ownerId)
        assertTrue(File(audio.path).exists())
        // A plain tap on the same element opens help instead of recording.
        dog.performClick()
        rule.onNodeWithText("叮当记事 · 使用说明").assertExists()
    }

    @Test
    fun footerClearsExactlyTheTickedKinds() {
        db { addAnniversary(Anniversary(title = "生日", date = "2000-01-01")); addMemo("m", "2026-02-17"); addNote("n", "2026-02-17") }
        home()
        // The clear dialog opens only on a long press of the footer text.
        rule.onNodeWithText("Designed by sample-studio").performTouchInput { longClick() }
        rule.onNodeWithText("备忘").performClick().assertIsOn()
        rule.onNodeWithText("记事").performClick().assertIsOn()
        rule.onNodeWithText("纪念日").assertIsOff()
        rule.onNodeWithText("清空").performClick()
        rule.onNodeWithText("确定清空").performClick()
        // The delete is asynchronous, so the test waits for both ticked kinds to empty; the
        // anniversary must remain.
        rule.await { db { snapshot().let { it.memos.isEmpty() && it.notes.isEmpty() } } }
        val snap = db { snapshot() }
        assertEquals(listOf(1, 0, 0), listOf(snap.anniversaries.size, snap.memos.size, snap.notes.size))
    }
}
