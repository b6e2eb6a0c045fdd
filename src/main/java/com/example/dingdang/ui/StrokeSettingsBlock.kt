/*
 * Draws the widget's border-stroke settings block inside a caller's column, using state objects
 * the caller owns. A switch turns the stroke on or off. While it is on, the block also shows
 * colour swatches, a width slider and an opacity slider. Every control writes its own state holder
 * first and then calls applyStroke with the on flag and all three current indices, so each call
 * carries the full setting rather than only the value that changed. The stroke state is read only
 * through these holders, so recomposition follows the caller's copies.
 */
package com.example.dingdang.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.dingdang.widget.WidgetPrefs
import kotlin.ranges.coerceIn

/**
 * It is an extension on ColumnScope so the caller can place it directly in its own column. The
 * four state holders are read and written here, but they survive recomposition only because the
 * caller owns them.
 */
@Composable
fun ColumnScope.StrokeSettingsBlock(
    textDark: Color,
    themeGreen: Color,
    textGray: Color,
    strokeOn: MutableState<Boolean>,
    strokeColorIdx: MutableIntState,
    strokeWidthIdx: MutableIntState,
    strokeAlphaIdx: MutableIntState,
    context: Context
) {
                    Column(
                        modifier = Modifier.padding(14.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Row(
                            modifier = Modifier,
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // weight(1f) lets the two text lines take whatever width the row has
                            // left, which keeps the Switch pressed against the right edge.
                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                Text("描边", fontSize = 16.sp, fontWeight = FontWeight.Bold,
                                    color = textDark)
                                Spacer(Modifier.height(2.dp))
                                Text("为部件四周添加一圈彩色边框", fontSize = 12.sp,
                                    color = textGray)
                            }
                            // The callback passes newVal straight to applyStroke rather than
                            // reading strokeOn back, so the call uses the toggled value. The
                            // colour, width and alpha indices are sent unchanged, so switching the
                            // stroke back on restores the earlier choices.
                            Switch(
                                checked = strokeOn.value,
                                onCheckedChange = { newVal ->
                                    strokeOn.value = newVal
                                    applyStroke(
                                        context,
                                        newVal,
                                        strokeColorIdx.intValue,
                                        strokeWidthIdx.intValue,
                                        strokeAlphaIdx.intValue
                                    )
                                },
                                colors = SwitchDefaults.colors(
                                    checkedThumbColor = Color.White,
                                    checkedTrackColor = themeGreen,
                                    uncheckedTrackColor = Color(0xFFCFD8D4)
                                )
                            )
                        }

                        // When the stroke is off, the colour and slider controls leave composition
                        // entirely. Their indices stay in the caller's state, so nothing is lost
                        // while they are hidden.
                        if (strokeOn.value) {
                            Spacer(Modifier.height(12.dp))

                            Text(
                                "颜色",
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold,
                                color = textDark
                            )
                            Spacer(Modifier.height(8.dp))
                            Row(
                                modifier = Modifier,
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Each swatch is chosen by its position in STROKE_COLORS, and that
                                // same index is what gets stored and applied. Reordering the list
                                // would therefore change which colour a saved index refers to.
                                WidgetPrefs.STROKE_COLORS.forEachIndexed { i, c ->
                                    val selected = (i == strokeColorIdx.intValue)
                                    // Modifier order matters here. size(32) followed by padding(4)
                                    // leaves a 24dp circle with a 4dp gap on each side. clip comes
                                    // before background so the fill is round, and the border is
                                    // drawn last, over the fill.
                                    Box(
                                        modifier = Modifier
                                            .size(32.dp)
                                            .padding(4.dp)
                                            .clip(CircleShape)
                                            .background(Color(c))
                                            .then(
                                                if (selected)
                                                    Modifier.border(2.dp, themeGreen, CircleShape)
                                                else
                                                    Modifier.border(1.dp, Color(0xFFBDBDBD), CircleShape)
                                            )
                                            .clickable {
                                                // The index i is passed to applyStroke directly
                                                // instead of reading strokeColorIdx back, so the
                                                // call does not depend on when the state write is
                                                // observed.
                                                strokeColorIdx.intValue = i
                                                applyStroke(
                                                    context,
                                                    strokeOn.value,
                                                    i,
                                                    strokeWidthIdx.intValue,
                                                    strokeAlphaIdx.intValue
                                                )
                                            }
                                    )
                                }
                            }

                            Spacer(Modifier.height(12.dp))
                            // The label indexes STROKE_WIDTH_LABELS with the current width index,
                            // so that array needs at least three entries to cover indices 0 to 2.
                            // The label updates live while the slider is dragged.
                            Text(
                                "粗细：" + WidgetPrefs.STROKE_WIDTH_LABELS[strokeWidthIdx.intValue],
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold,
                                color = textDark
                            )
                            Spacer(Modifier.height(4.dp))
                            // With a range of 0 to 2 and steps = 1, the slider has three stops: 0,
                            // 1 and 2. onValueChange only updates the index while dragging.
                            // applyStroke runs once, in onValueChangeFinished, when the drag ends.
                            // For example, a drag released at 1.4 rounds to 1 and applies width
                            // index 1.
                            Slider(
                                value = strokeWidthIdx.intValue.toFloat(),
                                onValueChange = { v ->
                                    // Snap to the nearest step index
                                    strokeWidthIdx.intValue =
                                        kotlin.math.round(v).toInt().coerceIn(0, 2)
                                },
                                valueRange = 0f..2f,
                                steps = 1,
                                onValueChangeFinished = {
                                    applyStroke(
                                        context,
                                        strokeOn.value,
                                        strokeColorIdx.intValue,
                                        strokeWidthIdx.intValue,
                                        strokeAlphaIdx.intValue
                                    )
                                },
                                colors = SliderDefaults.colors(
                                    thumbColor = themeGreen,
                                    activeTrackColor = themeGreen,
                                    inactiveTrackColor = Color(0xFFE3ECE9)
                                )
                            )

                            Spacer(Modifier.height(10.dp))
                            // This label works the same way, so STROKE_ALPHA_LABELS needs at least
                            // five entries to cover indices 0 to 4.
                            Text(
                                "透明度：" + WidgetPrefs.STROKE_ALPHA_LABELS[strokeAlphaIdx.intValue],
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold,
                                color = textDark
                            )
                            Spacer(Modifier.height(4.dp))
                            // With a range of 0 to 4 and steps = 3, the slider has five stops, 0
                            // to 4. The value is rounded and clamped the same way as width, and it
                            // is applied only when the drag finishes. For example, 3.6 rounds to
                            // 4, the top stop.
                            Slider(
                                value = strokeAlphaIdx.intValue.toFloat(),
                                onValueChange = { v ->
                                    strokeAlphaIdx.intValue =
                                        kotlin.math.round(v).toInt().coerceIn(0, 4)
                                },
                                valueRange = 0f..4f,
                                steps = 3,
                                onValueChangeFinished = {
                                    applyStroke(
                                        context,
                                        strokeOn.value,
                                        strokeColorIdx.intValue,
                                        strokeWidthIdx.intValue,
                                        strokeAlphaIdx.intValue
                                    )
                                },
                                colors = SliderDefaults.colors(
                                    thumbColor = themeGreen,
                                    activeTrackColor = themeGreen,
                                    inactiveTrackColor = Color(0xFFE3ECE9)
                                )
                            )
                            // SpaceBetween places the two captions under the slider's two ends.
                            // The left caption marks index 0 and the right caption marks index 4,
                            // matching the direction of the alpha scale.
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.Top
                            ) {
                                Text("不透明", fontSize = 11.sp, color = textGray)
                                Text("较淡", fontSize = 11.sp, color = textGray)
                            }
                        }
                    }
}
