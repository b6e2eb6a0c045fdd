/*
 * Checks search and help through the live UI. Search runs only on the keyboard action: the test
 * types and sees the prompt remain, then submits. It then checks the per-kind counts, the date and
 * the coloured keyword spans, and that any edit hides the old results until the next submit. Help
 * is checked by whether a section's text is on screen before and after its contents entry is
 * tapped.
 */
package com.example.dingdang

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.dingdang.TestSupport.db
import com.example.dingdang.data.Anniversary
import com.example.dingdang.ui.AppColors
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The search page and the help page, reached from the home page. */
@RunWith(AndroidJUnit4::class)
class SearchHelpTest {
    @get:Rule
    val rule = TestSupport.appRule()

    @Test
    fun searchFindsEveryKindByAllKeywords() {
        db {
            addAnniversary(Anniversary(title = "妈妈生日", date = "1960-05-01"))
            addMemo("给妈妈买生日蛋糕", "2026-04-30")
            addNote("妈妈的生日照片", "2026-05-01")
            addNote("妈妈的电话", "2026-05-02")
        }
        TestSupport.launch()
        rule.onNodeWithText("🎯 我的").performClick()
        val field = rule.onNode(hasSetTextAction())
        field.performTextReplacement("妈妈 生日")
        rule.onNodeWithText("全量搜索你的记录").assertExists()       // typing alone does not search
        field.performImeAction()
        rule.onNodeWithText("共找到 3 条结果：").assertExists()
        listOf("纪念日（1）", "备忘（1）", "记事（1）").forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNodeWithText("2026年4月30日").assertExists()
        // The memo's annotated text is read to check that each keyword, in order, carries the
        // festival red.
        val text = rule.onNodeWithText("给妈妈买生日蛋糕").fetchSemanticsNode().config[SemanticsProperties.Text].single()
        assertTrue(text.spanStyles.map { text.substring(it.start, it.end) to it.item.color } ==
            listOf("妈妈" to AppColors.FestivalRed, "生日" to AppColors.FestivalRed))
        field.performTextReplacement("火星")
        rule.onNodeWithText("共找到 3 条结果：").assertDoesNotExist()   // an edit hides the results
        field.performImeAction()
        rule.onNodeWithText("没有找到与「火星」相关的记录").assertExists()
    }

    @Test
    fun helpContentsBringTheirSectionToTheTop() {
        TestSupport.launch()
        rule.onNodeWithText("?").performClick()
        rule.onNodeWithText("从「我的」任一入口进入独立列表页", substring = true).assertIsNotDisplayed()
        // The title appears more than once, and the first match is the one tapped.
        rule.onAllNodesWithText("列表页与录入").onFirst().performClick()
        rule.onNodeWithText("从「我的」任一入口进入独立列表页", substring = true).assertIsDisplayed()
        // Once the chosen section sits at the top, a later section's text is off screen.
        rule.onNodeWithText("纪念日显示完整日期", substring = true).assertIsNotDisplayed()
        rule.onNodeWithText("回到日历 ›").performClick()
        rule.onNodeWithText("🎯 我的").assertExists()
    }
}
