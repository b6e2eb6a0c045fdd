/*
 * Draws one row of a scrolling number wheel. The row compares its index with centerIndex to choose
 * its styling, and animates a 0–1 weight over 120 ms to grow the font. On tap it reports the value
 * through onSelect, then scrolls listState to that value's position in values.
 */
package com.example.dingdang.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 滚轮刻度项：居中项放大、加粗并变色；点击时调用 onSelect 并滚动到该值。 */
class ItemsIndexedContent(
    private val items: List<Int>,
    private val itemH: Float,
    private val centerIndex: State<Int>,
    private val onSelect: (Int) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val listState: LazyListState,
    private val values: List<Int>,
    private val unit: String,
    private val accent: Color
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
                val value = items[i]
                // Centring is decided by list index, so centerIndex must use the same indexing as
                // items.
                val isCenter = i == centerIndex.value
                val f by animateFloatAsState(
                    targetValue = if (isCenter) 1f else 0f,
                    animationSpec = tween(120),
                    label = "wheelSel"
                )
                Box(
                    modifier = Modifier.fillMaxWidth().height(itemH.dp).clickable {
                        onSelect(value)
                        coroutineScope.launch {
                            // The scroll target is found by looking up the value in values rather
                            // than using i, so it lands on the first equal entry.
                            listState.animateScrollToItem(values.indexOf(value))
                        }
                    },
                    contentAlignment = Alignment.Center
                ) {
                    // Text size is 14 + 3·f sp, so it is 14 sp off centre and 17 sp once f reaches
                    // 1. Colour and weight switch at once; only the size is animated.
                    Text(
                        text = "$value$unit",
                        color = if (isCenter) accent else AppColors.GrayText,
                        fontSize = (14f + f * 3f).sp,
                        fontWeight = if (isCenter) FontWeight.Bold else FontWeight.Normal
                    )
                }
    }
}
