/*
 * Cleanup result for a DisposableEffect; when the effect leaves composition, dispose releases the
 * held TickPlayer.
 */
package com.example.dingdang.ui

import androidx.compose.runtime.DisposableEffectResult
import com.example.dingdang.util.AttachmentHelper

/** DisposableEffect 清理：释放 TickPlayer。 */
class TickPlayerDisposer(private val tickPlayer: AttachmentHelper.TickPlayer) : DisposableEffectResult {
    override fun dispose() {
        tickPlayer.release()
    }
}
