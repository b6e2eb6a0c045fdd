/*
 * Handles the widget's broadcast actions. The record toggle is forwarded to the recording
 * foreground service, and PLAY plays one audio file. Three open actions launch the external app
 * whose package the user stored in WidgetPrefs. Playback goes through a single MediaPlayer kept in
 * the companion object, so every receiver instance shares it and each new PLAY releases the
 * previous one first. While a file plays, WidgetPrefs holds its memo id and the widget list is
 * refreshed; completion, an error or a failed start all reset the id to -1 and refresh again.
 */
package com.example.dingdang.widget

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.widget.Toast
import androidx.core.content.ContextCompat
import java.io.File

/**
 * 处理桌面组件内联动作：
 * - 录音切换（转发给录音前台服务）
 * - 播放指定录音（ACTION_PLAY）
 * - 打开时钟 / 节气 / 节日链接应用（未配置或未安装时 Toast 提示）
 */
class WidgetActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            ACTION_RECORD_TOGGLE -> {
                val svc = Intent(context, WidgetRecordService::class.java).apply {
                    action = ACTION_RECORD_TOGGLE
                }
                try {
                    // ContextCompat chooses startForegroundService or startService by API level;
                    // any exception from the start is shown as a toast instead of escaping the
                    // receiver.
                    ContextCompat.startForegroundService(context, svc)
                } catch (e: Exception) {
                    Toast.makeText(context, "录音启动失败：${e.message ?: ""}", Toast.LENGTH_SHORT).show()
                }
            }
            ACTION_PLAY -> {
                // A missing path ends handling. A missing memo id falls back to -1, the value
                // WidgetPrefs uses for "nothing playing", so no row gets marked.
                val path = intent.getStringExtra(EXTRA_PATH) ?: return
                val memoId = intent.getLongExtra(EXTRA_MEMO_ID, -1L)
                if (path.isNotBlank()) play(context, path, memoId)
            }
            ACTION_OPEN_CLOCK -> openClock(context)
            ACTION_OPEN_WEATHER -> openWeather(context)
            ACTION_OPEN_FESTIVAL_APP -> openFestivalApp(context)
        }
    }

    /** 拉起目标 App 的启动 Activity；启动失败时 Toast 提示。 */
    private fun startApp(context: Context, launch: Intent) {
        // The receiver's context is not an Activity, so the launch needs its own task.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(launch)
        } catch (e: Exception) {
            Toast.makeText(context, "无法打开应用：${e.message ?: ""}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A blank package means no app has been chosen yet; a chosen package that cannot be resolved
     * gets the not-installed toast instead. openWeather and openFestivalApp follow the same flow
     * with their own keys.
     */
    private fun openClock(context: Context) {
        val pkg = WidgetPrefs.clockAppPackage(context)
        if (pkg.isBlank()) {
            Toast.makeText(context, "请先在部件设置中选择时钟链接应用", Toast.LENGTH_SHORT).show()
            return
        }
        if (!openChosenApp(context, pkg)) Toast.makeText(context, "所选应用未安装", Toast.LENGTH_SHORT).show()
    }

    private fun openWeather(context: Context) {
        val pkg = WidgetPrefs.termAppPackage(context)
        if (pkg.isBlank()) {
            Toast.makeText(context, "请先在部件设置中选择节气链接应用", Toast.LENGTH_SHORT).show()
            return
        }
        if (!openChosenApp(context, pkg)) Toast.makeText(context, "所选应用未安装", Toast.LENGTH_SHORT).show()
    }

    private fun openFestivalApp(context: Context) {
        val pkg = WidgetPrefs.festivalAppPackage(context)
        if (pkg.isBlank()) {
            Toast.makeText(context, "请先在部件设置中选择节日链接应用", Toast.LENGTH_SHORT).show()
            return
        }
        if (!openChosenApp(context, pkg)) Toast.makeText(context, "所选应用未安装", Toast.LENGTH_SHORT).show()
    }

    /** 拉起用户在设置里选定的应用；未配置/未安装时返回 false。 */
    private fun openChosenApp(context: Context, pkg: String): Boolean {
        if (pkg.isBlank()) return false
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry, which makes the caller show the not-installed toast.
        val launch = context.packageManager.getLaunchIntentForPackage(pkg) ?: return false
        startApp(context, launch)
        return true
    }

    private fun play(context: Context, path: String, memoId: Long) {
        // Checked before anything else, so a deleted recording leaves the playing id and the
        // current player untouched.
        if (!File(path).exists()) {
            Toast.makeText(context, "录音文件已丢失", Toast.LENGTH_SHORT).show()
            return
        }
        try {
            // Releasing first keeps at most one player alive, so tapping another row stops the
            // current one.
            releasePlayer()
            // 记录播放项，仅刷新列表
            WidgetPrefs.setPlayingMemoId(context, memoId)
            DingdangWidget.refreshListOnly(context)
            // Stored before prepare(), so the catch below releases a player that failed to prepare
            // or start.
            val mp = MediaPlayer()
            player = mp
            mp.apply {
                setDataSource(path)
                setOnCompletionListener {
                    WidgetPrefs.setPlayingMemoId(context, -1L)
                    DingdangWidget.refreshListOnly(context)
                    releasePlayer()
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                setOnErrorListener { _, _, _ ->
                    WidgetPrefs.setPlayingMemoId(context, -1L)
                    DingdangWidget.refreshListOnly(context)
                    releasePlayer()
                    Toast.makeText(context, "播放失败，文件可能损坏", Toast.LENGTH_SHORT).show()
                    true
                }
                // prepare() is synchronous and throws for unreadable or unsupported data, which
                // the catch below turns into a reset and a toast.
                prepare()
                start()
            }
        } catch (e: Exception) {
            WidgetPrefs.setPlayingMemoId(context, -1L)
            DingdangWidget.refreshListOnly(context)
            releasePlayer()
            Toast.makeText(context, "播放失败：${e.message ?: "未知错误"}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun releasePlayer() {
        try { player?.release() } catch (_: Exception) {}
        player = null
    }

    companion object {
        const val ACTION_RECORD_TOGGLE = "com.example.dingdang.widget.RECORD_TOGGLE"
        const val ACTION_PLAY = "com.example.dingdang.widget.PLAY"
        const val ACTION_OPEN_CLOCK = "com.example.dingdang.widget.OPEN_CLOCK"
        const val ACTION_OPEN_WEATHER = "com.example.dingdang.widget.OPEN_WEATHER"
        const val ACTION_OPEN_FESTIVAL_APP = "com.example.dingdang.widget.OPEN_FESTIVAL_APP"
        const val EXTRA_PATH = "audio_path"
        const val EXTRA_MEMO_ID = "memo_id"

        /**
         * Android creates a new receiver instance per broadcast, so this companion field is what
         * lets a later PLAY or a listener reach the running player.
         */
        private var player: MediaPlayer? = null

        /** 供 RemoteViews 列表项模板使用的播放 Intent（带 PendingIntent 可变标志）。 */
        fun rowTemplate(context: Context): PendingIntent {
            val intent = Intent(context, WidgetActionReceiver::class.java).setAction(ACTION_PLAY)
            // FLAG_MUTABLE lets each list row's fill-in intent add EXTRA_PATH and EXTRA_MEMO_ID to
            // this shared template.
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            return PendingIntent.getBroadcast(context, 400, intent, flags)
        }
    }
}
