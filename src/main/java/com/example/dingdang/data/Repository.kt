/*
 * Wraps the Room DAOs for anniversaries, memos, notes and attachments behind one object, exposing
 * live lists, single-shot CRUD, snapshot export and import, attachment restore and next-date
 * arithmetic. Attachments point to their owner through an ownerType string ("memo" or "note") plus
 * ownerId, so every memo or note deletion first removes files on disk, then attachment rows, then
 * the owner row. Import and restore rebuild ownership by content rather than by id.
 * restoreAttachment therefore only succeeds after the owning memo or note has been imported,
 * because it finds the owner by date and text.
 */
package com.example.dingdang.data

import android.content.Context

import com.example.dingdang.util.AttachmentHelper
import com.example.dingdang.util.LunarUtils

import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeParseException

import kotlinx.coroutines.flow.Flow

class Repository(private val context: Context) {
    private val db = AppDatabase.get(context)
    private val annDao = db.anniversaryDao()
    private val memoDao = db.memoDao()
    private val noteDao = db.noteDao()
    private val attDao = db.attachmentDao()

    /**
     * Built once at construction from the DAOs, so every collector shares the same Flow objects.
     */
    val anniversaries: Flow<List<Anniversary>> = annDao.getAll()
    val memos: Flow<List<Memo>> = memoDao.getAll()
    val notes: Flow<List<Note>> = noteDao.getAll()
    val attachments: Flow<List<Attachment>> = attDao.getAll()

    // ---- 纪念日 ----
    suspend fun addAnniversary(item: Anniversary) = annDao.insert(item)
    suspend fun updateAnniversary(item: Anniversary) = annDao.update(item)
    suspend fun deleteAnniversary(item: Anniversary) = annDao.delete(item)

    // ---- 备忘 ----
    suspend fun addMemo(text: String, date: String) =
        memoDao.insert(Memo(text = text, date = date))
    /**
     * Stamps updatedAt with the current time, so callers never need to set it themselves.
     */
    suspend fun updateMemo(item: Memo) = memoDao.update(item.copy(updatedAt = System.currentTimeMillis()))
    suspend fun deleteMemo(item: Memo) {
        // Attachment rows are read and their files deleted while the rows still exist; reversing
        // the order would lose the paths and leave orphan files.
        deleteAttachmentFiles(attDao.getForOwnerOnce("memo", item.id))
        attDao.deleteForOwner("memo", item.id)
        memoDao.delete(item)
    }

    // ---- 笔记 ----
    suspend fun addNote(text: String, date: String) =
        noteDao.insert(Note(text = text, date = date))
    suspend fun updateNote(item: Note) = noteDao.update(item.copy(updatedAt = System.currentTimeMillis()))
    suspend fun deleteNote(item: Note) {
        deleteAttachmentFiles(attDao.getForOwnerOnce("note", item.id))
        attDao.deleteForOwner("note", item.id)
        noteDao.delete(item)
    }

    /**
     * Only the bare file name is passed on, because AttachmentHelper resolves it against its own
     * directory. Blank thumbnail paths are skipped.
     */
    private fun deleteAttachmentFiles(list: List<Attachment>) {
        list.forEach { a ->
            AttachmentHelper.deleteFile(context, File(a.path).name)
            if (a.thumbPath.isNotBlank()) {
                AttachmentHelper.deleteFile(context, File(a.thumbPath).name)
            }
        }
    }

    // ---- 附件 ----
    suspend fun addAttachment(item: Attachment) = attDao.insert(item)
    suspend fun addMemoWithAttachment(text: String, date: String, att: Attachment) {
        // The id returned by the insert becomes the attachment's ownerId, linking the two records.
        val id = memoDao.insert(Memo(text = text, date = date))
        addAttachment(att.copy(ownerId = id))
    }
    suspend fun deleteAttachment(item: Attachment) = attDao.delete(item)
    suspend fun getAttachmentsFor(ownerType: String, ownerId: Long) =
        attDao.getForOwnerOnce(ownerType, ownerId)
    suspend fun allAttachmentsOnce() = attDao.getAllOnce()

