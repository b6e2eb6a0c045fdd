/*
 * Acts as an invisible trampoline for the widget's record button. It checks the microphone
 * permission and, on Android 13+, the notification permission. It then sends the recording service
 * a stop or toggle action based on the stored recording flag and finishes. Without microphone
 * permission it opens MainActivity instead.
 */
package com.example.dingdang.widget

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.example.dingdang.MainActivity

/**
 * 桌面部件「开始记录/停止录音」按钮的目标 Activity。
 *
 * 检查麦克风与通知权限后，按当前录音状态拉起录音服务，随即 finish（零 UI）。
 */
class WidgetRecordActivity : ComponentActivity() {

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the Activity starts. The callback ignores the grant result, so a denial still starts the
     * service.
     */
    private val notificationPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        // 无论是否授予通知权限，都启动服务
        startRecordService()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ctx = this

        // 录音需要麦克风权限，未授权时引导用户回主界面
        val hasMic = ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED
        // This branch closes the Activity without contacting the service.
        if (!hasMic) {
            Toast.makeText(ctx, "请先打开叮当记事并允许麦克风权限", Toast.LENGTH_LONG).show()
            try {
                startActivity(
                    Intent(this, MainActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            } catch (_: Exception) {
            }
            finish()
            return
        }

        // Android 13+ 通知权限：未授予时先请求，回调后再启动
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            // Returning without finish() keeps the Activity alive for the permission dialog;
            // startRecordService() in the callback finishes it.
            return
        }
        startRecordService()
    }

    /** 根据当前录音状态决定是开始还是停止录音，并拉起服务。 */
    private fun startRecordService() {
        val ctx = this
        // 录音中 → 发 STOP；未录音 → 发 TOGGLE（开始录）
        val action = if (WidgetPrefs.isRecording(ctx)) {
            "com.example.dingdang.widget.RECORD_STOP"
        } else {
            WidgetActionReceiver.ACTION_RECORD_TOGGLE
        }
        val svc = Intent(ctx, WidgetRecordService::class.java).setAction(action)
        try {
            // A refused start is reported by a toast, and finish() below runs either way.
            ContextCompat.startForegroundService(this, svc)
        } catch (e: Exception) {
            Toast.makeText(ctx, "录音启动失败：${e.message ?: ""}", Toast.LENGTH_SHORT).show()
        }
        // 关闭壳 Activity
        finish()
    }
}
