/*
 * Renders a bold 14sp confirm label tinted with the accent colour supplied at construction.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

class DateWheelConfirmText(private val accent: Color) {
    @Composable
    fun RowScope.Content() {
        Text(text = "确定", color = accent, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}