    // ---- 全量快照 ----
    data class DataSnapshot(
        val anniversaries: List<Anniversary> = emptyList(),
        val memos: List<Memo> = emptyList(),
        val notes: List<Note> = emptyList(),
        val attachments: List<Attachment> = emptyList()
    )

    suspend fun snapshot(): DataSnapshot = DataSnapshot(
        anniversaries = annDao.getAllOnce(),
        memos = memoDao.getAllOnce(),
        notes = noteDao.getAllOnce(),
        attachments = attDao.getAllOnce()
    )

    /**
     * 附件恢复：
     * 1) ownerId 用"原文件里 ownerType/ownerDate/ownerText" 查到本机匹配的主记录拿到真 id；
     * 2) 原始二进制写到本机 attachments 目录重新生成 path/thumbPath，再插入新 Attachment。
     * 找不到匹配主记录则跳过并返回 false。
     */
    suspend fun restoreAttachment(
        ownerType: String, ownerDate: String, ownerText: String,
        att: Attachment, data: ByteArray, thumbData: ByteArray? = null
    ): Boolean {
        // An unknown ownerType or no matching owner returns false before any file or row is
        // written.
        val newOwnerId = when (ownerType) {
            "memo" -> memoDao.findId(ownerDate, ownerText)
            "note" -> noteDao.findId(ownerDate, ownerText)
            else -> null
        } ?: return false

        val dir = java.io.File(context.filesDir, "attachments")
        if (!dir.exists()) dir.mkdirs()

        fun saveFile(bytes: ByteArray, name: String): String {
            // A blank name falls back to a timestamp name such as "att_123".
            val fileName = name.ifBlank { "att_${System.currentTimeMillis()}" }
            var outFile = java.io.File(dir, fileName)
            // On a name clash, a millisecond prefix is added, so an existing "a.jpg" becomes
            // "123_a.jpg".
            if (outFile.exists()) outFile = java.io.File(dir, "${System.currentTimeMillis()}_$fileName")
            outFile.writeBytes(bytes)
            return outFile.absolutePath
        }

        val path = saveFile(data, java.io.File(att.path).name)
        // A thumbnail is written only for non-empty bytes. Without a stored thumbnail name it is
        // named "thumb_" plus the main file name; otherwise thumbPath stays "".
        val thumbPath = if (thumbData != null && thumbData.isNotEmpty())
            saveFile(thumbData, java.io.File(att.thumbPath).name.ifBlank { "thumb_${java.io.File(att.path).name}" })
        else ""

        // The id is reset to 0 and the size is taken from the restored bytes, not from the
        // imported record.
        attDao.insert(att.copy(id = 0, ownerId = newOwnerId, path = path, thumbPath = thumbPath, size = data.size.toLong()))
        return true
    }

    /**
     * Holds the number of rows actually inserted per kind. Skipped duplicates and attachments are
     * not counted.
     */
    data class ImportStat(val anniversary: Int, val memo: Int, val note: Int)

    /**
     * 增量导入：为避免重复堆积，对纪念日按"标题+类型+日期+重复规则"判重，
     * 备忘/笔记按"日期+内容"判重。只插入本地还没有的记录。
     */
    suspend fun importData(data: DataSnapshot): ImportStat {
        /**
         * The lists are mutable so that each inserted item joins them. A later identical entry in
         * the same snapshot is then also treated as a duplicate: two equal memos give m = 1.
         */
        val exA = annDao.getAllOnce().toMutableList()
        val exM = memoDao.getAllOnce().toMutableList()
        val exN = noteDao.getAllOnce().toMutableList()
        var a = 0; var m = 0; var n = 0
        data.anniversaries.forEach { e ->
            val dup = exA.any { x ->
                x.title == e.title && x.calendar == e.calendar && x.date == e.date &&
                    x.lunarMonth == e.lunarMonth && x.lunarDay == e.lunarDay &&
                    x.lunarLeap == e.lunarLeap && x.repeatType == e.repeatType && x.dateYear == e.dateYear
            }
            // Anniversaries must match on every calendar field, so the same title on a different
            // lunar day still counts as new.
            if (!dup) { val item = e.copy(id = 0); addAnniversary(item); exA.add(item); a++ }
        }
        data.memos.forEach { e ->
            val dup = exM.any { x -> x.text == e.text && x.date == e.date }
            if (!dup) { val item = e.copy(id = 0); memoDao.insert(item); exM.add(item); m++ }
        }
        data.notes.forEach { e ->
            val dup = exN.any { x -> x.text == e.text && x.date == e.date }
            if (!dup) { val item = e.copy(id = 0); noteDao.insert(item); exN.add(item); n++ }
        }
        return ImportStat(a, m, n)
    }

