package com.example.dingdang

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.dingdang.TestSupport.await
import com.example.dingdang.TestSupport.db
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The list page on its anniversary tab, opened as the widget opens it. */
@RunWith(AndroidJUnit4::class)
class AnniversaryListTest {
    @get:Rule
    val rule = TestSupport.appRule()

    private fun add(title: String) {
        rule.onNode(hasSetTextAction()).performTextReplacement(title)
        rule.onNodeWithText("保存").performClick()
    }

    @Test
    fun addEditAndDeleteAnniversaries() {
        TestSupport.launch("open_anniversary")
        val year = LocalDate.now().year
        add("妈妈生日")                                   // solar, yearly, on the selected day
        rule.onNodeWithText("农历").performClick()
        add("奶奶生日")                                   // the same day as a lunar date
        rule.onNodeWithText("仅一次").performClick()
        rule.onNodeWithText("农历").assertExists()
        rule.onNodeWithText("公历").performClick()
        rule.onNodeWithText("📅", substring = true).performClick()
        rule.onNodeWithText("${year + 1}年").performClick()
        rule.onNodeWithText("确定").performClick()
        add("毕业旅行")                                   // once, a year ahead
        rule.await { db { snapshot().anniversaries.size } == 3 }

        rule.onNodeWithText("$year 年").assertExists()
        rule.onNodeWithText("${year + 1} 年").assertExists()
        rule.onAllNodesWithText("就是今天", substring = true).assertCountEquals(2)
        rule.onNodeWithText("农历 · 每年", useUnmergedTree = true).assertExists()
        rule.onNodeWithText("还有 3", substring = true).assertExists()
        val lunar = db { snapshot() }.anniversaries.single { it.title == "奶奶生日" }
        assertEquals("lunar" to "", lunar.calendar to lunar.date)

        add("")                                          // an empty title saves nothing
        rule.onNodeWithText("妈妈生日", substring = true).performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement("妈妈的生日")
        rule.onNodeWithText("更新").performClick()
        rule.await { db { snapshot().anniversaries.any { it.title == "妈妈的生日" } } }

        rule.onAllNodesWithText("×").onLast().performClick()
        rule.onNodeWithText("删除纪念日").assertExists()
        rule.onNodeWithText("删除").performClick()
        rule.await { db { snapshot().anniversaries.size } == 2 }
        assertEquals(setOf("妈妈的生日", "奶奶生日"), db { snapshot() }.anniversaries.map { it.title }.toSet())
        rule.onNodeWithText("毕业旅行", substring = true).assertDoesNotExist()
    }

    @Test
    fun pagerLoopsThroughTheThreeKinds() {
        TestSupport.launch("open_anniversary")
        rule.onNodeWithText("🎂 纪念日").assertExists()
        val pager = rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange))
        listOf("📌 备忘", "📝 记事", "🎂 纪念日").forEach { title ->
            pager.performTouchInput { swipeLeft() }
            rule.onNodeWithText(title).assertExists()
            rule.onNodeWithText("＋新增${title.substringAfter(' ')}").assertDoesNotExist()   // the form stays open
        }
    }
}
