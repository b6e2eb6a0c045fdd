/*
 * Shows a full-window backup dialog where the user picks data categories and an export format,
 * then writes or reads a backup document chosen through the system file pickers. BackupDialog
 * keeps the selection and format state and collects the three lists from the view model. It passes
 * that state and both launchers to BackupDialogView. Picker callbacks start
 * exportBackup or importBackup in a coroutine, and each writes its message into resultDialog,
 * so an alert shows the message until it is dismissed.
 */
package com.example.dingdang.ui

import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.dingdang.MainViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** 全量数据分类：纪念日 / 备忘录 / 记事本 */
private val ALL_CATS = setOf("anniversary", "memo", "note")

@Composable
fun BackupDialog(
    vm: MainViewModel,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    // Export and import resume on the main thread after each file or database call.
    val scope = rememberCoroutineScope { Dispatchers.Main }
    // These three lists are collected only to be passed to BackupDialogView, while export and
    // import receive the view model itself.
    val anniversaries = vm.anniversaries.collectAsState()
    val memos = vm.memos.collectAsState()
    val notes = vm.notes.collectAsState()

    val exportFormat = remember { mutableStateOf("json") }
    // Starts with all three categories selected, so a fresh dialog exports everything unless the
    // user narrows the choice.
    val selectedCats = remember { mutableStateOf(ALL_CATS) }
    // A non-null value makes the alert below show this text, and setting it back to null hides the
    // alert.
    val resultDialog = remember { mutableStateOf<String?>(null) }

    // The callback runs after the picker returns, so it reads exportFormat and selectedCats as the
    // user last set them before choosing the file.
    val exportLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("*/*")
    ) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        // Reached only when a document was picked, because a null uri returns early. The work runs
        // in the composition's scope, which is cancelled if the dialog leaves composition.
        scope.launch {
            exportBackup(vm, context, uri, exportFormat, selectedCats, resultDialog)
        }
    }

    val importLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        // The toast is shown before the coroutine starts, so the user gets feedback at once while
        // the file is still being read.
        Toast.makeText(context, "正在读取备份文件…", Toast.LENGTH_SHORT).show()
        scope.launch {
            importBackup(context, uri, vm, resultDialog)
        }
    }

    // 不使用平台默认宽度，由内部的全屏遮罩自行铺满窗口
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // 半透明遮罩 + 点空白处关闭
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0x99000000))
                .clickable { onDismiss() },
            contentAlignment = Alignment.Center
        ) {
            // Sized at 90% of the overlay's width and 86% of its height, so a margin of the dimmed
            // overlay stays around it.
            Card(
                modifier = Modifier
                    .fillMaxWidth(0.9f)
                    .fillMaxHeight(0.86f)
                    // 吞掉卡片内部点击，不冒泡到遮罩导致误关
                    .clickable {},
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
            ) {
                BackupDialogView(
                    onDismiss = onDismiss,
                    anniversaries = anniversaries,
                    memos = memos,
                    notes = notes,
                    selectedCats = selectedCats,
                    exportFormat = exportFormat,
                    exportLauncher = exportLauncher,
                    importLauncher = importLauncher
                )
            }
        }
    }

    // Composed beside the backup Dialog rather than inside it, so it appears as its own window;
    // both the button and an outside dismiss clear the message.
    resultDialog.value?.let { msg ->
        AlertDialog(
            onDismissRequest = { resultDialog.value = null },
            confirmButton = { TextButton(onClick = { resultDialog.value = null }, content = BackupScreenSlots.AcknowledgeLabel) },
            title = { Text("提示") },
            text = { Text(msg, fontSize = 14.sp) }
        )
    }
}
