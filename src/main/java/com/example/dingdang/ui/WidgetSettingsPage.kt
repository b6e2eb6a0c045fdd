/*
 * Builds the settings screen for the home-screen widget. A mock-up at the top redraws from local
 * Compose state whenever a slider, the stroke switch or a colour swatch changes. The same values
 * are written through WidgetPrefs, and then every widget is redrawn through
 * DingdangWidget.refreshAll. All state is read from WidgetPrefs once, when the screen first enters
 * composition. The private helpers applyAll, applyStroke, saveTargetApp and reset each write to
 * WidgetPrefs before they refresh. Sliders save only when a drag or tap finishes, while the
 * switch, the swatches and the app choices save at once.
 */
package com.example.dingdang.ui

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.dingdang.R
import com.example.dingdang.widget.DingdangWidget
import com.example.dingdang.widget.WidgetPrefs
import kotlin.math.round

// 小部件设置页面：实时预览 + 文字大小 / 背景透明度 / 行距 / 描边调整 + 应用链接选择 + 恢复默认。
// 每项调整都会立即写入 WidgetPrefs 并刷新所有小部件。
@Composable
fun WidgetSettingsScreen(onBack: () -> Unit) {
    // Each state holder below is read from WidgetPrefs only when it first enters composition.
    // After that, every change goes both into the state, which drives the preview, and into
    // WidgetPrefs, which drives the widget. Reopening the screen therefore reloads whatever was
    // last saved.
    val context = LocalContext.current

    // 从 WidgetPrefs 读取的当前设置
    val scaleIdx = remember { mutableIntStateOf(WidgetPrefs.textScaleIndex(context)) }
    val alphaIdx = remember { mutableIntStateOf(WidgetPrefs.bgAlphaIndex(context)) }
    val spacingIdx = remember { mutableIntStateOf(WidgetPrefs.spacingIndex(context)) }
    val strokeOn = remember { mutableStateOf(WidgetPrefs.strokeOn(context)) }
    val strokeColorIdx = remember { mutableIntStateOf(WidgetPrefs.strokeColorIndex(context)) }
    val strokeWidthIdx = remember { mutableIntStateOf(WidgetPrefs.strokeWidthIndex(context)) }
    val strokeAlphaIdx = remember { mutableIntStateOf(WidgetPrefs.strokeAlphaIndex(context)) }
    val clockPkg = remember { mutableStateOf(WidgetPrefs.clockAppPackage(context)) }
    val festivalPkg = remember { mutableStateOf(WidgetPrefs.festivalAppPackage(context)) }
    val termPkg = remember { mutableStateOf(WidgetPrefs.termAppPackage(context)) }
    // Holds which link the picker dialog is editing: "clock", "festival" or "term". While it is
    // empty no dialog is shown, and every way of closing the dialog sets it back to empty.
    val pickerTarget = remember { mutableStateOf("") }

    // Keyed on the package, so the PackageManager lookup in appLabel runs again only when that
    // link changes, not on every recomposition. For example, picking a new clock app changes
    // clockPkg, which invalidates this key and produces the new label.
    val clockAppLabel = remember(clockPkg.value) { appLabel(context, clockPkg.value) }
    val festivalAppLabel = remember(festivalPkg.value) { appLabel(context, festivalPkg.value) }
    val termAppLabel = remember(termPkg.value) { appLabel(context, termPkg.value) }
    // 已安装应用列表（有启动图标的应用）缓存
    val launcherApps = remember {
        // This remember has no key, so the list is built once each time the screen enters
        // composition. Apps installed or removed while the screen is open do not appear until it
        // is reopened.
        val pm = context.packageManager
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // Queries the activities that answer MAIN plus LAUNCHER, that is, apps with a launcher
        // icon. One app can expose several such activities, so the raw result may list the same
        // app more than once.
        pm.queryIntentActivities(intent, 0)
            .map {
                val ai = it.activityInfo.applicationInfo
                // Keeps only the owning app's package and label, so distinct() below collapses
                // repeated entries from one app into a single pair. The pairs are then ordered by
                // label text.
                ai.packageName to pm.getApplicationLabel(ai).toString()
            }
            .distinct()
            .sortedBy { it.second }
    }

    val themeGreen = AppColors.ThemeGreen
    val textDark = AppColors.TextMain
    val textGray = Color(0xFF8A9A95)

    // The whole screen scrolls as one column. The picker dialog opened further down scrolls its
    // own app list separately, with a 360dp height cap.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.HomeFrameGreen)
            .verticalScroll(rememberScrollState())
    ) {
        // 顶部栏：返回按钮 + 标题
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(AppColors.HeadGreen)
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The back control is a text glyph. clip comes before clickable so the press ripple
            // stays inside the rounded 36dp square.
            Text(
                "‹",
                color = themeGreen,
                fontSize = 28.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .clickable { onBack() }
            )
            Spacer(Modifier.width(6.dp))
            Text(
                "小部件设置",
                color = AppColors.ThemeDarkGreen,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Spacer(Modifier.height(10.dp))

        // 预览参数
        val scaleStep = WidgetPrefs.textScaleFactorFor(scaleIdx.intValue)
        // Maps the transparency index to background alpha in steps of 0.2. Index 0 gives 1.0
        // (opaque), index 2 gives 0.6, and index 5 gives 0.0, so the preview backdrop disappears
        // at the last slider position.
        val alphaFactor = 1f - alphaIdx.intValue * 0.2f
        // 行距索引对应的预览间距
        val gap = when (spacingIdx.intValue) {
            // Index 0 gives no gap and index 1 gives 4dp. Index 2, and any other value through the
            // else branch, gives the widest gap of 10dp.
            0 -> 0.dp
            1 -> 4.dp
            else -> 10.dp
        }
        // 描边样式 —— 把索引转成实际颜色和厚度
        val strokeWidth = when (strokeWidthIdx.intValue) {
            // Stroke thickness for the preview only: index 0 gives 1dp, index 1 gives 2dp, and
            // index 2 or any other value gives 3dp.
            0 -> 1.dp
            1 -> 2.dp
            else -> 3.dp
        }
        // WidgetPrefs combines the palette entry and the stroke alpha index into one packed colour
        // value, and that value is wrapped as a Compose Color for the preview border.
        val strokeColor = Color(
            WidgetPrefs.strokeColorWithAlpha(strokeColorIdx.intValue, strokeAlphaIdx.intValue)
        )

        // 预览卡片
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp),
            shape = RoundedCornerShape(14.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
        ) {
            Column(modifier = Modifier.padding(14.dp)) {
                Text(
                    "实时预览",
                    color = textDark,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(8.dp))
                // clip comes before background so the translucent fill is rounded. The border is
                // added only while strokeOn is true. padding comes last so the content sits 6dp
                // inside the border. The aspect ratio ties the mock's height to the available
                // width.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(3.47f)
                        .clip(RoundedCornerShape(14.dp))
                        .background(Color(0xFF14181A).copy(alpha = alphaFactor))
                        .then(
                            // 开启描边时才画边框
                            if (strokeOn.value) Modifier.border(
                                width = strokeWidth,
                                color = strokeColor,
                                shape = RoundedCornerShape(14.dp)
                            ) else Modifier
                        )
                        .padding(6.dp)
                ) {
                    // 左侧大时钟，右侧三行信息
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Every preview text size is a base size multiplied by scaleStep from
                        // WidgetPrefs.textScaleFactorFor. For a factor f the clock is 48·f sp and
                        // each info line is 11·f sp, so one slider rescales all the lines
                        // together.
                        Text(
                            "16:54",
                            color = Color.White,
                            fontSize = (48 * scaleStep).sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(Modifier.width(8.dp))
                        // weight(1f) gives the info rows all the width left after the clock and
                        // its spacer. The inner weighted texts then push the two icons to the
                        // right edge.
                        Column(modifier = Modifier.weight(1f)) {
                            // 第一行：日期 + 农历 + 设置图标
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(
                                    "11.25\u2003周三\u2003农历十月十七",
                                    modifier = Modifier.weight(1f),
                                    color = Color.White,
                                    fontSize = (11 * scaleStep).sp
                                )
                                Image(
                                    painter = painterResource(R.drawable.widget_ic_settings),
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp)
                                )
                            }
                            // 分隔线
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 2.dp)
                                    .height(1.dp)
                                    .background(Color(0x33FFFFFF))
                            )
                            // The same gap is placed before the second row and before the third
                            // row, so the spacing index changes both spaces at once. At index 0
                            // both spaces collapse to nothing.
                            Spacer(Modifier.height(gap))
                            // 第二行：标签汇总
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text("感恩节(2)", color = Color.White, fontSize = (11 * scaleStep).sp)
                                Spacer(Modifier.width(10.dp))
                                Text("大雪(12)", color = Color.White, fontSize = (11 * scaleStep).sp)
                                Spacer(Modifier.width(10.dp))
                                Text("同学(1)", color = Color.White, fontSize = (11 * scaleStep).sp)
                            }
                            Spacer(Modifier.height(gap))
                            // 第三行：语音备忘 + 录音图标
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(
                                    "🎙️ 语音备忘（5秒） 11.24",
                                    modifier = Modifier.weight(1f),
                                    color = Color.White,
                                    fontSize = (11 * scaleStep).sp
                                )
                                Image(
                                    painter = painterResource(R.drawable.widget_ic_record),
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp)
                                )
                            }
                        }
                    }
                }
                Spacer(Modifier.height(6.dp))
                Text(
                    "预览仅供参考，实际样式以桌面为准。",
                    color = textGray,
                    fontSize = 11.sp
                )
            }
        }
        // The three slider cards below follow one pattern. onValueChange rounds the thumb position
        // with round and clamps it to the index range (0..4 for size, 0..5 for transparency,
        // 0..2 for spacing), so only the preview follows the drag. The clamp also keeps the
        // SCALE_LABELS, ALPHA_LABELS and SPACING_LABELS lookups inside those ranges, which each
        // array must cover. onValueChangeFinished passes all three current indices to applyAll,
        // because WidgetPrefs.save stores them together.
        Spacer(Modifier.height(10.dp))

        // ── 文字大小 ──
        SettingSliderCard(
            title = "文字大小",
            valueText = WidgetPrefs.SCALE_LABELS[scaleIdx.intValue],
            hint = "拖动调整小部件内文字的整体大小",
            value = scaleIdx.intValue.toFloat(),
            steps = 3,  // valueRange 0..4，步长 1
            onValueChange = {
                scaleIdx.intValue = round(it).toInt().coerceIn(0, 4)
            },
            onValueChangeFinished = { applyAll(context, scaleIdx.intValue, alphaIdx.intValue, spacingIdx.intValue) },
            minLabel = "小", maxLabel = "大",
            themeGreen = themeGreen, textDark = textDark, textGray = textGray
        )
        // The transparency card has six positions, which alphaFactor maps from alpha 1.0 down to
        // 0.0. Its clamp bound of 5 must equal steps + 1, the top of SettingSliderCard's range.
        Spacer(Modifier.height(10.dp))

        // ── 背景透明度 ──
        SettingSliderCard(
            title = "背景透明度",
            valueText = WidgetPrefs.ALPHA_LABELS[alphaIdx.intValue],
            hint = "越透明越能看见桌面壁纸",
            value = alphaIdx.intValue.toFloat(),
            steps = 4,  // valueRange 0..5，steps=4
            onValueChange = {
                alphaIdx.intValue = round(it).toInt().coerceIn(0, 5)
            },
            onValueChangeFinished = { applyAll(context, scaleIdx.intValue, alphaIdx.intValue, spacingIdx.intValue) },
            minLabel = "不透明", maxLabel = "全透明",
            themeGreen = themeGreen, textDark = textDark, textGray = textGray
        )
        // steps = 1 gives a range of 0..2, which is three positions matching the three preview
        // gaps.
        Spacer(Modifier.height(10.dp))

        // ── 文字行距 ──
        SettingSliderCard(
            title = "文字行距",
            valueText = WidgetPrefs.SPACING_LABELS[spacingIdx.intValue],
            hint = "调整各行之间的留白",
            value = spacingIdx.intValue.toFloat(),
            steps = 1,  // valueRange 0..2
            onValueChange = {
                spacingIdx.intValue = round(it).toInt().coerceIn(0, 2)
            },
            onValueChangeFinished = { applyAll(context, scaleIdx.intValue, alphaIdx.intValue, spacingIdx.intValue) },
            minLabel = "紧凑", maxLabel = "宽松",
            themeGreen = themeGreen, textDark = textDark, textGray = textGray
        )
        // Stroke settings are saved through applyStroke, which always writes all four stroke
        // values. Each control below therefore passes the current values of the other three along
        // with its own change.
        Spacer(Modifier.height(10.dp))

        // ── 背景描边 ──
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp),
            shape = RoundedCornerShape(14.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
        ) {
            Column(modifier = Modifier.padding(14.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "背景描边",
                        modifier = Modifier.weight(1f),
                        color = textDark,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The switch saves at once with the new checked value. Turning it off only
                    // hides the controls below: their indices stay in state and in WidgetPrefs, so
                    // turning it on again restores the previous colour, alpha and thickness.
                    Switch(
                        checked = strokeOn.value,
                        onCheckedChange = {
                            strokeOn.value = it
                            applyStroke(context, it, strokeColorIdx.intValue, strokeWidthIdx.intValue, strokeAlphaIdx.intValue)
                        },
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = Color.White,
                            checkedTrackColor = themeGreen,
                            uncheckedThumbColor = Color(0xFFB5BEC6),
                            uncheckedTrackColor = Color(0xFFDDE3E8)
                        )
                    )
                }
                if (strokeOn.value) {
                    Spacer(Modifier.height(8.dp))
                    Text("描边颜色", color = textGray, fontSize = 12.sp)
                    Spacer(Modifier.height(4.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Swatches are built from the indices of STROKE_COLOR_LABELS and look up
                        // STROKE_COLORS by the same index, so STROKE_COLORS must have at least as
                        // many entries as the labels list. The selected swatch gets a 2dp
                        // theme-green ring and the others get a 1dp grey ring.
                        WidgetPrefs.STROKE_COLOR_LABELS.forEachIndexed { i, label ->
                            val c = Color(WidgetPrefs.STROKE_COLORS[i])
                            val selected = strokeColorIdx.intValue == i
                            Box(
                                modifier = Modifier
                                    .size(30.dp)
                                    .clip(CircleShape)
                                    .background(c)
                                    .border(
                                        width = if (selected) 2.dp else 1.dp,
                                        color = if (selected) themeGreen else Color(0xFFCDD4D8),
                                        shape = CircleShape
                                    )
                                    .clickable {
                                        // The tapped index is passed straight to applyStroke
                                        // instead of being read back from state. strokeOn.value is
                                        // true here, because the swatches exist only while the
                                        // stroke section is shown.
                                        strokeColorIdx.intValue = i
                                        applyStroke(context, strokeOn.value, i, strokeWidthIdx.intValue, strokeAlphaIdx.intValue)
                                    }
                            )
                            // Spacers go only between swatches, never after the last one.
                            if (i < WidgetPrefs.STROKE_COLOR_LABELS.size - 1) {
                                Spacer(Modifier.width(10.dp))
                            }
                        }
                    }
                    Spacer(Modifier.height(10.dp))
                    Text(
                        "描边透明度  ${WidgetPrefs.STROKE_ALPHA_LABELS[strokeAlphaIdx.intValue]}",
                        color = textGray, fontSize = 12.sp
                    )
                    // steps = 3 over 0..4 gives five snap points. round plus coerceIn turn the
                    // float thumb position into the index used for STROKE_ALPHA_LABELS, and saving
                    // waits until the drag or tap ends.
                    Slider(
                        value = strokeAlphaIdx.intValue.toFloat(),
                        onValueChange = {
                            strokeAlphaIdx.intValue = round(it).toInt().coerceIn(0, 4)
                        },
                        valueRange = 0f..4f,
                        steps = 3,
                        onValueChangeFinished = { applyStroke(context, strokeOn.value, strokeColorIdx.intValue, strokeWidthIdx.intValue, strokeAlphaIdx.intValue) },
                        colors = SliderDefaults.colors(
                            thumbColor = textDark,
                            activeTrackColor = textDark,
                            inactiveTrackColor = Color(0xFFCFD8DC)
                        )
                    )
                    Spacer(Modifier.height(6.dp))
                    Text("描边厚度", color = textGray, fontSize = 12.sp)
                    // Three snap points over 0..2 match the three preview thicknesses of 1dp, 2dp
                    // and 3dp.
                    Slider(
                        value = strokeWidthIdx.intValue.toFloat(),
                        onValueChange = {
                            strokeWidthIdx.intValue = round(it).toInt().coerceIn(0, 2)
                        },
                        valueRange = 0f..2f,
                        steps = 1,
                        onValueChangeFinished = { applyStroke(context, strokeOn.value, strokeColorIdx.intValue, strokeWidthIdx.intValue, strokeAlphaIdx.intValue) },
                        colors = SliderDefaults.colors(
                            thumbColor = textDark,
                            activeTrackColor = textDark,
                            inactiveTrackColor = Color(0xFFCFD8DC)
                        )
                    )
                }
            }
        }
        Spacer(Modifier.height(10.dp))

        // ── 外链选择 ──
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp),
            shape = RoundedCornerShape(14.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
        ) {
            Column(modifier = Modifier.padding(14.dp)) {
                Text(
                    "应用链接",
                    color = textDark,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(6.dp))
                // The pick button in each row only records which link to edit in pickerTarget,
                // which opens the dialog below. The clear button writes an empty package through
                // saveTargetApp, and it appears only when a non-blank package is stored.
                AppLinkRow(
                    label = "时钟",
                    valueLabel = clockAppLabel,
                    accent = themeGreen, textDark = textDark, textGray = textGray,
                    onPick = { pickerTarget.value = "clock" },
                    onClear = { saveTargetApp(context, clockPkg, festivalPkg, termPkg, "clock", "") },
                    canClear = clockPkg.value.isNotBlank()
                )
                AppLinkRow(
                    label = "节日",
                    valueLabel = festivalAppLabel,
                    accent = themeGreen, textDark = textDark, textGray = textGray,
                    onPick = { pickerTarget.value = "festival" },
                    onClear = { saveTargetApp(context, clockPkg, festivalPkg, termPkg, "festival", "") },
                    canClear = festivalPkg.value.isNotBlank()
                )
                AppLinkRow(
                    label = "节气",
                    valueLabel = termAppLabel,
                    accent = themeGreen, textDark = textDark, textGray = textGray,
                    onPick = { pickerTarget.value = "term" },
                    onClear = { saveTargetApp(context, clockPkg, festivalPkg, termPkg, "term", "") },
                    canClear = termPkg.value.isNotBlank()
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    "未设置时点击对应区域会给出提示。",
                    color = textGray,
                    fontSize = 11.sp
                )
            }
        }

        // ── 应用选择器对话框 ──
        if (pickerTarget.value.isNotEmpty()) {
            // The key is captured once so the title, the selection check and the save inside the
            // dialog all refer to the same link. Any value other than "clock" or "festival" is
            // treated as the term link in the title and in the selection check.
            val target = pickerTarget.value
            // Dismissing the dialog and pressing the cancel button both only reset pickerTarget,
            // leaving the stored package unchanged.
            AlertDialog(
                onDismissRequest = { pickerTarget.value = "" },
                confirmButton = {
                    TextButton(onClick = { pickerTarget.value = "" }) {
                        Text("取消", color = Color(0xFF9E9E9E))
                    }
                },
                title = {
                    Text(
                        "选择" + when (target) {
                            "clock" -> "时钟"
                            "festival" -> "节日"
                            else -> "节气"
                        } + "链接应用",
                        fontWeight = FontWeight.Bold
                    )
                },
                text = {
                    LazyColumn(modifier = Modifier.heightIn(max = 360.dp)) {
                        // Each entry is destructured into a package and a label. A row is
                        // highlighted, shown in bold and given a check mark when its package
                        // equals the one stored for this link.
                        items(launcherApps) { (pkg, label) ->
                            val isSelected = when (target) {
                                "clock" -> clockPkg.value == pkg
                                "festival" -> festivalPkg.value == pkg
                                else -> termPkg.value == pkg
                            }
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(12.dp))
                                    .background(
                                        if (isSelected) Color(0xFFE4F4EE) else Color.White
                                    )
                                    .clickable {
                                        // Saving runs before pickerTarget is cleared.
                                        // saveTargetApp also updates the matching package state,
                                        // which changes the key of the label remember above, so
                                        // the row shows the new app name.
                                        saveTargetApp(context, clockPkg, festivalPkg, termPkg, target, pkg)
                                        pickerTarget.value = ""
                                    }
                                    .padding(horizontal = 14.dp, vertical = 10.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    label,
                                    modifier = Modifier.weight(1f),
                                    color = textDark,
                                    fontWeight = if (isSelected) FontWeight.ExtraBold else FontWeight.Normal
                                )
                                if (isSelected) {
                                    Text(
                                        "✓",
                                        color = Color(0xFF3DBC8A),
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                            }
                        }
                    }
                }
            )
        }
        Spacer(Modifier.height(10.dp))

        // ── 底部：恢复默认 ──
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp),
            shape = RoundedCornerShape(14.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
        ) {
            Column(modifier = Modifier.padding(14.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "调整后立即生效，返回桌面即可看到。",
                        modifier = Modifier.weight(1f),
                        color = textGray,
                        fontSize = 12.sp
                    )
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(16.dp))
                            .background(themeGreen)
                            .clickable {
                                // Restores every setting at once, updating both the local states
                                // (so the preview redraws) and WidgetPrefs.
                                reset(
                                    context, scaleIdx, alphaIdx, spacingIdx,
                                    strokeOn, strokeColorIdx, strokeWidthIdx, strokeAlphaIdx,
                                    clockPkg, festivalPkg, termPkg
                                )
                            }
                            .padding(horizontal = 14.dp, vertical = 7.dp)
                    ) {
                        Text(
                            "恢复默认",
                            color = Color.White,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
        Spacer(Modifier.height(20.dp))
    }
}

