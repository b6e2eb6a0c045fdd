/*
 * The memo and note form: text and date, saved by the keyboard's done key or the button, and
 * attachments through the 📎 menu (picture, camera, file, recording). Picked attachments wait in
 * the form and are stored with the record when it is saved. In edit mode 移除 only takes an
 * attachment out until 更新; 取消 brings it back.
 */
package com.example.dingdang.ui

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.example.dingdang.MainViewModel
import com.example.dingdang.data.Attachment
import com.example.dingdang.data.Memo
import com.example.dingdang.data.Note
import com.example.dingdang.util.AttachmentHelper
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.launch

/**
 * Wraps a memo as a MemoItem and hands TextFormContent an update step that copies the memo with
 * the new text and date. The editing!! inside that step never sees null, because TextFormContent
 * calls update only on its branch where editing is not null.
 */
@Composable
fun TextForm(vm: MainViewModel, type: String, editing: Memo?, onClose: () -> Unit, onEdited: () -> Unit) =
    TextFormContent(vm, type, editing?.let { MemoItem(it.id, it.text, it.date, it.createdAt) }, onClose, onEdited) { text, date ->
        vm.repo.updateMemo(editing!!.copy(text = text, date = date))
    }

/**
 * Works the same way as the memo overload, but the update step copies a Note and stores it with
 * updateNote.
 */
@Composable
fun TextForm(vm: MainViewModel, type: String, editing: Note?, onClose: () -> Unit, onEdited: () -> Unit) =
    TextFormContent(vm, type, editing?.let { MemoItem(it.id, it.text, it.date, it.createdAt) }, onClose, onEdited) { text, date ->
        vm.repo.updateNote(editing!!.copy(text = text, date = date))
    }

/**
 * The edit form is chosen by editing being non-null. In that mode the form calls update and then
 * onEdited. Otherwise it adds a new memo or note, chosen by type, and stays open with its text
 * cleared.
 */
