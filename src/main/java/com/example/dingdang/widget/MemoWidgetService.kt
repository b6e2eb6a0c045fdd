/*
 * Feeds a collection widget with one row per memo dated today or later. The factory reloads rows
 * synchronously on creation and on every data-set change, reading memos and attachments from the
 * repository. getViewAt turns each row into a RemoteViews with a month/day prefix, a color marking
 * the memo whose audio is playing, and a click fill-in that carries that audio. When there are no
 * rows, a single placeholder row is shown.
 */
package com.example.dingdang.widget

import android.content.Context
import android.content.Intent
import android.util.TypedValue
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.example.dingdang.R
import com.example.dingdang.data.Repository
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class MemoWidgetService : RemoteViewsService() {

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory =
        MemoFactory(applicationContext)

    private class MemoFactory(private val context: Context) : RemoteViewsFactory {

        // audioPath is null when the memo has no audio attachment still on disk. Only rows with a
        // path get a click fill-in.
        private data class Row(val id: Long, val text: String, val audioPath: String?)

        private var rows: List<Row> = emptyList()

        override fun onCreate() { load() }
        override fun onDataSetChanged() { load() }

        // Blocks the calling thread until rows is replaced, so later getCount and getViewAt calls
        // see the new list.
        private fun load() {
            // 在 IO 线程同步加载今天及之后的备忘
            runBlocking(Dispatchers.IO) {
                try {
                    val repo = Repository(context)
                    val snap = repo.snapshot()
                    // Formatted as yyyy-MM-dd and compared as a string with each memo's date.
                    val today = LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE)
                    val attachments = repo.allAttachmentsOnce()
                    // Only memo audio files that still exist count. A memo with several keeps the
                    // first in list order.
                    val audioPathsByMemoId = attachments
                        .filter { it.ownerType == "memo" && it.type == "audio" && File(it.path).exists() }
                        .groupBy { it.ownerId }
                    // Rows are ordered by date, then by creation time within a day.
                    rows = snap.memos
                        .asSequence()
                        .filter { it.date >= today }
                        .sortedWith(compareBy({ it.date }, { it.createdAt }))
                        .map { m ->
                            val prefix = m.date.split("-").let { p ->
                                if (p.size >= 3) "${p[1].toInt()}/${p[2].toInt()} " else ""
                            }
                            // The prefix drops leading zeros: month "03" and day "07" give "3/7 ".
                            // A date without three dash-separated parts gets no prefix.
                            Row(
                                id = m.id,
                                text = prefix + m.text,
                                audioPath = audioPathsByMemoId[m.id]?.firstOrNull()?.path
                            )
                        }
                        .toList()
                } catch (_: Exception) {
                    // Any failure while loading leaves one placeholder row with id -1 and no
                    // audio, so it gets no click fill-in.
                    rows = listOf(Row(-1L, "★ 暂无待办备忘", null))
                }
            }
        }

        override fun onDestroy() { rows = emptyList() }
        // Reports one item even when rows is empty, so getViewAt can show the placeholder text at
        // position 0.
        override fun getCount(): Int = if (rows.isEmpty()) 1 else rows.size
        override fun getLoadingView(): RemoteViews? = null
        override fun getViewTypeCount(): Int = 1
        // Ids are just positions, which matches hasStableIds returning false.
        override fun getItemId(position: Int): Long = position.toLong()
        override fun hasStableIds(): Boolean = false

        override fun getViewAt(position: Int): RemoteViews {
            val rv = RemoteViews(context.packageName, R.layout.widget_memo_row)
            val row = rows.getOrNull(position)
            if (row == null) {
                rv.setTextViewText(R.id.widget_row_text, "★ 暂无待办备忘")
            } else {
                rv.setTextViewText(R.id.widget_row_text, row.text)
                // A row gets the first color only if it has audio and its id equals the id
                // WidgetPrefs reports as playing. Every other row gets the second color.
                val playingId = WidgetPrefs.playingMemoId(context)
                val color = if (row.audioPath != null && row.id == playingId) 0xFFFF6B5A.toInt() else 0xFFFFFFFF.toInt()
                rv.setTextColor(R.id.widget_row_text, color)
                // The fill-in extras merge with the collection's pending-intent template when the
                // row is tapped. Rows without audio set no fill-in.
                if (row.audioPath != null) {
                    val fill = Intent()
                    fill.putExtra("audio_path", row.audioPath)
                    fill.putExtra("memo_id", row.id)
                    rv.setOnClickFillInIntent(R.id.widget_row_root, fill)
                }
            }
            // Applied to every row, including the placeholder: base 11sp times the stored factor,
            // so a factor of 1.5 gives 16.5sp.
            val factor = WidgetPrefs.textScaleFactor(context)
            rv.setTextViewTextSize(R.id.widget_row_text, TypedValue.COMPLEX_UNIT_SP, 11f * factor)
            return rv
        }
    }
}