// 根据包名查应用标签：包名为空白返回"未设置"，查不到则返回包名本身
private fun appLabel(context: Context, pkg: String): String {
    // A blank package means no link is set and returns the placeholder text that AppLinkRow
    // compares against. Otherwise the installed app's label is looked up.
    return if (pkg.isBlank()) "未设置"
    else try {
        context.packageManager.getApplicationLabel(
            context.packageManager.getApplicationInfo(pkg, 0)
        ).toString()
    } catch (_: Exception) {
        // If any lookup fails, for example because the chosen package is no longer installed, the
        // raw package name is shown instead.
        pkg
    }
}

// 保存并刷新
private fun applyAll(context: Context, scale: Int, alpha: Int, spacing: Int) {
    // Saves the three slider indices in one call, then redraws every placed widget so the home
    // screen matches the preview.
    WidgetPrefs.save(context, scale, alpha, spacing)
    DingdangWidget.refreshAll(context)
}

// 保存描边配置并刷新
internal fun applyStroke(
    context: Context,
    on: Boolean,
    colorIdx: Int,
    widthIdx: Int,
    alphaIdx: Int
) {
    // All four stroke fields are written on every call, even when only one changed, so callers
    // must pass the current values of the other three. The single refresh comes after all four
    // writes.
    WidgetPrefs.setStrokeOn(context, on)
    WidgetPrefs.setStrokeColorIndex(context, colorIdx)
    WidgetPrefs.setStrokeWidthIndex(context, widthIdx)
    WidgetPrefs.setStrokeAlphaIndex(context, alphaIdx)
    DingdangWidget.refreshAll(context)
}

