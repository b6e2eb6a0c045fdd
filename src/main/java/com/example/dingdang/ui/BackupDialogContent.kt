/*
 * Builds the Compose content of the backup dialog: it shows how many anniversaries, memos and
 * notes exist, lets the user choose export categories and one export format, and starts the
 * caller's export or import launcher. All state is hoisted: the category set, the format code and
 * both launchers belong to the caller, and this function only reads and updates them. No file is
 * read or written here; that happens wherever the launchers' results are handled.
 */
package com.example.dingdang.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.dingdang.data.Anniversary
import com.example.dingdang.data.Memo
import com.example.dingdang.data.Note
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The three list states are only read for their sizes; selectedCats holds the keys anniversary,
 * memo and note, and exportFormat holds one of the codes json, csv, txt or md.
 */
@Composable
fun BackupDialogView(
    onDismiss: () -> Unit,
    anniversaries: State<List<Anniversary>>,
    memos: State<List<Memo>>,
    notes: State<List<Note>>,
    selectedCats: MutableState<Set<String>>,
    exportFormat: MutableState<String>,
    exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>
) {
    // Vertical scrolling keeps the buttons at the bottom reachable when the dialog is shorter than
    // its content.
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(18.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("💾", fontSize = 22.sp)
            Spacer(Modifier.width(8.dp))
            Text("数据备份与导入", modifier = Modifier.weight(1f), color = AppColors.ThemeDarkGreen, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            // Clipping before clickable keeps the press ripple inside the round shape; tapping
            // only calls onDismiss and changes no state.
            Text("×", modifier = Modifier.size(32.dp).clip(RoundedCornerShape(16.dp)).clickable { onDismiss() }, color = Color(0xFFBBBBBB), fontSize = 24.sp, textAlign = TextAlign.Center)
        }
        Spacer(Modifier.height(4.dp))
        Text("选择要导出的类目与格式；导入自动识别，去重追加，不覆盖现有数据", color = AppColors.GrayText, fontSize = 12.sp, lineHeight = 18.sp)
        Spacer(Modifier.height(10.dp))
        Box(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(AppColors.HeadGreen).padding(horizontal = 12.dp, vertical = 8.dp)) {
            // Reading each State's value here makes the summary recompose whenever a list changes,
            // so counts stay current while the dialog is open.
            Text("纪念日 ${anniversaries.value.size} 条 · 备忘 ${memos.value.size} 条 · 记事 ${notes.value.size} 条", color = AppColors.ThemeDarkGreen, fontSize = 12.sp)
        }
        Spacer(Modifier.height(12.dp))
        // 导出
        Column(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).border(1.dp, Color(0xFFE4F2EC), RoundedCornerShape(12.dp)).background(Color(0xFFF7FCFA)).padding(14.dp)) {
            Text("⬆ 数据导出", color = AppColors.ThemeDarkGreen, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text("JSON 含附件原件；CSV/TXT/Markdown 仅含文字与附件清单", modifier = Modifier.padding(top = 2.dp), color = AppColors.GrayText, fontSize = 11.sp)
            Spacer(Modifier.height(10.dp))
            Text("导出类目（可多选）", color = AppColors.GrayText, fontSize = 12.sp)
            Spacer(Modifier.height(4.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // The first value of each pair is the key stored in selectedCats. For example,
                // with the set {memo}, tapping memo returns the same set, and tapping note gives
                // {memo, note}.
                listOf(Pair("anniversary", "纪念日"), Pair("memo", "备忘"), Pair("note", "记事")).forEach { (cat, label) ->
                    val checked = selectedCats.value.contains(cat)
                    // The last selected category cannot be deselected
                    FilterChip(selected = checked, onClick = {
                        selectedCats.value = if (checked) { if (selectedCats.value.size > 1) selectedCats.value - cat else selectedCats.value } else selectedCats.value + cat
                    }, label = { Text(label) }, colors = FilterChipDefaults.filterChipColors(selectedContainerColor = AppColors.ThemeGreen, selectedLabelColor = Color.White))
                }
            }
            Spacer(Modifier.height(10.dp))
            Text("导出格式", color = AppColors.GrayText, fontSize = 12.sp)
            Spacer(Modifier.height(4.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.Top) {
                // The code is what gets stored in exportFormat and later becomes the file
                // extension; the label is only displayed. If exportFormat holds a code not in this
                // list, no pill is highlighted.
                val formats = listOf("json" to "JSON", "csv" to "CSV", "txt" to "TXT", "md" to "Markdown")
                formats.forEach { (code, label) ->
                    val active = exportFormat.value == code
                    // Clickable comes after background and before padding, so the whole filled
                    // pill, including its horizontal padding, responds to taps.
                    Box(modifier = Modifier.height(28.dp).clip(RoundedCornerShape(14.dp)).background(if (active) AppColors.NoteAccent else Color(0xFFE9EEF6)).clickable { exportFormat.value = code }.padding(horizontal = 9.dp), contentAlignment = Alignment.Center) {
                        Text(label, color = if (active) Color.White else AppColors.GrayText, fontSize = 11.sp)
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
            // The name is built when the button is pressed, so it uses the current minute. For
            // example, csv at 14:05 gives dingdang-backup-<yyyyMMdd>_1405.csv. Two exports in the
            // same minute with the same format get the same suggested name. Locale.getDefault
            // decides which digits the formatter writes.
            Button(onClick = {
                exportLauncher.launch("dingdang-backup-" + SimpleDateFormat("yyyyMMdd_HHmm", Locale.getDefault()).format(Date()) + "." + exportFormat.value)
            }, modifier = Modifier.fillMaxWidth().height(44.dp), shape = RoundedCornerShape(22.dp), colors = ButtonDefaults.buttonColors(containerColor = AppColors.ThemeGreen)) {
                Text("选择保存位置并导出", fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
        }
        Spacer(Modifier.height(12.dp))
        // 导入
        Column(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).border(1.dp, Color(0xFFD9E5FA), RoundedCornerShape(12.dp)).background(Color(0xFFF2F6FE)).padding(14.dp)) {
            // Heading and accent use noteAccent, so the import card is styled apart from the green
            // export card.
            Text("⬇ 数据导入", color = AppColors.NoteAccent, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text("自动识别类目/格式；无法判断时让你选择，去重追加不丢失", modifier = Modifier.padding(top = 2.dp, bottom = 8.dp), color = AppColors.GrayText, fontSize = 11.sp)
            Button(onClick = { importLauncher.launch(arrayOf("*/*")) }, modifier = Modifier.fillMaxWidth().height(38.dp), shape = RoundedCornerShape(19.dp), colors = ButtonDefaults.buttonColors(containerColor = AppColors.NoteAccent)) {
                Text("选择文件并导入", fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }
        Spacer(Modifier.height(10.dp))
        // This footer is static text and does not depend on any of the state passed in.
        Text("提示：导入只追加不覆盖，可放心与桌面版文件互通。", modifier = Modifier.fillMaxWidth(), color = AppColors.AnnAccent, fontSize = 11.sp, textAlign = TextAlign.Center)
    }
}
