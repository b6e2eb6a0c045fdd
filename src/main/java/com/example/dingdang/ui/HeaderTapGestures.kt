/*
 * Detects taps and long presses on a pointer scope and forwards each gesture to its optional
 * handler. When a handler is null, that gesture does nothing.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

// Tap and long press on an info card header; either handler may be absent.
internal suspend fun headerTapGestures(
    pointerInputScope: PointerInputScope,
    onHeaderLongClick: (() -> Unit)?,
    onHeaderClick: (() -> Unit)?,
) {
    pointerInputScope.detectTapGestures(
        onLongPress = { onHeaderLongClick?.invoke() },
        onTap = { onHeaderClick?.invoke() },
    )
}