// 保存外链包名并刷新
internal fun saveTargetApp(
    context: Context,
    clockPkg: MutableState<String>,
    festivalPkg: MutableState<String>,
    termPkg: MutableState<String>,
    target: String,
    pkg: String
) {
    // Writes the package to WidgetPrefs and copies it into the matching state; an empty pkg clears
    // the link. A target that matches no branch changes nothing, but the refresh below still runs.
    when (target) {
        "clock" -> { WidgetPrefs.setClockAppPackage(context, pkg); clockPkg.value = pkg }
        "festival" -> { WidgetPrefs.setFestivalAppPackage(context, pkg); festivalPkg.value = pkg }
        "term" -> { WidgetPrefs.setTermAppPackage(context, pkg); termPkg.value = pkg }
    }
    DingdangWidget.refreshAll(context)
}

// 重置全部参数到默认值
private fun reset(
    context: Context,
    scaleIdx: MutableIntState,
    alphaIdx: MutableIntState,
    spacingIdx: MutableIntState,
    strokeOn: MutableState<Boolean>,
    strokeColorIdx: MutableIntState,
    strokeWidthIdx: MutableIntState,
    strokeAlphaIdx: MutableIntState,
    clockPkg: MutableState<String>,
    festivalPkg: MutableState<String>,
    termPkg: MutableState<String>
) {
    // Default slider indices are size 2 (middle of 0..4), transparency 0 (opaque, alpha factor
    // 1.0) and spacing 1 (4dp preview gap). State is set first so applyAll receives these same
    // values.
    scaleIdx.intValue = 2; alphaIdx.intValue = 0; spacingIdx.intValue = 1
    applyAll(context, scaleIdx.intValue, alphaIdx.intValue, spacingIdx.intValue)
    // Stroke defaults are off, colour index 0, thickness index 1 (2dp in the preview) and alpha
    // index 0, and applyStroke writes all four.
    strokeOn.value = false
    strokeColorIdx.intValue = 0; strokeWidthIdx.intValue = 1; strokeAlphaIdx.intValue = 0
    applyStroke(context, strokeOn.value, strokeColorIdx.intValue, strokeWidthIdx.intValue, strokeAlphaIdx.intValue)
    // Links are cleared in WidgetPrefs and then in state. The state change invalidates the label
    // lookups, so all three rows show the placeholder and hide their clear buttons.
    WidgetPrefs.setClockAppPackage(context, "")
    WidgetPrefs.setFestivalAppPackage(context, "")
    WidgetPrefs.setTermAppPackage(context, "")
    clockPkg.value = ""; festivalPkg.value = ""; termPkg.value = ""
    // This refresh follows the cleared links, in addition to the refreshes already run inside
    // applyAll and applyStroke.
    DingdangWidget.refreshAll(context)
}

