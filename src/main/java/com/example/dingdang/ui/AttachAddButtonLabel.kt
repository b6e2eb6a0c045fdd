/*
 * Labels the record button; reading the shared state's value makes the label follow recording
 * changes.
 */
package com.example.dingdang.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun AttachAddButtonLabel(isRecording: MutableState<Boolean>) {
    Text(if (isRecording.value) "🎤 录音中…" else "🎤 录音")
}
