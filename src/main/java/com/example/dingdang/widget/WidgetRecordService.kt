/*
 * Foreground service (microphone) behind the widget's record button. RECORD_TOGGLE starts a
 * recording when none runs and stops it otherwise; RECORD_STOP stops. A stopped recording becomes
 * today's memo 🎙️ 语音备忘（N秒） with its audio attached. The recording flag in WidgetPrefs
 * drives the widget's icon and is set only once the recorder has started.
 */
package com.example.dingdang.widget

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.widget.Toast
import com.example.dingdang.data.Repository
import com.example.dingdang.util.AttachmentHelper
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class WidgetRecordService : Service() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var recorder: AttachmentHelper.Recorder? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A service started with startForegroundService must call startForeground, even to stop.
        startInForeground(NOTIFICATION_ID, notification())
        when (intent?.action) {
            WidgetActionReceiver.ACTION_RECORD_TOGGLE -> if (recorder == null && !WidgetPrefs.isRecording(this)) start() else stop()
            ACTION_RECORD_STOP -> stop()
            else -> if (recorder == null) finish()
        }
        return START_NOT_STICKY
    }

    private fun start() {
        val r = AttachmentHelper.Recorder(this)
        try {
            r.start()
        } catch (e: Exception) {
            Log.e(TAG, "recorder failed to start", e)
            Toast.makeText(this, "录音启动失败：${e.message ?: ""}", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        recorder = r
        WidgetPrefs.setRecording(this, true)
        DingdangWidget.refreshAll(this)
    }

    private fun stop() {
        val result = recorder?.stop()
        recorder = null
        WidgetPrefs.setRecording(this, false)
        if (result == null) { finish(); return }
        val (name, seconds) = result
        val file = File(AttachmentHelper.fullPath(this, name))
        scope.launch {
            Repository(applicationContext).addMemoWithAttachment(
                "🎙️ 语音备忘（${seconds}秒）", LocalDate.now().toString(),
                AttachmentHelper.attachmentFor(file, "audio", duration = seconds).copy(ownerType = "memo")
            )
            Toast.makeText(this@WidgetRecordService, "已保存录音备忘", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /** Refreshes the widget and ends the service. */
    private fun finish() {
        DingdangWidget.refreshAll(this)
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    override fun onDestroy() {
        recorder?.cancel()
        recorder = null
        if (WidgetPrefs.isRecording(this)) WidgetPrefs.setRecording(this, false)
        scope.cancel()
        super.onDestroy()
    }

    private fun notification(): Notification {
        val nm = getSystemService(NotificationManager::class.java)!!
        nm.createNotificationChannel(NotificationChannel(CHANNEL, "录音", NotificationManager.IMPORTANCE_LOW))
        return Notification.Builder(this, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_btn_speak_now)
            .setContentTitle("叮当记事")
            .setContentText("正在录音…再点一次部件上的麦克风保存")
            .setOngoing(true)
            .build()
    }

    private fun startInForeground(id: Int, n: Notification) {
        if (Build.VERSION.SDK_INT >= 30) startForeground(id, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
        else startForeground(id, n)
    }

    companion object {
        private const val TAG = "WidgetRecordService"
        private const val CHANNEL = "widget_record"
        private const val NOTIFICATION_ID = 7
        const val ACTION_RECORD_STOP = "com.example.dingdang.widget.RECORD_STOP"
    }
}