// 组件：标题 + 当前值 + 说明 + 滑块 + 两端标签
@Composable
private fun SettingSliderCard(
    title: String,
    valueText: String,
    hint: String,
    value: Float,
    steps: Int,
    onValueChange: (Float) -> Unit,
    onValueChangeFinished: () -> Unit = {},
    minLabel: String,
    maxLabel: String,
    themeGreen: Color,
    textDark: Color,
    textGray: Color
) {
    // Card styling matches the other cards on the screen: full width minus 12dp side margins, 14dp
    // corners, white and flat.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        // onValueChange receives raw float positions, so each caller rounds them and clamps them
        // to 0..steps+1 itself before indexing its label array.
        Column(modifier = Modifier.padding(14.dp)) {
            // The title takes the remaining width through weight(1f), which pushes the
            // current-value label to the right edge.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    title,
                    modifier = Modifier.weight(1f),
                    color = textDark,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    valueText,
                    color = themeGreen,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(Modifier.height(2.dp))
            Text(hint, color = textGray, fontSize = 12.sp)
            Spacer(Modifier.height(6.dp))
            // valueRange 取 0..steps+1，使每一档步长为 1
            Slider(
                value = value,
                onValueChange = onValueChange,
                valueRange = 0f..(steps + 1f),
                steps = steps,
                onValueChangeFinished = onValueChangeFinished,
                colors = SliderDefaults.colors(
                    thumbColor = themeGreen,
                    activeTrackColor = themeGreen,
                    inactiveTrackColor = Color(0xFFE3ECE9)
                )
            )
            // SpaceBetween places minLabel and maxLabel under the two ends of the track. They name
            // only the ends, not the positions in between.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(minLabel, color = textGray, fontSize = 11.sp)
                Text(maxLabel, color = textGray, fontSize = 11.sp)
            }
        }
    }
}

