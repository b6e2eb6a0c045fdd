/*
 * Shows a full-screen dialog listing one category of this year's dated days, chosen by kind, and a
 * second dialog with a short introduction for whichever entry is tapped. The list and its title
 * are computed once per kind from LunarUtils. Tapping a row stores that item in introItem, and a
 * non-null introItem makes the introduction dialog appear. Clearing it hides that dialog again.
 * The outer dialog closes only through onDismiss, which the caller must use to remove this
 * composable.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.dingdang.util.FestivalInfo
import com.example.dingdang.util.LunarUtils

/**
 * 节日一览弹窗。
 * kind：nation / term / intl，其余为节日一览。
 * 点名称：弹出简要介绍；点击外部 / 右上 × 关闭。
 */
@Composable
fun FestivalDialog(kind: String, onDismiss: () -> Unit) {
    // Read on every recomposition, while the list below is computed only for the year in effect
    // when kind was first remembered.
    val year = java.time.LocalDate.now().year
    // Keyed on kind alone, so the LunarUtils calls are not repeated on each recomposition. Any
    // kind other than the three named ones concatenates solar festivals followed by lunar
    // festivals, without re-sorting them by date.
    val (title, list) = remember(kind) {
        when (kind) {
            "nation" -> "国家日一览" to LunarUtils.yearNationalDays(year)
            "intl" -> "国际日一览" to LunarUtils.yearInternationalDays(year)
            "term" -> "节气一览" to LunarUtils.yearTerms(year)
            else -> "节日一览" to (LunarUtils.yearSolarFestivals(year) + LunarUtils.yearLunarFestivals(year))
        }
    }
    // 点击名称时弹出的简要介绍
    var introItem by remember { mutableStateOf<LunarUtils.FestivalItem?>(null) }

    // With the platform default width turned off, the dialog window can be filled edge to edge by
    // the Box below, so it acts as a custom scrim.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // The semi-transparent full-size backdrop turns any tap outside the card into a dismissal.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0x99000000))
                .clickable { onDismiss() },
            contentAlignment = Alignment.Center
        ) {
            // The empty clickable handles taps on the card itself, so they do not reach the
            // backdrop's dismiss handler. The card is sized to 90% of the width and 66% of the
            // height.
            Card(
                modifier = Modifier
                    .fillMaxWidth(0.9f)
                    .fillMaxHeight(0.66f)
                    .clickable { },
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
            ) {
                Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // weight(1f) lets the title take all spare width, which pushes the close
                        // mark to the right edge.
                        Text(
                            text = "$title · ${year}年",
                            modifier = Modifier.weight(1f),
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                            color = AppColors.ThemeDarkGreen
                        )
                        // The close mark is a 32dp round touch target that calls the same
                        // onDismiss as the backdrop.
                        Text(
                            text = "×",
                            fontSize = 24.sp,
                            color = Color(0xFFBBBBBB),
                            modifier = Modifier
                                .size(32.dp)
                                .clip(RoundedCornerShape(16.dp))
                                .clickable { onDismiss() },
                            textAlign = TextAlign.Center
                        )
                    }
                    Spacer(Modifier.height(4.dp))
                    // The count shows the length of the combined list, so in the default case it
                    // is solar plus lunar entries.
                    Text(
                        text = "点名称看简要介绍 · 共 ${list.size} 项",
                        fontSize = 12.sp,
                        color = AppColors.GrayText
                    )
                    Spacer(Modifier.height(10.dp))

                    // weight(1f) gives the list only the height left after the header inside the
                    // fixed-height card, so long lists scroll within it.
                    LazyColumn(
                        modifier = Modifier.fillMaxWidth().weight(1f),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // The index is used only to stripe the rows: even rows get the tinted
                        // background and odd rows stay white.
                        itemsIndexed(list) { i, item ->
                            // "YYYY-M-D" → "M月D日"
                            val parts = item.date.split("-")
                            // The month and day parts are converted with toInt so leading zeros
                            // disappear, e.g. "2024-05-01" becomes "5月1日". Dates with fewer than
                            // three dash-separated parts are shown unchanged.
                            val mdStr = if (parts.size >= 3) "${parts[1].toInt()}月${parts[2].toInt()}日" else item.date
                            // clickable is placed after clip and before padding, so the whole
                            // padded row is tappable and the ripple keeps the rounded corners.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(8.dp))
                                    .background(if (i % 2 == 0) Color(0xFFF7F9F8) else Color.White)
                                    .clickable { introItem = item }
                                    .padding(horizontal = 12.dp, vertical = 10.dp),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = item.name,
                                    modifier = Modifier.weight(1f),
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Medium,
                                    color = AppColors.TextMain
                                )
                                Text(text = mdStr, fontSize = 13.sp, color = AppColors.ThemeGreen)
                                Text(
                                    text = "›",
                                    fontSize = 20.sp,
                                    color = Color(0xFFC2C9C7),
                                    modifier = Modifier.padding(start = 4.dp)
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // 简要介绍（点击节日名称弹出，可点外部或按钮关闭）
    introItem?.let { item ->
        androidx.compose.material3.AlertDialog(
            onDismissRequest = { introItem = null },
            confirmButton = {
                androidx.compose.material3.TextButton(onClick = { introItem = null }, content = FestivalListScreenSlots.AcknowledgeLabel)
            },
            title = {
                Text(
                    text = item.name,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    color = AppColors.ThemeDarkGreen
                )
            },
            text = {
                Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // The introduction shows the item's raw date string, not the reformatted
                    // month-day text used in the list.
                    Text(text = "日期：${item.date}", fontSize = 13.sp, color = AppColors.GrayText)
                    Spacer(Modifier.height(8.dp))
                    // An empty or whitespace-only introduction from FestivalInfo is replaced with
                    // a fixed placeholder, so the body is never blank.
                    val intro = FestivalInfo.getIntro(item.name).ifBlank { "暂无简介" }
                    Text(text = intro, fontSize = 14.sp, lineHeight = 22.sp, color = Color(0xFF444444))
                }
            }
        )
    }
}