@Composable
private fun TextFormContent(
    vm: MainViewModel,
    type: String,
    editing: MemoItem?,
    onClose: () -> Unit,
    onEdited: () -> Unit,
    update: suspend (text: String, date: String) -> Unit
) {
    val style = AppColors.style(type)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The record id keys text, date, pending and removed. Switching to another record, or to a new
    // one (null key), resets all four instead of carrying over another record's draft.
    val key = editing?.id
    var text by remember(key) { mutableStateOf(editing?.text ?: "") }
    var date by remember(key) {
        // A date that fails LocalDate.parse falls back to the view model's selected date, and so
        // does having no record at all. That value is read once, when the state is first created.
        mutableStateOf(editing?.let { runCatching { LocalDate.parse(it.date) }.getOrNull() } ?: vm.selectedDate.value)
    }
    // Holds attachments already copied into app storage but not yet linked to any record.
    val pending = remember(key) { mutableStateListOf<Attachment>() }
    // Holds the ids of stored attachments the user has taken out. They are only hidden until save
    // deletes them, and cancel clears the list, which brings them back.
    val removed = remember(key) { mutableStateListOf<Long>() }
    // A new record matches nothing here, so its stored list is empty. For an existing record, only
    // attachments whose owner type and owner id match it are kept.
    val stored = vm.attachments.collectAsState().value.filter { editing != null && it.ownerType == type && it.ownerId == editing.id }
    var picking by remember { mutableStateOf(false) }
    var menuOpen by remember { mutableStateOf(false) }
    var settingsDialog by remember { mutableStateOf(false) }
    var photoFile by remember { mutableStateOf<File?>(null) }
    val recorder = remember { AttachmentHelper.Recorder(context) }
    val isRecording = remember { mutableStateOf(false) }
    DisposableEffect(recorder) { RecorderDisposer(recorder) }

    // A null uri returns quietly. Any exception from copyIn becomes null and shows a toast, so a
    // failed copy never reaches pending.
    fun addPicked(uri: Uri?, kind: String) {
        uri ?: return
        val a = try { AttachmentHelper.copyIn(context, uri, kind) } catch (e: Exception) { null }
        if (a != null) pending += a else Toast.makeText(context, "无法读取所选文件", Toast.LENGTH_SHORT).show()
    }
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { addPicked(it, "image") }
    val filePicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { addPicked(it, "file") }
    // photoFile is set before the camera launches. A shot is kept only if the result is ok and the
    // file is non-empty. Otherwise the file is deleted, and in both cases the slot is cleared for
    // the next shot.
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val f = photoFile
        if (ok && f != null && f.length() > 0) pending += AttachmentHelper.attachmentFor(f, "photo") else f?.delete()
        photoFile = null
    }
    fun startRecording() {
        // isRecording turns true only after start returns without throwing, so a failed start
        // leaves the form out of recording mode.
        try { recorder.start(); isRecording.value = true } catch (e: Exception) {
            Toast.makeText(context, "录音启动失败：${e.message ?: ""}", Toast.LENGTH_SHORT).show()
        }
    }
    fun stopRecording() {
        // A null from stop adds nothing. isRecording is reset either way.
        recorder.stop()?.let { (name, seconds) ->
            pending += AttachmentHelper.attachmentFor(File(AttachmentHelper.fullPath(context, name)), "audio", duration = seconds)
        }
        isRecording.value = false
    }
    val micPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        val activity = context as? Activity
        when {
            granted -> startRecording()
            // If the permission is denied and the system would not show a rationale, the dialog
            // offering app settings opens. If no Activity is available, or a rationale would be
            // shown, only a toast appears.
            activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO) -> settingsDialog = true
            else -> Toast.makeText(context, "需要麦克风权限才能录音", Toast.LENGTH_SHORT).show()
        }
    }

    fun save() {
        val t = text.trim()
        // Blank or whitespace-only text stops here, so nothing is saved and pending attachments
        // stay in the form.
        if (t.isEmpty()) {
            Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show()
            return
        }
        // Stopping first puts a running recording into pending before the snapshot below, so it is
        // saved with the record.
        if (isRecording.value) stopRecording()
        val d = date.toString()
        // Both lists are copied now because the lines after launch clear pending and removed at
        // once, before the coroutine reads them.
        val toAdd = pending.toList()
        val toRemove = stored.filter { it.id in removed }
        scope.launch {
            // In edit mode the record keeps its id after update. A new record takes the id
            // returned by addMemo or addNote, and any type other than "memo" is stored as a note.
            val id = when {
                editing != null -> { update(t, d); editing.id }
                type == "memo" -> vm.repo.addMemo(t, d)
                else -> vm.repo.addNote(t, d)
            }
            // Pending attachments get their owner type and id only here, when the record they
            // belong to is known.
            toAdd.forEach { vm.repo.addAttachment(it.copy(ownerType = type, ownerId = id)) }
            // Each removed attachment loses its database row, its file and, when it has one, its
            // thumbnail file.
            toRemove.forEach { a ->
                vm.repo.deleteAttachment(a)
                AttachmentHelper.deleteFile(context, File(a.path).name)
                if (a.thumbPath.isNotBlank()) AttachmentHelper.deleteFile(context, File(a.thumbPath).name)
            }
            if (editing != null) onEdited()
        }
        if (editing == null) text = ""
        pending.clear(); removed.clear()
    }

    fun cancel() {
        // Only pending files are deleted here. Stored attachments are untouched, and clearing
        // removed shows them again.
        pending.forEach { File(it.path).delete() }
        pending.clear(); removed.clear()
        onClose()
    }

    Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        OutlinedTextField(
            value = text, onValueChange = { text = it }, modifier = Modifier.fillMaxWidth(),
            label = { Text("${style.name}内容") }, singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { save() })
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Tapping the date opens the wheel sheet below, whose result replaces date.
            Text(
                "📅 " + AppColors.cnDate(date.toString()), Modifier.weight(1f).clickable { picking = true },
                color = style.accent, fontSize = 14.sp, fontWeight = FontWeight.Bold
            )
            Box {
                TextButton(onClick = { menuOpen = true }, content = { ListScreenSlots.PaperclipIcon() })
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    DropdownMenuItem(text = ListScreenSlots.ImageSourceLabel, onClick = {
                        menuOpen = false; imagePicker.launch("image/*")
                    })
                    // The target file is created and remembered before launch so the camera result
                    // callback can check or delete it.
                    DropdownMenuItem(text = ListScreenSlots.CameraSourceLabel, onClick = {
                        menuOpen = false
                        val f = AttachmentHelper.newFile(context, "photo", "jpg")
                        photoFile = f
                        try { camera.launch(AttachmentHelper.uriFor(context, f)) } catch (e: ActivityNotFoundException) {
                            Toast.makeText(context, "没有可用的相机", Toast.LENGTH_SHORT).show()
                        }
                    })
                    DropdownMenuItem(text = ListScreenSlots.FileSourceLabel, onClick = {
                        menuOpen = false; filePicker.launch(arrayOf("*/*"))
                    })
                    // One item both starts and stops recording. It asks for the microphone
                    // permission only when that permission is not yet granted.
                    DropdownMenuItem(text = { AttachAddButtonLabel(isRecording) }, onClick = {
                        menuOpen = false
                        when {
                            isRecording.value -> stopRecording()
                            ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED -> startRecording()
                            else -> micPermission.launch(Manifest.permission.RECORD_AUDIO)
                        }
                    })
                }
            }
        }
        if (isRecording.value) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("● 录音中…", Modifier.weight(1f), color = AppColors.FestivalRed, fontSize = 12.sp)
                TextButton(onClick = { stopRecording() }) { Text("⏹停止录音", color = AppColors.FestivalRed) }
            }
        }
        // The strip shows stored attachments not marked removed, followed by pending ones.
        val shown = stored.filter { it.id !in removed } + pending
        if (shown.isNotEmpty()) {
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                shown.forEach { a ->
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        AttachmentTile(a, style.soft, style.accent, { vm.openAttachment(a, context) }, true)
                        // An id of 0 marks an attachment not yet stored, so it is dropped from
                        // pending and its copied file deleted at once. A stored attachment is only
                        // marked in removed until save.
                        TextButton(onClick = {
                            if (a.id != 0L) removed += a.id else { pending.remove(a); File(a.path).delete() }
                        }, content = ListScreenSlots.RemoveLabel)
                    }
                }
            }
        }
        // The flag tells FormButtons whether this is an edit. Both buttons use the same save and
        // cancel as the keyboard's done action.
        FormButtons(editing != null, style.accent, onSave = ::save, onCancel = ::cancel)
    }

    if (picking) {
        DateWheelSheet(false, date.year, date.monthValue, date.dayOfMonth, false, style.accent, onDismiss = { picking = false }) { y, m, d, _ ->
            date = LocalDate.of(y, m, d); picking = false
        }
    }
    // Opens this app's details page in system settings, where the microphone permission can be
    // granted by hand.
    if (settingsDialog) {
        AlertDialog(
            onDismissRequest = { settingsDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    settingsDialog = false
                    context.startActivity(
                        Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }, content = ListScreenSlots.OpenSettingsLabel)
            },
            dismissButton = { TextButton(onClick = { settingsDialog = false }, content = ListScreenSlots.CancelLabel) },
            title = ListScreenSlots.MicPermissionTitle,
            text = ListScreenSlots.MicPermissionText
        )
    }
}