/**
 * Draws one link row: a fixed 34dp label column, then the current app name ellipsized to one line
 * in the remaining width, a pick button and, when canClear is true, a clear button. The name is
 * grey only when valueLabel equals the exact placeholder returned by appLabel, so the two strings
 * must stay identical.
 */
@Composable
private fun AppLinkRow(
    label: String,
    valueLabel: String,
    accent: Color,
    textDark: Color,
    textGray: Color,
    onPick: () -> Unit,
    onClear: () -> Unit,
    canClear: Boolean
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            label,
            modifier = Modifier.width(34.dp),
            color = textDark,
            fontSize = 14.sp
        )
        Text(
            text = valueLabel,
            modifier = Modifier.weight(1f),
            color = if (valueLabel == "未设置") textGray else accent,
            fontSize = 13.sp,
            maxLines = 1,
            softWrap = false,
            overflow = TextOverflow.Ellipsis
        )
        Spacer(Modifier.width(6.dp))
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(12.dp))
                .background(accent)
                .clickable { onPick() }
                .padding(horizontal = 12.dp, vertical = 5.dp)
        ) {
            Text("选择", color = Color.White, fontSize = 12.sp)
        }
        // The clear button is left out entirely when no package is stored, so the pick button then
        // ends the row.
        if (canClear) {
            Spacer(Modifier.width(6.dp))
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color(0xFFE3ECE9))
                    .clickable { onClear() }
                    .padding(horizontal = 12.dp, vertical = 5.dp)
            ) {
                Text("清除", color = textDark, fontSize = 12.sp)
            }
        }
    }
}
