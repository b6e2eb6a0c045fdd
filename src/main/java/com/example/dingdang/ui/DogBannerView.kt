/*
 * Shows an animated dog banner that cycles ten drawable frames and turns one pointer gesture into
 * either a help callback or a voice memo. A press that ends before 400 ms calls onOpenHelp. A
 * press held longer triggers beginRecord, which checks the microphone permission, starts an
 * AttachmentHelper.Recorder and stores it in remembered state. Release then calls finishRecord,
 * which stops that same recorder and passes an audio Attachment to onVoiceSaved. A permission
 * denial is split between a short toast and a dialog that opens the app's system settings page.
 */
package com.example.dingdang.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.Image
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.example.dingdang.R
import com.example.dingdang.data.Attachment
import com.example.dingdang.util.AttachmentHelper
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 铛铛小狗 banner。视觉上是可爱的亲亲小狗原地逐帧动画（10 帧循环）；
 * 交互复合：
 *   轻点（<400ms 松手） -> onOpenHelp（看说明）
 *   长按（>=400ms）     -> 开始录音；松手自动保存为语音备忘
 *         （带"● 录音中…"提示，松手即保存，不上锁、不取消）
 */
@Composable
fun DogBanner(
    onOpenHelp: () -> Unit,
    onVoiceSaved: suspend (title: String, date: String, att: Attachment) -> Unit
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()

    // 逐帧循环（~1.8 秒一轮，180ms/帧）
    var frame by remember { mutableStateOf(0) }
    // Keyed on Unit, so the loop starts once and runs until the banner leaves composition; frame
    // steps 0..9 and wraps, e.g. 9 becomes (9 + 1) % 10 = 0, giving about 1.8 s per cycle at 180
    // ms a frame.
    LaunchedEffect(Unit) {
        while (true) {
            delay(180)
            frame = (frame + 1) % 10
        }
    }
    // The list size must stay equal to the modulus used above, or frames[frame] goes out of range
    // or skips frames.
    val frames = listOf(
        R.drawable.kiss_frame_01, R.drawable.kiss_frame_02, R.drawable.kiss_frame_03,
        R.drawable.kiss_frame_04, R.drawable.kiss_frame_05, R.drawable.kiss_frame_06,
        R.drawable.kiss_frame_07, R.drawable.kiss_frame_08, R.drawable.kiss_frame_09,
        R.drawable.kiss_frame_10
    )

    // 录音状态
    var recording by remember { mutableStateOf(false) }
    // Kept in state so the release branch stops exactly the instance that the long-press job
    // started.
    var recorder by remember { mutableStateOf<AttachmentHelper.Recorder?>(null) }
    // A recording still running when the banner leaves composition is cancelled, freeing the mic.
    recorder?.let { r -> DisposableEffect(r) { RecorderDisposer(r) } }
    var showPermissionDialog by remember { mutableStateOf(false) }
    // Null when the context is not an Activity; permanentlyDenied is then false and only the short
    // toast appears.
    val activity = ctx as? Activity

    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            // Recording is not started here, so the user has to long-press again after granting.
            Toast.makeText(ctx, "麦克风权限已开启，请再次长按小狗录音", Toast.LENGTH_LONG).show()
        } else {
            // 被拒了——区分"可以再问"还是"已永久拒绝"
            val permanentlyDenied = activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(
                activity, Manifest.permission.RECORD_AUDIO
            )
            // After a denial, a false rationale flag means the system will no longer show the
            // prompt, so only the settings page can re-enable the permission.
            if (permanentlyDenied) {
                showPermissionDialog = true
            } else {
                Toast.makeText(ctx, "需要麦克风权限才能录音", Toast.LENGTH_SHORT).show()
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(104.dp)
            .background(
                // 录音中背景变红，给视觉反馈
                if (recording) Color(0xFFFFEBEE) else Color.Transparent,
                RoundedCornerShape(12.dp)
            )
            .pointerInput(Unit) {
                // Each pass handles exactly one press, from first down to release or loss of that
                // pointer.
                awaitEachGesture {
                    val down = awaitFirstDown()
                    var longPressed = false
                    // Runs on the composable's scope, so release can cancel it; a release before
                    // 400 ms cancels it before longPressed becomes true.
                    val longPressJob = scope.launch {
                        delay(400)
                        longPressed = true
                        beginRecord(
                            ctx, launcher, { recorder = it }, { recording = it },
                        )
                    }
                    // 等待抬起/取消
                    var event = awaitPointerEvent()
                    // Only the pointer that started the gesture is followed; other fingers are
                    // ignored.
                    val pointerId = down.id
                    while (true) {
                        // The loop ends when the pointer disappears from the event or is lifted,
                        // and each change is consumed so no other handler reacts to it.
                        val change = event.changes.firstOrNull { it.id == pointerId } ?: break
                        change.consume()
                        if (!change.pressed) break
                        event = awaitPointerEvent()
                    }
                    // This has no effect if the job already finished; it only prevents a late
                    // start after a short press.
                    longPressJob.cancel()
                    // longPressed is true even if the permission was missing or the recorder
                    // failed to start; recorder is then null and finishRecord returns at once.
                    if (longPressed) {
                        finishRecord(scope, recorder, { recorder = null }, { recording = false }, ctx, onVoiceSaved)
                    } else {
                        // Any gesture that ends before the 400 ms delay completes, including loss
                        // of the pointer, lands here.
                        onOpenHelp()
                    }
                }
            },
        contentAlignment = Alignment.Center
    ) {
        // 小狗本体（逐帧动画），右上角叠"？"问号徽章
        Box(modifier = Modifier, contentAlignment = Alignment.Center) {
            // frame is read from state, so each increment redraws with the next drawable.
            Image(
                painter = painterResource(frames[frame]),
                contentDescription = "铛铛小狗（轻点看说明，长按录音）",
                modifier = Modifier.size(76.dp),
                contentScale = ContentScale.Fit
            )
            // 右上角问号帮助徽章
            Box(
                modifier = Modifier
                    .size(22.dp)
                    .align(Alignment.TopEnd)
                    .clip(CircleShape)
                    .background(AppColors.ThemeGreen)
                    .border(2.dp, Color.White, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Text("?", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        }

        // 录音提示（叠在底部居中）
        if (recording) {
            Row(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 2.dp)
                    .background(Color(0xFFC0392B), RoundedCornerShape(12.dp))
                    .padding(horizontal = 12.dp, vertical = 3.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("● 录音中…松开保存", color = Color.White, fontSize = 11.sp)
            }
        }
    }

    // 权限被永久拒绝时引导到系统设置
    if (showPermissionDialog) {
        // Shown only after a denial that the system will no longer re-prompt; both buttons and
        // dismissal clear the flag.
        AlertDialog(
            onDismissRequest = { showPermissionDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showPermissionDialog = false
                    try {
                        // The package URI points the settings screen at this app's detail page; if
                        // no activity can open it, the catch shows a toast instead.
                        val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.data = Uri.fromParts("package", ctx.packageName, null)
                        ctx.startActivity(intent)
                    } catch (e: Exception) {
                        Toast.makeText(ctx, "无法打开设置，请到系统设置中手动开启麦克风权限", Toast.LENGTH_LONG).show()
                    }
                }) { Text("去开启") }
            },
            dismissButton = {
                TextButton(onClick = { showPermissionDialog = false }) { Text("取消") }
            },
            title = { Text("需要麦克风权限") },
            text = { Text("录音需要麦克风权限。\n请到系统设置 > 应用 > 铛铛 > 权限中开启「麦克风」。") }
        )
    }
}

/**
 * Without the permission, it only launches the request and returns, so no recorder is stored and
 * the matching release does nothing.
 */
private fun beginRecord(
    ctx: Context,
    launcher: ManagedActivityResultLauncher<String, Boolean>,
    setRecorder: (AttachmentHelper.Recorder) -> Unit,
    setRecording: (Boolean) -> Unit
) {
    val gran = ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO)
    if (gran != PackageManager.PERMISSION_GRANTED) {
        launcher.launch(Manifest.permission.RECORD_AUDIO)
        return
    }
    try {
        val r = AttachmentHelper.Recorder(ctx)
        // start runs before the state is set, so recording becomes true only for a recorder that
        // actually started; any thrown exception leaves both state values unchanged.
        r.start()
        setRecorder(r)
        setRecording(true)
    } catch (e: Exception) {
        Toast.makeText(ctx, "录音启动失败：${e.message ?: ""}", Toast.LENGTH_SHORT).show()
    }
}

