/*
 * Reads a backup file from the picked Uri and passes its text to the repository import. Every
 * outcome, success or exception, ends as a message in resultDialog.
 */
package com.example.dingdang.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.example.dingdang.MainViewModel

// 执行导入，并把结果提示写入 resultDialog
suspend fun importBackup(
    context: Context,
    uri: Uri,
    vm: MainViewModel,
    resultDialog: MutableState<String?>
) {
    val result = try {
        // 尝试持久化读权限
        try {
            // A failure here is swallowed so the read below still runs with whatever access the
            // Uri already grants.
            context.contentResolver.takePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        } catch (_: Exception) {
            // 允许失败，继续读取
        }

        val json = BackupIO.readFromUri(context, uri)
        // Null or blank text never reaches parsing. Otherwise the string parseAndImport returns
        // becomes the message.
        if (json.isNullOrBlank()) {
            "❌ 文件读取失败或为空，请确认选中的是正确的备份文件"
        } else {
            BackupIO.parseAndImport(vm.repo, json)
        }
    } catch (e: SecurityException) {
        "❌ 没有读取该文件的权限：${e.message ?: ""}。请把备份文件保存到手机存储后，用「文件」App 选择。"
    } catch (e: Exception) {
        "❌ 导入失败：${e.message ?: e.javaClass.simpleName}"
    }
    resultDialog.value = result
}
