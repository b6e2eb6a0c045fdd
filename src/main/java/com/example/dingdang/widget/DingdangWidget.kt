/*
 * Renders a home-screen widget showing the date with weekday and lunar date, the nearest festival,
 * solar term and anniversary, the latest memo, and a record button. Every refresh path ends in
 * updateOne, which first pushes a placeholder built from the date alone and then loads repository
 * data on an IO coroutine before rendering again on the main thread. buildViews does all the
 * rendering and is called with null data for the placeholder. Per-id jobs in a process-wide map
 * ensure that only the newest load for a widget keeps running.
 */
package com.example.dingdang.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.util.Log
import android.widget.RemoteViews
import com.example.dingdang.MainActivity
import com.example.dingdang.R
import com.example.dingdang.data.Repository
import com.example.dingdang.util.LunarUtils
import java.io.File
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Collections
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 桌面小组件：日期与农历、最近的节日/节气/纪念日、最新一条备忘及录音按钮。
 */
class DingdangWidget : AppWidgetProvider() {

    /**
     * Each id is wrapped in its own try, so one widget that fails still lets the rest update.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        Log.d(TAG, "onUpdate ids=${appWidgetIds.joinToString()}")
        // 每个 id 先同步占位渲染，再异步取数
        appWidgetIds.forEach {
            try { updateOne(context, appWidgetManager, it) } catch (e: Exception) {
                Log.e(TAG, "updateOne failed id=$it", e)
            }
        }
    }

    /**
     * Runs when the first instance is placed; refreshAll then looks up every id itself.
     */
    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        refreshAll(context)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // super.onReceive goes first so that AppWidgetProvider still routes its standard
        // broadcasts to onUpdate and onEnabled. A null action becomes "", which matches no branch
        // and is ignored.
        super.onReceive(context, intent)
        when (intent.action ?: "") {
            ACTION_REFRESH,
            Intent.ACTION_SCREEN_ON,
            Intent.ACTION_USER_PRESENT,
            Intent.ACTION_TIME_CHANGED,
            Intent.ACTION_TIMEZONE_CHANGED,
            Intent.ACTION_DATE_CHANGED -> {
                Log.d(TAG, "onReceive action=${intent.action}")
                refreshAll(context)
            }
        }
    }

    companion object {
        private const val TAG = "DingdangWidget"
        const val ACTION_REFRESH = "com.example.dingdang.widget.REFRESH"

        /** 每个 widget id 一个 Job，刷新时取消旧的再启动新的 */
        private val refreshJobs = Collections.synchronizedMap(LinkedHashMap<Int, Job>())
        /**
         * SupervisorJob keeps one failed load from cancelling the scope and with it the loads of
         * other widgets. The scope lives in the companion, so it is shared by every provider
         * instance in the process.
         */
        private val refreshScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        fun refreshAll(context: Context) {
            try {
                val mgr = AppWidgetManager.getInstance(context)
                // Only this provider's widgets are returned; an empty array means nothing is
                // rendered.
                val ids = mgr.getAppWidgetIds(ComponentName(context, DingdangWidget::class.java))
                Log.d(TAG, "refreshAll ids=${ids.joinToString()}")
                ids.forEach { updateOne(context, mgr, it) }
            } catch (e: Exception) {
                Log.e(TAG, "refreshAll failed", e)
            }
        }

        /**
         * It does exactly what refreshAll does: a full re-render of every widget.
         */
        fun refreshListOnly(context: Context) = refreshAll(context)

        /**
         * 单个 widget 渲染：同步占位(不读磁盘) → launch IO 取数 → 主线程完成刷新。
         * 启动前取消同 id 的旧任务。
         */
        private fun updateOne(context: Context, mgr: AppWidgetManager, id: Int) {
            // The placeholder is built with this date and no disk access, so the widget shows the
            // date at once.
            val today = LocalDate.now()
            // ── 同步占位渲染（不读磁盘）──
            mgr.updateAppWidget(id, buildViews(context, id, today, null, null))
            // ── 异步取数，完成后在主线程刷新 ──
            refreshJobs[id]?.cancel()
            // The previous job for this id was cancelled just before. Cancellation takes effect at
            // suspension points such as withContext, so an older load stopped there cannot
            // overwrite this newer render.
            refreshJobs[id] = refreshScope.launch {
                try {
                    val repo = Repository(context)
                    val snap = repo.snapshot()
                    // The nearest anniversary on or after today. Occurrences that are null or
                    // negative are dropped, and the smallest day count wins. For example,
                    // occurrences 4 and 19 days ahead give Line(4, title). With no anniversaries
                    // the result is null.
                    val ann = snap.anniversaries
                        .mapNotNull { a ->
                            repo.nextOccurrence(a, today)?.let { nxt ->
                                val days = ChronoUnit.DAYS.between(today, nxt).toInt()
                                if (days >= 0) Line(days, a.title) else null
                            }
                        }
                        .sortedBy { it.days }
                        .firstOrNull()
                    // The memo with the greatest createdAt, or null when there are no memos.
                    val latest = snap.memos.maxByOrNull { it.createdAt }
                    // 仅保留文件仍存在的备忘录音附件，按备忘 id 分组
                    val audioByOwner = repo.allAttachmentsOnce()
                        .filter { it.ownerType == "memo" && it.type == "audio" && File(it.path).exists() }
                        .groupBy { it.ownerId }
                    // audioPath is the path of that memo's first audio attachment whose file still
                    // exists, or null if there is none.
                    val lm = latest?.let { m ->
                        LatestMemo(
                            id = m.id,
                            text = m.text,
                            date = m.date,
                            audioPath = audioByOwner[m.id]?.firstOrNull()?.path
                        )
                    }
                    // The date is read again because the load may cross midnight, and the final
                    // render should show the current day.
                    val renderToday = LocalDate.now()
                    withContext(Dispatchers.Main) {
                        mgr.updateAppWidget(id, buildViews(context, id, renderToday, ann, lm))
                    }
                } catch (e: CancellationException) {
                    Log.d(TAG, "async load cancelled id=$id")
                } catch (e: Exception) {
                    Log.e(TAG, "async load failed id=$id", e)
                }
            }
        }

        /**
         * Request codes are the widget id plus a fixed offset per target. For widget 5 they are
         * 105 for the time, 115 for line1, 125 for the festival, 135 for the term, 145 for the
         * anniversary, 155 for the memo, 165 for record and 305 for settings. Codes of widgets whose
         * ids differ by 10 or more can meet, so openPi also sets the page key as the action.
         */
        fun buildViews(context: Context, id: Int, today: LocalDate, ann: Line?, latestMemo: LatestMemo?): RemoteViews {
            val views = RemoteViews(context.packageName, R.layout.widget_layout)

            // 点击：时间/节日/节气→配置的外部应用（无则回退广播）；其余→APP 对应页面
            views.setOnClickPendingIntent(R.id.widget_time, linkPi(context, id + 100, WidgetPrefs.clockAppPackage(context), "com.example.dingdang.widget.OPEN_CLOCK"))
            views.setOnClickPendingIntent(R.id.widget_line1, openPi(context, id + 110, "open_calendar"))
            views.setOnClickPendingIntent(R.id.widget_btn_settings, openPi(context, id + 300, "open_widget_settings"))
            views.setOnClickPendingIntent(R.id.widget_festival, linkPi(context, id + 120, WidgetPrefs.festivalAppPackage(context), "com.example.dingdang.widget.OPEN_FESTIVAL_APP"))
            views.setOnClickPendingIntent(R.id.widget_term, linkPi(context, id + 130, WidgetPrefs.termAppPackage(context), "com.example.dingdang.widget.OPEN_WEATHER"))
            views.setOnClickPendingIntent(R.id.widget_anniversary, openPi(context, id + 140, "open_anniversary"))
            // 备忘点击：有录音→广播播放；无→打开备忘列表
            if (latestMemo?.audioPath != null) {
                // FLAG_UPDATE_CURRENT replaces the extras on an existing PendingIntent with the
                // same request code, so the path and id always match the memo shown.
                val play = Intent(context, WidgetActionReceiver::class.java).apply {
                    action = "com.example.dingdang.widget.PLAY"
                    putExtra("audio_path", latestMemo.audioPath)
                    putExtra("memo_id", latestMemo.id)
                }
                views.setOnClickPendingIntent(R.id.widget_line3,
                    PendingIntent.getBroadcast(context, id + 150, play, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
            } else {
                views.setOnClickPendingIntent(R.id.widget_line3, openPi(context, id + 150, "open_memo_list"))
            }

            // 录音按钮，图标随录音状态切换
            // WidgetRecordActivity checks the microphone permission before it starts the service.
            val recIntent = Intent(context, WidgetRecordActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            views.setOnClickPendingIntent(R.id.widget_btn_record, PendingIntent.getActivity(context, id + 160, recIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
            // The icon comes from the stored recording flag at render time, so it only changes
            // when the widget is rendered again.
            views.setImageViewResource(R.id.widget_btn_record, if (WidgetPrefs.isRecording(context)) R.drawable.widget_ic_record_on else R.drawable.widget_ic_record)

            // line1：日期 + 星期 + 农历
            val wk = when (today.dayOfWeek.value) {1 -> "周一"; 2 -> "周二"; 3 -> "周三"; 4 -> "周四"; 5 -> "周五"; 6 -> "周六"; else -> "周日"}
            // A null result or an exception leaves this empty. trim then drops the trailing em
            // space, so "3.5 周三" is shown without padding.
            val lunar = try { LunarUtils.solarToLunar(today.year, today.monthValue, today.dayOfMonth)?.let { "农历${it.monthCn}${it.dayCn}" }.orEmpty() } catch (e: Exception) { "" }
            views.setTextViewText(
                R.id.widget_line1,
                "${today.monthValue}.${today.dayOfMonth}\u2003$wk\u2003$lunar".trim()
            )

            // 节日/节气/纪念日：在前一年至后两年的列表中找最近一项；出错时显示占位
            try {
                // Four years are combined so that a next occurrence exists even near year end,
                // including lunar festivals that land in the next solar year.
                val allFestivals = (LunarUtils.yearSolarFestivals(today.year - 1) + LunarUtils.yearSolarFestivals(today.year) + LunarUtils.yearSolarFestivals(today.year + 1) + LunarUtils.yearSolarFestivals(today.year + 2) + LunarUtils.yearLunarFestivals(today.year - 1) + LunarUtils.yearLunarFestivals(today.year) + LunarUtils.yearLunarFestivals(today.year + 1) + LunarUtils.yearLunarFestivals(today.year + 2))
                val allTerms = LunarUtils.yearTerms(today.year - 1) + LunarUtils.yearTerms(today.year) + LunarUtils.yearTerms(today.year + 1) + LunarUtils.yearTerms(today.year + 2)
                views.setTextViewText(R.id.widget_festival, eventText(nextPair(allFestivals, today)))
                views.setTextViewText(R.id.widget_term, eventText(nextPair(allTerms, today)))
                // 纪念日：没有时留空
                views.setTextViewText(R.id.widget_anniversary, if (ann == null) "" else eventText(Pair(ann.name, ann.days)))
            } catch (e: Exception) {
                // Any failure blanks all three slots, with a dash in the festival slot so the row
                // is still visible.
                Log.e(TAG, "bind events failed", e)
                views.setTextViewText(R.id.widget_festival, "—")
                views.setTextViewText(R.id.widget_term, "")
                views.setTextViewText(R.id.widget_anniversary, "")
            }

            // line3：最新一条备忘，后附 M.D 日期
            views.setTextViewText(R.id.widget_line3, latestMemo?.let { m ->
                val parts = m.date.split("-")
                // The memo date is split on "-", expecting year-month-day. A date ending -03-05
                // becomes "3.5". Any missing or non-numeric part drops the suffix.
                val md = parts.getOrNull(1)?.toIntOrNull()?.let { mm -> parts.getOrNull(2)?.toIntOrNull()?.let { dd -> "$mm.$dd" } }
                m.text + (md?.let { " $it" } ?: "")
            } ?: "暂无备忘")

            // 正在播放该备忘录音时高亮
            val playing = latestMemo?.audioPath != null && latestMemo.id == WidgetPrefs.playingMemoId(context)
            // These are ARGB values: salmon while playing, opaque white otherwise.
            views.setTextColor(R.id.widget_line3, if (playing) 0xFFFF6B5A.toInt() else 0xFFFFFFFF.toInt())

            // 各行上方间距：设置值(dp)换算为 px
            val xxlPx = (WidgetPrefs.spacingExtra(context) * context.resources.displayMetrics.density).toInt()
            val innerIds = intArrayOf(R.id.widget_line1, R.id.widget_festival, R.id.widget_term, R.id.widget_anniversary, R.id.widget_line3)
            for (vid in innerIds) views.setViewPadding(vid, 0, xxlPx, 0, 0)

            // 应用外观设置
            WidgetPrefs.apply(views, context)
            return views
        }

        /**
         * The boolean extra named by key tells MainActivity which page to open, and a null key
         * launches it plainly. The key is the action too, so two pages' intents never match as one
         * PendingIntent when their request codes meet. CLEAR_TOP reuses an existing instance rather
         * than stacking a new one.
         */
        private fun openPi(context: Context, id: Int, key: String?): PendingIntent =
            PendingIntent.getActivity(context, id, Intent(context, MainActivity::class.java).apply {
                if (key != null) { putExtra(key, true); action = key }; flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        private fun broadcastPi(context: Context, id: Int, action: String): PendingIntent =
            PendingIntent.getBroadcast(context, id, Intent(context, WidgetActionReceiver::class.java).apply { this.action = action }, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        /** 配置了可启动的外部应用包名时打开该应用，否则回退为广播 */
        private fun linkPi(context: Context, id: Int, pkg: String, fallbackAction: String): PendingIntent {
            // A blank package skips the lookup. A package with no launch intent, or a lookup that
            // throws, also falls back to the broadcast.
            if (pkg.isNotBlank()) {
                val launch = try { context.packageManager.getLaunchIntentForPackage(pkg) } catch (e: Exception) { null }
                if (launch != null) {
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    return PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                }
            }
            return broadcastPi(context, id, fallbackAction)
        }

        /**
         * Finds the entry with the smallest non-negative day count. Dates that fail to parse are
         * skipped. With a strict comparison, the first of several tied entries wins. With no match
         * the result is ("", Int.MAX_VALUE), which eventText turns into an empty string.
         */
        private fun nextPair(list: List<LunarUtils.FestivalItem>, today: LocalDate): Pair<String, Int> {
            var bestName = ""; var bestD = Int.MAX_VALUE
            for (f in list) {
                val d = try { ChronoUnit.DAYS.between(today, LocalDate.parse(f.date)).toInt() } catch (e: Exception) { continue }
                if (d in 0..<bestD) { bestD = d; bestName = f.name }
            }
            return Pair(bestName, bestD)
        }

        /** "名称(距今天数)"，当天则名称加粗；名称为空返回空串 */
        private fun eventText(p: Pair<String, Int>): CharSequence {
            // For the same day only the name is shown, in bold. Otherwise the day count follows in
            // brackets, such as "name(3)".
            val (n, d) = p
            if (n.isEmpty()) return ""
            return android.text.SpannableStringBuilder().apply {
                if (d == 0) { append(n); setSpan(StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }
                else append("$n($d)")
            }
        }

        /**
         * Line carries the day count until the next occurrence and its title. LatestMemo carries a
         * nullable audio path that decides the click action.
         */
        data class Line(val days: Int, val name: String)
        data class LatestMemo(val id: Long, val text: String, val date: String, val audioPath: String?)
    }
}
