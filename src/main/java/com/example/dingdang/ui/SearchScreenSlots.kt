/*
 * Provides the shared slot contents of the search screen: a centered bold title, a back icon, a
 * hint text, a leading search icon and a clear icon. Two of them use fixed Color literals instead
 * of AppColors entries, so changes to AppColors leave them as they are.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

object SearchScreenSlots {
  internal val Title: @Composable () -> Unit = {
    // fillMaxWidth together with TextAlign.Center centers the title across the whole available
    // width; without the modifier the Text would only be as wide as its content and the
    // alignment would have no visible effect.
    Text(
      text = "搜索",
      modifier = Modifier.fillMaxWidth(),
      color = AppColors.TextMain,
      fontSize = 17.sp,
      fontWeight = FontWeight.Bold,
      textAlign = TextAlign.Center,
    )
  }

  internal val BackIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.ArrowBack,
      contentDescription = "返回",
      tint = AppColors.TextMain,
    )
  }

  internal val SearchHint: @Composable () -> Unit = {
    // Hint text for the search field, listing the kinds of content that are searched; its color
    // is a fixed literal.
    Text(
      text = "搜索纪念日 / 备忘 / 记事内容…",
      color = Color(0xFFB0B6B6),
      fontSize = 13.sp,
    )
  }

  internal val SearchIcon: @Composable () -> Unit = {
    // contentDescription is null, so accessibility services treat this search icon as
    // decoration, unlike the clear icon below, which carries a label.
    Icon(
      imageVector = Icons.Default.Search,
      contentDescription = null,
      tint = Color(0xFF7C9FB8),
    )
  }

  internal val ClearIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Close,
      contentDescription = "清空",
      tint = AppColors.GrayText,
    )
  }
}