    /** 清空勾选的模块及其关联附件（含本地文件） */
    suspend fun clearData(ann: Boolean, memo: Boolean, note: Boolean) {
        // Anniversaries own no attachments, so only memos and notes need file cleanup.
        if (ann) annDao.deleteAll()
        if (memo || note) {
            val allAtt = attDao.getAllOnce()
            // Keeps only the attachments of the modules being cleared. The files go first, then
            // their rows, and the owner tables are emptied last.
            val targets = allAtt.filter {
                (memo && it.ownerType == "memo") || (note && it.ownerType == "note")
            }
            deleteAttachmentFiles(targets)
            targets.forEach { attDao.delete(it) }
        }
        if (memo) memoDao.deleteAll()
        if (note) noteDao.deleteAll()
    }



    /**
     * Returns the first date on or after today. It returns null for an unparsable solar date, a
     * failed lunar conversion or an unknown calendar.
     */
    fun nextOccurrence(item: Anniversary, today: LocalDate = LocalDate.now()): LocalDate? {
        return when {
            // 阳历：支持 2/29 闰日规则
            item.calendar == "solar" && item.date.isNotBlank() -> {
                val base = try {
                    LocalDate.parse(item.date)
                } catch (_: DateTimeParseException) {
                    return null
                }
                // A one-off solar date is returned as is even when it is past, which lets
                // countdownText report negative days.
                if (item.repeatType == "once") base
                else if (base.monthValue == 2 && base.dayOfMonth == 29) {
                    // 闰日：找下一个闰年的 2/29（若今年已有且未来则用今年）
                    var y = maxOf(base.year, today.year)
                    while (!java.time.Year.isLeap(y.toLong())) y++
                    if (LocalDate.of(y, 2, 29).isBefore(today)) {
                        var y2 = y + 1
                        while (!java.time.Year.isLeap(y2.toLong())) y2++
                        LocalDate.of(y2, 2, 29)
                    } else LocalDate.of(y, 2, 29)
                } else {
                    // Base 2019-12-25 with today 2025-12-26 gives 2025-12-25, which is before
                    // today, so the result is 2026-12-25.
                    val next = base.withYear(today.year)
                    if (next.isBefore(today)) next.plusYears(1) else next
                }
            }
            // 阴历：逐年将农历转为阳历再判断
            item.calendar == "lunar" -> {
                // 单次纪念不重复：直接换算它自己农历年对应的阳历日期
                if (item.repeatType == "once" && item.dateYear in 1900..2100) {
                    return LunarUtils.lunarToSolar(item.dateYear, item.lunarMonth, item.lunarDay, item.lunarLeap)
                }
                // The search starts one year back because late months of a lunar year fall early
                // in the next solar year. Four years are tried, and the result is null if none
                // gives a date on or after today.
                val lunarStart = today.year - 1
                val lunarEnd = today.year + 2
                var occurrence: LocalDate? = null
                for (y in lunarStart..lunarEnd) {
                    val solar = LunarUtils.lunarToSolar(y, item.lunarMonth, item.lunarDay, item.lunarLeap)
                    if (solar != null && !solar.isBefore(today)) { occurrence = solar; break }
                }
                occurrence
            }
            else -> null
        }
    }

    /** 倒计时文本 */
    fun countdownText(item: Anniversary, today: LocalDate = LocalDate.now()): String {
        val next = nextOccurrence(item, today) ?: return ""
        // The day count is negative only for a past one-off date. For example, 3 days gives "还有 3
        // 天" and -2 gives "已过去 2 天".
        val days = java.time.temporal.ChronoUnit.DAYS.between(today, next).toInt()
        return when {
            days == 0 -> "就是今天"
            days == 1 -> "明天"
            days > 0 -> "还有 ${days} 天"
            else -> "已过去 ${-days} 天"
        }
    }
}
