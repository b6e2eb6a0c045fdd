/*
 * Drives the memo and note list pages through the UI, then checks the database and the attachment
 * files after each action. Attachments come either from the recorder or from the shadowed picker
 * through pick, which must run right after the menu item that launched it. Saves and deletes
 * finish asynchronously, so checks poll with await or awaitText. The first test takes one memo
 * through add, edit-then-cancel and delete; the others cover removal on update and the notes tab.
 */
package com.example.dingdang

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.dingdang.TestSupport.awaitText
import com.example.dingdang.TestSupport.await
import com.example.dingdang.TestSupport.db
import com.example.dingdang.ui.shortDate
import com.example.dingdang.util.AttachmentHelper
import java.io.File
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Memos and notes on the list page, with attachments picked, recorded, removed and deleted. */
@RunWith(AndroidJUnit4::class)
class TextRecordTest {
    @get:Rule
    val rule = TestSupport.appRule()

    /**
     * The form has one text field, found by its set-text action; replacing the whole text keeps
     * earlier input out.
     */
    private fun type(text: String) = rule.onNode(hasSetTextAction()).performTextReplacement(text)

    /** Answers the picker the form just launched with a file of the test's own. */
    private fun pick(scenario: ActivityScenario<MainActivity>, name: String, bytes: ByteArray) {
        // The file is written before the result is delivered, so its bytes exist when the app
        // reads the URI.
        val file = File(TestSupport.context.cacheDir, name).apply { writeBytes(bytes) }
        scenario.onActivity { activity ->
            val shadow = shadowOf(activity)
            // The result goes to the intent the activity last started for a result.
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
    }

    @Test
    fun memosOfOneDayShareACardAndKeepTheirAttachments() {
        shadowOf(TestSupport.context as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val scenario = TestSupport.launch("open_memo_list")
        type("买菜")
        // The keyboard action saves the first memo, so the next text becomes a second memo on the
        // same day.
        rule.onNode(hasSetTextAction()).performImeAction()
        type("做饭")
        rule.onNodeWithText("保存").performClick()
        // Both memos of today share one card, whose header counts them.
        rule.awaitText("${shortDate(LocalDate.now().toString())} · 2条")
        rule.onNodeWithText("1.", useUnmergedTree = true).assertExists()
        rule.onNodeWithText("2.", useUnmergedTree = true).assertExists()

        type("带附件")
        rule.onNodeWithText("📎").performClick()
        rule.onNodeWithText("🖼️ 图片").performClick()
        pick(scenario, "cat.png", byteArrayOf(1, 2, 3))
        rule.onNodeWithText("📎").performClick()
        rule.onNodeWithText("🎤 录音").performClick()
        rule.onNodeWithText("⏹停止录音").performClick()
        // The form shows one remove button for each pending attachment, the image and the
        // recording.
        rule.onAllNodesWithText("移除").assertCountEquals(2)
        rule.onNodeWithText("保存").performClick()
        rule.await { db { snapshot().attachments.size } == 2 }
        val memo = db { snapshot() }.memos.single { it.text == "带附件" }
        val atts = db { snapshot() }.attachments
        // The recording's name is not fixed, so for audio only the type is compared.
        assertEquals(setOf("image" to "cat.png", "audio" to "audio"), atts.map { it.type to if (it.type == "audio") "audio" else it.name }.toSet())
        assertTrue(atts.all { it.ownerType == "memo" && it.ownerId == memo.id && File(it.path).exists() })
        // The picked file is copied into the attachment directory rather than kept in the cache.
        assertTrue(atts.all { File(it.path).parentFile == AttachmentHelper.dir(TestSupport.context) })
        // The new memo is numbered third in today's card.
        rule.awaitText("3.")

        rule.onNodeWithText("带附件", substring = true).performClick()        // edit: remove, then cancel
        // Removing inside the form only changes the form: after cancel, both attachments come back
        // and the database still holds two.
        rule.onAllNodesWithText("移除").onFirst().performClick()
        rule.onAllNodesWithText("移除").assertCountEquals(1)
        rule.onNodeWithText("取消").performClick()
        rule.onNodeWithText("带附件", substring = true).performClick()
        rule.onAllNodesWithText("移除").assertCountEquals(2)
        rule.onNodeWithText("取消").performClick()
        assertEquals(2, db { snapshot() }.attachments.size)

        // The last × on the list is tapped, and a confirmation dialog comes before the delete.
        rule.onAllNodesWithText("×").onLast().performClick()                 // delete the memo
        rule.onNodeWithText("删除备忘").assertExists()
        rule.onNodeWithText("删除").performClick()
        // Deleting the memo also removes its attachment rows and their files, which the next lines
        // check.
        rule.await { db { snapshot().memos.size } == 2 }
        assertTrue(db { snapshot() }.attachments.isEmpty())
        assertFalse(atts.any { File(it.path).exists() })
    }

    @Test
    fun editingAMemoRemovesAnAttachmentOnUpdate() {
        val scenario = TestSupport.launch("open_memo_list")
        type("清单")
        rule.onNodeWithText("📎").performClick()
        rule.onNodeWithText("📄 文件").performClick()
        pick(scenario, "list.txt", "牛奶".toByteArray())
        rule.onNodeWithText("保存").performClick()
        rule.await { db { snapshot().attachments.size } == 1 }
        val file = File(db { snapshot() }.attachments.single().path)
        rule.onNodeWithText("清单", substring = true).performClick()
        type("新清单")
        rule.onNodeWithText("移除").performClick()
        rule.onNodeWithText("更新").performClick()
        // On update, the removed attachment's row is deleted and so is its file.
        rule.await { db { snapshot().attachments.isEmpty() } }
        assertEquals("新清单", db { snapshot() }.memos.single().text)
        assertFalse(file.exists())
    }

    @Test
    fun notesAreAddedOnTheirOwnTab() {
        TestSupport.launch()
        // The notes entry on the mine card opens the list on the notes tab.
        rule.onNodeWithText("记事 · 0").performClick()
        rule.onNodeWithText("📝 记事").assertExists()
        type("")
        rule.onNodeWithText("保存").performClick()                            // empty text saves nothing
        type("读书笔记")
        rule.onNodeWithText("保存").performClick()
        rule.awaitText("读书笔记", substring = true)
        // One note and no memo: the empty save added no row, and saving on the notes tab wrote a
        // note rather than a memo.
        assertEquals(1 to 0, db { snapshot() }.let { it.notes.size to it.memos.size })
    }
}
