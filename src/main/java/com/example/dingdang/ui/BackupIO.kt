/*
 * Backup files. JSON holds every field of the chosen kinds and the memos' and notes' attachments
 * with their bytes in base64, keyed to their owner by type, date and text so that another device
 * can restore them; it is also the only format import reads. CSV is one table with a kind column,
 * TXT and Markdown a section per kind; these two hold text and attachment names only.
 */
package com.example.dingdang.ui

import android.content.Context
import android.net.Uri
import android.util.Base64
import com.example.dingdang.data.Anniversary
import com.example.dingdang.data.Attachment
import com.example.dingdang.data.Memo
import com.example.dingdang.data.Note
import com.example.dingdang.data.Repository
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object BackupIO {
    /**
     * Written into every JSON export. Import rejects any text whose format field differs.
     */
    private const val FORMAT = "dingdang-full-backup"

    /**
     * Null when the path is not a regular file. NO_WRAP keeps the encoding on one line.
     */
    private fun base64(file: String): String? =
        File(file).takeIf { it.isFile }?.let { Base64.encodeToString(it.readBytes(), Base64.NO_WRAP) }

    /**
     * Runs on the IO dispatcher. The categories array records which kinds the file holds.
     */
    suspend fun buildJson(repo: Repository, cats: Set<String>): String = withContext(Dispatchers.IO) {
        val snap = repo.snapshot()
        val root = JSONObject().put("format", FORMAT).put("version", 1).put("categories", JSONArray(cats.toList()))
        // id and createdAt are written, but import builds new anniversaries without reading id.
        if ("anniversary" in cats) root.put("anniversaries", JSONArray(snap.anniversaries.map { a ->
            JSONObject().put("id", a.id).put("title", a.title).put("calendar", a.calendar).put("date", a.date)
                .put("lunarMonth", a.lunarMonth).put("lunarDay", a.lunarDay).put("lunarLeap", a.lunarLeap)
                .put("repeatType", a.repeatType).put("dateYear", a.dateYear).put("createdAt", a.createdAt)
        }))
        // Maps each exported memo or note, by type and id, to its date and text. Only chosen
        // categories fill it.
        val owners = mutableMapOf<Pair<String, Long>, Pair<String, String>>()
        if ("memo" in cats) root.put("memos", JSONArray(snap.memos.map { m ->
            owners["memo" to m.id] = m.date to m.text
            textJson(m.id, m.text, m.date, m.createdAt, m.updatedAt)
        }))
        if ("note" in cats) root.put("notes", JSONArray(snap.notes.map { n ->
            owners["note" to n.id] = n.date to n.text
            textJson(n.id, n.text, n.date, n.createdAt, n.updatedAt)
        }))
        // Must follow the memo and note mapping that fills owners. An attachment whose owner was
        // not exported is left out.
        root.put("attachments", JSONArray(snap.attachments.mapNotNull { a ->
            val (date, text) = owners[a.ownerType to a.ownerId] ?: return@mapNotNull null
            // data is "" when the file is missing; thumbData is "" when there is no thumbnail path
            // or no file. Import skips an attachment whose data is empty.
            JSONObject().put("ownerType", a.ownerType).put("ownerDate", date).put("ownerText", text)
                .put("type", a.type).put("name", a.name).put("path", a.path).put("thumbPath", a.thumbPath)
                .put("size", a.size).put("duration", a.duration).put("createdAt", a.createdAt)
                .put("data", base64(a.path) ?: "").put("thumbData", if (a.thumbPath.isBlank()) "" else base64(a.thumbPath) ?: "")
        }))
        // Pretty-printed with an indent of two spaces.
        root.toString(2)
    }

    private fun textJson(id: Long, text: String, date: String, createdAt: Long, updatedAt: Long) =
        JSONObject().put("id", id).put("text", text).put("date", date).put("createdAt", createdAt).put("updatedAt", updatedAt)

    private fun repeatText(a: Anniversary) = if (a.repeatType == "once") "仅一次" else "每年"

    /**
     * Names are joined with "; ", giving "" when the owner has none.
     */
    private fun attachmentNames(list: List<Attachment>, type: String, id: Long) =
        list.filter { it.ownerType == type && it.ownerId == id }.joinToString("; ") { it.name }

    /**
     * Unlike buildJson, this does not switch dispatcher and runs wherever the caller runs.
     */
    suspend fun buildCsv(repo: Repository, cats: Set<String>): String {
        val snap = repo.snapshot()
        // A cell with a comma, quote or newline is quoted and its quotes doubled: a"b becomes
        // "a""b".
        fun cell(s: String) = if (s.any { it == ',' || it == '"' || it == '\n' }) "\"" + s.replace("\"", "\"\"") + "\"" else s
        // A header row, then six columns per row. Anniversaries leave the attachment cell empty,
        // and memos and notes leave calendar and repeat empty.
        val rows = mutableListOf(listOf("类目", "日期", "内容", "历法", "重复", "附件"))
        if ("anniversary" in cats) snap.anniversaries.forEach { a ->
            rows += listOf("纪念日", anniversaryOrigin(a), a.title, if (a.calendar == "lunar") "农历" else "公历", repeatText(a), "")
        }
        if ("memo" in cats) snap.memos.forEach { m -> rows += listOf("备忘", m.date, m.text, "", "", attachmentNames(snap.attachments, "memo", m.id)) }
        if ("note" in cats) snap.notes.forEach { n -> rows += listOf("记事", n.date, n.text, "", "", attachmentNames(snap.attachments, "note", n.id)) }
        // The byte order mark lets spreadsheet programs read the Chinese text as UTF-8.
        return "\uFEFF" + rows.joinToString("\r\n") { r -> r.joinToString(",") { cell(it) } } + "\r\n"
    }

    suspend fun buildMarkdown(repo: Repository, cats: Set<String>): String {
        val snap = repo.snapshot()
        val sb = StringBuilder("# 叮当记事备份\n")
        // Each section has a heading, （无） when it is empty, then one subheading per date key in
        // string order. Numbering restarts at 1 for each day.
        fun <T> section(title: String, items: List<T>, date: (T) -> String, line: (T) -> String) {
            sb.append("\n## $title\n")
            if (items.isEmpty()) sb.append("\n（无）\n")
            items.groupBy(date).toSortedMap().forEach { (d, dayItems) ->
                sb.append("\n### ${AppColors.cnDate(d)}\n\n")
                dayItems.forEachIndexed { i, it -> sb.append("${i + 1}. ${line(it)}\n") }
            }
        }
        // Entries with a blank date, such as lunar ones, are grouped under their origin text
        // instead.
        if ("anniversary" in cats) section("🎂 纪念日", snap.anniversaries, { it.date.ifBlank { anniversaryOrigin(it) } }) { a ->
            "${a.title}（${anniversaryOrigin(a)} · ${repeatText(a)}）"
        }
        // Appends 📎 and the attachment names only when there are any.
        fun withFiles(text: String, type: String, id: Long) =
            attachmentNames(snap.attachments, type, id).let { if (it.isEmpty()) text else "$text 📎 $it" }
        if ("memo" in cats) section("📌 备忘", snap.memos, Memo::date) { withFiles(it.text, "memo", it.id) }
        if ("note" in cats) section("📝 记事", snap.notes, Note::date) { withFiles(it.text, "note", it.id) }
        return sb.toString()
    }

    suspend fun writeToUri(context: Context, uri: Uri, content: String, mime: String) = withContext(Dispatchers.IO) {
        // "wt" truncates an existing document before writing. A null stream becomes an IOException
        // naming the MIME type.
        val out = context.contentResolver.openOutputStream(uri, "wt") ?: throw IOException("无法打开 $mime 文件")
        out.use { it.write(content.toByteArray(Charsets.UTF_8)) }
    }

    suspend fun readFromUri(context: Context, uri: Uri): String? = withContext(Dispatchers.IO) {
        // Null when the stream cannot be opened. A leading byte order mark is removed, so the JSON
        // still parses.
        context.contentResolver.openInputStream(uri)?.use { it.readBytes().toString(Charsets.UTF_8).removePrefix("\uFEFF") }
    }

    /** Imports a JSON backup: records first (duplicates skipped), then the attachments' files. */
    suspend fun parseAndImport(repo: Repository, text: String): String {
        // Unparsable text and a wrong format field give the same message, and both return before
        // anything is written.
        val root = try { JSONObject(text) } catch (e: JSONException) { null }
        if (root == null || root.optString("format") != FORMAT) {
            return "❌ 导入失败：这不是叮当记事导出的 JSON 备份文件，数据未作任何改动。"
        }
        // A missing key gives an empty list.
        fun list(key: String) = root.optJSONArray(key)?.let { arr -> (0 until arr.length()).map { arr.getJSONObject(it) } } ?: emptyList()
        val stat = try {
            // All three lists are built before importData is called, so a missing required field
            // throws and is caught before any record is written.
            repo.importData(Repository.DataSnapshot(
                anniversaries = list("anniversaries").map { o ->
                    Anniversary(title = o.getString("title"), calendar = o.optString("calendar", "solar"), date = o.optString("date"),
                        lunarMonth = o.optInt("lunarMonth"), lunarDay = o.optInt("lunarDay"), lunarLeap = o.optBoolean("lunarLeap"),
                        repeatType = o.optString("repeatType", "yearly"), dateYear = o.optInt("dateYear"),
                        createdAt = o.optLong("createdAt", System.currentTimeMillis()))
                },
                memos = list("memos").map { o ->
                    Memo(text = o.getString("text"), date = o.getString("date"), createdAt = o.optLong("createdAt"), updatedAt = o.optLong("updatedAt"))
                },
                notes = list("notes").map { o ->
                    Note(text = o.getString("text"), date = o.getString("date"), createdAt = o.optLong("createdAt"), updatedAt = o.optLong("updatedAt"))
                }
            ))
        } catch (e: JSONException) {
            return "❌ 导入失败：备份文件内容不完整（${e.message}）"
        }
        // Counts only the attachments actually restored.
        var files = 0
        // Taken after the record import, so owner lookups see the memos and notes just added.
        val snap = repo.snapshot()
        list("attachments").forEach { o ->
            val data = o.optString("data").takeIf { it.isNotEmpty() }?.let { Base64.decode(it, Base64.NO_WRAP) } ?: return@forEach
            val type = o.getString("ownerType"); val date = o.getString("ownerDate"); val ownerText = o.getString("ownerText")
            // ownerId is 0 here; restoreAttachment receives the owner's type, date and text. The
            // size comes from the decoded bytes, not the stored value.
            val att = Attachment(ownerType = type, ownerId = 0, type = o.getString("type"), name = o.getString("name"),
                path = o.optString("path"), thumbPath = o.optString("thumbPath"), size = data.size.toLong(),
                duration = o.optInt("duration"), createdAt = o.optLong("createdAt", System.currentTimeMillis()))
            // An owner that already holds this file (an earlier import of the same backup) keeps one copy.
            val ownerId = (if (type == "memo") snap.memos.firstOrNull { it.date == date && it.text == ownerText }?.id
                else snap.notes.firstOrNull { it.date == date && it.text == ownerText }?.id)
            // Duplicate means same owner, name and size. When no owner matches, ownerId is null
            // and no attachment equals it, so the file goes on to restoreAttachment.
            if (snap.attachments.any { it.ownerType == type && it.ownerId == ownerId && it.name == att.name && it.size == att.size }) return@forEach
            val thumb = o.optString("thumbData").takeIf { it.isNotEmpty() }?.let { Base64.decode(it, Base64.NO_WRAP) }
            // Counted only when restoreAttachment reports success.
            if (repo.restoreAttachment(type, date, ownerText, att, data, thumb)) files++
        }
        // The counts come from importData's result plus the files restored here.
        return "✅ 导入完成：纪念日 +${stat.anniversary}，备忘 +${stat.memo}，记事 +${stat.note}，附件 +$files（重复的已跳过）"
    }
}
