/*
 * Cleanup for a disposable effect: on disposal, cancels the recorder only if it is still
 * recording.
 */
package com.example.dingdang.ui

import androidx.compose.runtime.DisposableEffectResult

import com.example.dingdang.util.AttachmentHelper

internal class RecorderDisposer(private val recorder: AttachmentHelper.Recorder) : DisposableEffectResult {
    override fun dispose() {
        if (recorder.isRecording()) recorder.cancel()
    }
}
