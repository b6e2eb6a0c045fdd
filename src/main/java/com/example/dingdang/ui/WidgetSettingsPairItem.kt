/*
 * Renders one row of an app picker list, where each item is a package-and-name pair and only the
 * name is shown. Tapping the row saves that package through WidgetSettingsPickerAction for the
 * current pickerTarget.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// 应用选择列表中的一行：点击后保存该应用
class WidgetSettingsPairItem(private val items: List<Pair<String, String>>, private val pickerTarget: MutableState<String>, private val context: android.content.Context, private val clockPkg: MutableState<String>, private val festivalPkg: MutableState<String>, private val termPkg: MutableState<String>, private val textDark: androidx.compose.ui.graphics.Color) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        with(scope) {
        // The first pair element is the package that gets saved, and the second is the label
        // shown.
        val (pkg, name) = items[i]
        Row(
            Modifier
                .fillMaxWidth()
                .clickable(onClick = WidgetSettingsPickerAction(pkg, pickerTarget, context, clockPkg, festivalPkg, termPkg))
                .padding(horizontal = 0.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {

            // Only the name is drawn, at 14sp in textDark, and the package never appears on
            // screen.
            Text(name, fontSize = 14.sp, color = textDark)
        }
        }
    }
}