private fun finishRecord(
    scope: CoroutineScope,
    currentRecorder: AttachmentHelper.Recorder?,
    clearRecorder: () -> Unit,
    setRecording: (Boolean) -> Unit,
    ctx: Context,
    onVoiceSaved: suspend (String, String, Attachment) -> Unit
) {
    // A null recorder means recording never started, so there is nothing to stop or save.
    val r = currentRecorder ?: return
    val res = r.stop()
    // State is cleared before the result is checked, so the red background and hint disappear even
    // when stop returns null.
    clearRecorder()
    setRecording(false)
    // A null result produces no memo and no toast.
    if (res == null) return
    scope.launch {
        // 自动建一条"语音备忘"
        val today = LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE)
        // res.first is used as the stored filename and resolved to a full path; res.second is the
        // duration in seconds.
        val full = AttachmentHelper.fullPath(ctx, res.first)
        val att = Attachment(
            ownerType = "memo", ownerId = 0L, type = "audio",
            name = res.first, path = full,
            duration = res.second
        )
        // The title embeds the seconds, e.g. res.second = 7 gives "🎙️ 语音备忘（7秒）"; the toast appears
        // only after the suspend callback returns normally.
        onVoiceSaved("🎙️ 语音备忘（${res.second}秒）", today, att)
        Toast.makeText(ctx, "已保存录音备忘", Toast.LENGTH_SHORT).show()
    }
}
