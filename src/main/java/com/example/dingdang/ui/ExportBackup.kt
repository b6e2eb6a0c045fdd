/*
 * Builds backup text from the repository for the chosen format and categories. It writes the text
 * to the user-picked Uri and puts a success or failure message in resultDialog for the UI.
 */
package com.example.dingdang.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.example.dingdang.MainViewModel

// 执行导出，并把结果提示写入 resultDialog
suspend fun exportBackup(
    vm: MainViewModel,
    context: Context,
    uri: Uri,
    exportFormat: MutableState<String>,
    selectedCats: MutableState<Set<String>>,
    resultDialog: MutableState<String?>
) {
    // Any format other than "json" or "csv" is built as Markdown, so "txt" also gets Markdown
    // content.
    val content = when (exportFormat.value) {
        "json" -> BackupIO.buildJson(vm.repo, selectedCats.value)
        "csv" -> BackupIO.buildCsv(vm.repo, selectedCats.value)
        else -> BackupIO.buildMarkdown(vm.repo, selectedCats.value)
    }
    val mime = when (exportFormat.value) {
        "json" -> "application/json"
        "csv" -> "text/csv"
        "txt" -> "text/plain"
        else -> "text/markdown"
    }
    // Only the write is guarded, so an exception while building content reaches the caller and
    // resultDialog stays unchanged.
    val result = try {
        BackupIO.writeToUri(context, uri, content, mime)
        "✅ 导出成功（${exportFormat.value.uppercase()}）\n文件已保存到你选择的位置。"
    } catch (e: Exception) {
        "❌ 导出失败：${e.message ?: "无法写入所选位置"}"
    }
    resultDialog.value = result
}
