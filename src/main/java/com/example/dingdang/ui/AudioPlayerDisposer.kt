/*
 * Cleanup for a disposable effect that always stops the audio player when disposed.
 */
package com.example.dingdang.ui

import androidx.compose.runtime.DisposableEffectResult

import com.example.dingdang.util.AttachmentHelper

internal class AudioPlayerDisposer(private val player: AttachmentHelper.AudioPlayer) : DisposableEffectResult {
    override fun dispose() = player.stop()
}
