package com.example.dingdang.ui

import androidx.compose.ui.graphics.Color

/**
 * 分类样式数据
 */
data class CategoryStyle(
    val accent: Color,   // 重点色
    val soft: Color,     // 淡底色
    val header: Color,   // 顶部色
    val name: String,    // 分类名
    val icon: String,    // 图标
)
