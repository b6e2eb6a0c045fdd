/*
 * Draws a backup-screen label as plain text at 12 sp font size.
 */
package com.example.dingdang.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Composable
fun BackupLabelText(label: String) {
    Text(label, fontSize = 12.sp)
}
