/*
 * Drives the backup dialog end to end. The test seeds rows and an attachment file, exports JSON,
 * CSV, Markdown and TXT through the shadowed document picker, then clears the data and imports the
 * JSON back. The helpers depend on order: openDialog must come before export or import. Each
 * export or import clicks the button that starts the picker, and only then can answerPicker hand
 * it a cache file. It then waits for the result banner and dismisses it. The test must assign
 * scenario before any helper answers the picker.
 */
package com.example.dingdang

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.dingdang.TestSupport.awaitText
import com.example.dingdang.TestSupport.db
import com.example.dingdang.data.Anniversary
import com.example.dingdang.util.AttachmentHelper
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The backup dialog, opened by a long press on the mine card's header. */
@RunWith(AndroidJUnit4::class)
class BackupTest {
    @get:Rule
    val rule = TestSupport.appRule()

    /**
     * answerPicker reads this field, so the test assigns it from TestSupport.launch before the
     * first export; reading it earlier throws.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    private fun openDialog() {
        // A long press is needed here, because a plain tap on the same header opens search
        // instead.
        rule.onNodeWithText("🎯 我的").performTouchInput { longClick() }
        rule.onNodeWithText("数据备份与导入").assertExists()
    }

    /** Answers the document picker the dialog just opened with a file of the test's own. */
    private fun answerPicker(file: File) = scenario.onActivity { activity ->
        val shadow = shadowOf(activity)
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    private fun export(format: String, name: String): String {
        val file = File(TestSupport.context.cacheDir, name)
        rule.onNodeWithText(format).performClick()
        rule.onNodeWithText("选择保存位置并导出").performClick()
        answerPicker(file)
        // The banner names the format by the file's extension in upper case, so backup.json
        // expects JSON and backup.md expects MD.
        rule.awaitText("✅ 导出成功（${name.substringAfter('.').uppercase()}）", substring = true)
        rule.onNodeWithText("知道了").performClick()
        // The file is read only after the banner shows, so the export has finished writing it.
        return file.readText()
    }

    private fun import(file: File, message: String) {
        rule.onNodeWithText("选择文件并导入").performClick()
        answerPicker(file)
        rule.awaitText(message, substring = true)
        rule.onNodeWithText("知道了").performClick()
    }

    @Test
    fun exportsEachFormatAndImportsTheJsonBack() {
        // Three known bytes go into the attachment directory. The JSON check below expects them as
        // BwgJ, which is their Base64 form, and the import later restores them byte for byte.
        val photo = File(AttachmentHelper.dir(TestSupport.context), "photo_1.jpg").apply { writeBytes(byteArrayOf(7, 8, 9)) }
        db {
            addAnniversary(Anniversary(title = "结婚纪念日", date = "2019-05-20"))
            addMemoWithAttachment("买花", "2026-05-20", AttachmentHelper.attachmentFor(photo, "photo").copy(ownerType = "memo"))
            addNote("写信, 寄出", "2026-05-21")
        }
        scenario = TestSupport.launch()
        openDialog()
        val json = JSONObject(export("JSON", "backup.json"))
        assertEquals(1, json.getJSONArray("anniversaries").length())
        val att = json.getJSONArray("attachments").getJSONObject(0)
        assertEquals(listOf("memo", "2026-05-20", "买花", "BwgJ"), listOf("ownerType", "ownerDate", "ownerText", "data").map { att.getString(it) })
        val csv = export("CSV", "backup.csv")
        // The CSV starts with a UTF-8 byte-order mark and ends its lines with CRLF.
        assertTrue(csv.startsWith("\uFEFF类目,日期,内容,历法,重复,附件\r\n"))
        // A field that holds a comma is wrapped in double quotes, so it stays one column.
        assertTrue("备忘,2026-05-20,买花,,,photo_1.jpg" in csv && "\"写信, 寄出\"" in csv)
        val md = export("Markdown", "backup.md")
        assertTrue("## 📌 备忘\n\n### 2026年5月20日\n\n1. 买花 📎 photo_1.jpg" in md)
        // Because this kind is unticked, the TXT export below lacks the anniversary's title.
        rule.onNodeWithText("纪念日").performClick()                       // export memos and notes only
        assertFalse("结婚纪念日" in export("TXT", "backup.txt"))

        rule.onNodeWithText("×").performClick()
        // Clearing all three kinds also deletes the attachment's file on disk, as the next line
        // checks; the backup files in the cache stay.
        db { clearData(true, true, true) }
        assertFalse(photo.exists())
        openDialog()
        import(File(TestSupport.context.cacheDir, "backup.json"), "✅ 导入完成：纪念日 +1，备忘 +1，记事 +1，附件 +1")
        // After import, the attachment is linked by id to the newly inserted memo, and its bytes
        // are written to a new file.
        val snap = db { snapshot() }
        assertEquals("买花", snap.memos.single { it.id == snap.attachments.single().ownerId }.text)
        assertTrue(File(snap.attachments.single().path).readBytes().contentEquals(byteArrayOf(7, 8, 9)))
        import(File(TestSupport.context.cacheDir, "backup.json"), "纪念日 +0，备忘 +0，记事 +0，附件 +0")
        // A second import of the same JSON adds nothing: every count reads +0 and a single
        // attachment remains.
        assertEquals(1, db { snapshot() }.attachments.size)
        import(File(TestSupport.context.cacheDir, "backup.csv"), "❌ 导入失败：这不是叮当记事导出的 JSON 备份文件")
        // The refused CSV import leaves one row of each kind.
        assertEquals(listOf(1, 1, 1), db { snapshot() }.let { listOf(it.anniversaries.size, it.memos.size, it.notes.size) })
    }
}
