/*
 * Holds every argument of one settings row so that the row can be drawn again with the same
 * values, while the composer and the int come from the caller at each call.
 */
package com.example.dingdang.ui

import androidx.compose.runtime.Composer

// 重组回调：以捕获的参数重新调用
class WidgetSettingsExternalLambda1(
    private val title: String,
    private val subtitle: String,
    private val hint: String,
    private val fontSize: Float,
    private val maxLines: Int,
    private val onValueChange: (String) -> Unit,
    private val onClick: () -> Unit,
    private val label: String,
    private val pkg: String,
    private val color1: androidx.compose.ui.graphics.Color,
    private val color2: androidx.compose.ui.graphics.Color,
    private val color3: androidx.compose.ui.graphics.Color,
    private val weight: Int,
    private val repeat: Int,
    private val limit: Int,
) : (Composer, Int) -> Unit{
    override fun invoke(p1: Composer, p2: Int) {
        // The argument order must match recomposeSettingItem's parameters, with the composer and
        // the int passed in last.
        recomposeSettingItem(title, subtitle, hint, fontSize, maxLines, onValueChange, onClick, label, pkg, color1, color2, color3, weight, repeat, limit, p1, p2)
    }
}
