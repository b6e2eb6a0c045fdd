/*
 * Stores the widget's look and app links in one private SharedPreferences file and turns them into
 * RemoteViews calls. Most settings are small indexes. Readers clamp them into range and setters
 * clamp before writing, so a stale or out-of-range value still maps to a valid array entry.
 * apply() is the rendering step: it reads the background, text scale and stroke settings and
 * writes them to the widget's views. The recording flag and the playing memo id are shared state
 * written and read by other widget classes through this object.
 */
package com.example.dingdang.widget

import android.content.Context
import android.content.SharedPreferences
import android.util.TypedValue
import android.widget.RemoteViews
import com.example.dingdang.R
import kotlin.ranges.coerceIn

/**
 * 部件 UI 偏好（纯本地）：
 * - textScale / bgAlpha / spacing 与描边设置，部件渲染时读取应用。
 * - isRecording：录音状态。
 * - playingMemoId：当前播放的录音（-1 表示无），由播放接收器写入。
 */
object WidgetPrefs {
    /**
     * Every accessor opens this same file through p(), so values written by one class are seen by
     * the others.
     */
    private const val PREFS = "dingdang_widget_prefs"
    private const val KEY_TEXT_SCALE = "text_scale"   // 0=特小,1=小,2=标准,3=大,4=特大
    private const val KEY_BG_ALPHA = "bg_alpha"       // 0=100%(实心),1=80%,2=60%,3=40%,4=20%,5=0%(透明)
    private const val KEY_SPACING = "spacing"         // 0=紧凑,1=标准,2=宽松（行间距）
    private const val KEY_RECORDING = "recording"
    private const val KEY_PLAYING_MEMO = "playing_memo_id"
    private const val KEY_FESTIVAL_APP = "festival_app_package"
    private const val KEY_CLOCK_APP = "clock_app_package"
    private const val KEY_TERM_APP = "term_app_package"
    /**
     * These private defaults feed the reads below; the public *_INDEX constants hold the same
     * values and are visible outside the object.
     */
    private const val DEFAULT_SCALE = 2
    private const val DEFAULT_ALPHA = 0
    private const val DEFAULT_SPACING = 1
    const val DEFAULT_SCALE_INDEX = 2
    const val DEFAULT_ALPHA_INDEX = 0
    const val DEFAULT_SPACING_INDEX = 1

    // ===== 背景描边 =====
    private const val KEY_STROKE_ON = "stroke_on"
    private const val KEY_STROKE_COLOR = "stroke_color"   // 8 色之一
    private const val KEY_STROKE_WIDTH = "stroke_width"   // 0=细,1=中,2=粗
    private const val KEY_STROKE_ALPHA = "stroke_alpha"   // 0=100%,1=80%,2=60%,3=40%,4=20%

    /** 8 种描边颜色（ARGB）。 */
    val STROKE_COLORS = intArrayOf(
        0xFFFFFFFF.toInt(),  // 白色
        0xFF000000.toInt(),  // 黑色
        0xFFFF5252.toInt(),  // 红色
        0xFFFFC107.toInt(),  // 黄色
        0xFF4CAF50.toInt(),  // 绿色
        0xFF2196F3.toInt(),  // 蓝色
        0xFF9C27B0.toInt(),  // 紫色
        0xFFFF9800.toInt()   // 橙色
    )
    val STROKE_COLOR_LABELS = arrayOf("白色", "黑色", "红色", "黄色", "绿色", "蓝色", "紫色", "橙色")
    val STROKE_WIDTH_LABELS = arrayOf("细", "中", "粗")
    val STROKE_ALPHA_LABELS = arrayOf("100%", "80%", "60%", "40%", "20%")
    const val STROKE_WIDTH_COUNT = 3
    const val STROKE_ALPHA_COUNT = 5

    /** 描边圆角矩形预渲染 drawable 的 ID，按 W*5+A 偏移（W=0细/1中/2粗, A=0不透/1/2/3/4透）。 */
    private val STROKE_DRAWABLES = intArrayOf(
        R.drawable.widget_stroke_w1_a0, R.drawable.widget_stroke_w1_a1, R.drawable.widget_stroke_w1_a2, R.drawable.widget_stroke_w1_a3, R.drawable.widget_stroke_w1_a4,
        R.drawable.widget_stroke_w2_a0, R.drawable.widget_stroke_w2_a1, R.drawable.widget_stroke_w2_a2, R.drawable.widget_stroke_w2_a3, R.drawable.widget_stroke_w2_a4,
        R.drawable.widget_stroke_w3_a0, R.drawable.widget_stroke_w3_a1, R.drawable.widget_stroke_w3_a2, R.drawable.widget_stroke_w3_a3, R.drawable.widget_stroke_w3_a4
    )
    /** 透明度档位 → 描边 alpha 值。 */
    private val STROKE_ALPHA_VALUES = intArrayOf(255, 204, 153, 102, 51)

    val SCALE_LABELS = arrayOf("特小", "小", "标准", "大", "特大")
    val ALPHA_LABELS = arrayOf("100%", "80%", "60%", "40%", "20%", "0%")
    val SPACING_LABELS = arrayOf("紧凑", "标准", "宽松")
    const val SCALE_COUNT = 5
    const val ALPHA_COUNT = 6
    const val SPACING_COUNT = 3

    /** 背景透明度档位 → 预渲染 drawable。 */
    private val BG_DRAWABLES = intArrayOf(
        R.drawable.widget_bg,      // 0: 100% 实心
        R.drawable.widget_bg_80,   // 1: 80%
        R.drawable.widget_bg_60,   // 2: 60%
        R.drawable.widget_bg_40,   // 3: 40%
        R.drawable.widget_bg_20,   // 4: 20%
        R.drawable.widget_bg_0     // 5: 全透明
    )

    private fun p(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * The clamp bounds match the label arrays: 0..4 for five scale labels, 0..5 for six alpha
     * labels and 0..2 for three spacing labels. For example, a stored 9 reads back as scale 4.
     */
    fun textScaleIndex(context: Context): Int = p(context).getInt(KEY_TEXT_SCALE, DEFAULT_SCALE).coerceIn(0, 4)
    fun bgAlphaIndex(context: Context): Int = p(context).getInt(KEY_BG_ALPHA, DEFAULT_ALPHA).coerceIn(0, 5)
    fun spacingIndex(context: Context): Int = p(context).getInt(KEY_SPACING, DEFAULT_SPACING).coerceIn(0, 2)
    fun isRecording(context: Context): Boolean = p(context).getBoolean(KEY_RECORDING, false)

    fun setRecording(context: Context, recording: Boolean) {
        // apply() writes to disk asynchronously, but later reads in this process see the new value
        // at once.
        p(context).edit().putBoolean(KEY_RECORDING, recording).apply()
    }

    /**
     * -1 means nothing is playing. The receiver writes a memo id when playback starts and -1 when
     * it ends or fails.
     */
    fun playingMemoId(context: Context): Long = p(context).getLong(KEY_PLAYING_MEMO, -1L)

    fun setPlayingMemoId(context: Context, id: Long) {
        p(context).edit().putLong(KEY_PLAYING_MEMO, id).apply()
    }

    /** 用户在部件设置中选定的「节日」外部 App 包名（空串=未配置）。 */
    fun festivalAppPackage(context: Context): String =
        p(context).getString(KEY_FESTIVAL_APP, "") ?: ""

    /**
     * The string is stored as given; the receiver treats a blank value as "not configured".
     */
    fun setFestivalAppPackage(context: Context, packageName: String) {
        p(context).edit().putString(KEY_FESTIVAL_APP, packageName).apply()
    }

    /** 用户在部件设置中选定的「时钟」外部 App 包名（空串=未配置）。 */
    fun clockAppPackage(context: Context): String =
        p(context).getString(KEY_CLOCK_APP, "") ?: ""

    fun setClockAppPackage(context: Context, packageName: String) {
        p(context).edit().putString(KEY_CLOCK_APP, packageName).apply()
    }

    /** 用户在部件设置中选定的「节气」外部 App 包名（空串=未配置）。 */
    fun termAppPackage(context: Context): String =
        p(context).getString(KEY_TERM_APP, "") ?: ""

    fun setTermAppPackage(context: Context, packageName: String) {
        p(context).edit().putString(KEY_TERM_APP, packageName).apply()
    }

    fun strokeOn(context: Context): Boolean = p(context).getBoolean(KEY_STROKE_ON, false)

    fun setStrokeOn(context: Context, on: Boolean) {
        p(context).edit().putBoolean(KEY_STROKE_ON, on).apply()
    }

    // 默认白色
    fun strokeColorIndex(context: Context): Int =
        p(context).getInt(KEY_STROKE_COLOR, 0).coerceIn(0, STROKE_COLORS.size - 1)

    fun setStrokeColorIndex(context: Context, index: Int) {
        // Out-of-range indexes are clamped before writing, so a too-large index saves the last
        // colour in the table.
        p(context).edit().putInt(KEY_STROKE_COLOR, index.coerceIn(0, STROKE_COLORS.size - 1)).apply()
    }

    // 默认中等宽度
    fun strokeWidthIndex(context: Context): Int =
        p(context).getInt(KEY_STROKE_WIDTH, 1).coerceIn(0, STROKE_WIDTH_COUNT - 1)

    fun setStrokeWidthIndex(context: Context, index: Int) {
        p(context).edit().putInt(KEY_STROKE_WIDTH, index.coerceIn(0, STROKE_WIDTH_COUNT - 1)).apply()
    }

    // 默认不透明
    fun strokeAlphaIndex(context: Context): Int =
        p(context).getInt(KEY_STROKE_ALPHA, 0).coerceIn(0, STROKE_ALPHA_COUNT - 1)

    fun setStrokeAlphaIndex(context: Context, index: Int) {
        p(context).edit().putInt(KEY_STROKE_ALPHA, index.coerceIn(0, STROKE_ALPHA_COUNT - 1)).apply()
    }

    /** 选中颜色 + 透明度合成的 ARGB。 */
    fun strokeColorWithAlpha(index: Int, alphaIdx: Int): Int {
        val base = STROKE_COLORS[index.coerceIn(0, STROKE_COLORS.size - 1)]
        // Replaces the top byte of the base colour with the chosen alpha. Colour 2 with alpha
        // index 1 keeps 0xFF5252 and adds alpha 204, giving 0xCCFF5252.
        return (base and 0x00FFFFFF) or (STROKE_ALPHA_VALUES[alphaIdx.coerceIn(0, STROKE_ALPHA_COUNT - 1)] shl 24)
    }

    /**
     * spacing defaults to the stored value, so a two-argument call changes text scale and
     * background but keeps spacing. All three values go in one edit.
     */
    fun save(context: Context, textScale: Int, bgAlpha: Int, spacing: Int = spacingIndex(context)) {
        p(context).edit()
            .putInt(KEY_TEXT_SCALE, textScale.coerceIn(0, 4))
            .putInt(KEY_BG_ALPHA, bgAlpha.coerceIn(0, 5))
            .putInt(KEY_SPACING, spacing.coerceIn(0, 2))
            .apply()
    }

    /** 字号档位 → 缩放系数（以「标准」为 1.0）。 */
    fun textScaleFactorFor(index: Int): Float = when (index) {
        // The steps are 0.09 around 1.0. In apply(), index 4 turns the 48sp clock into 56.64sp and
        // the 11sp lines into 12.98sp.
        0 -> 0.82f
        1 -> 0.91f
        2 -> 1.0f
        3 -> 1.09f
        4 -> 1.18f
        else -> 1.0f
    }

    fun textScaleFactor(context: Context): Float = textScaleFactorFor(textScaleIndex(context))

    /** 行间距档位 → 追加的 extra 值。 */
    fun spacingExtra(context: Context): Float = when (spacingIndex(context)) {
        // The index is already clamped to 0..2, so the else branch is only a fallback equal to the
        // default.
        0 -> 0f
        1 -> 3f
        2 -> 7f
        else -> 3f
    }

    /**
     * 应用背景透明度、字号与描边到部件：背景用预渲染 drawable，字号按基准大小乘系数。
     */
    fun apply(views: RemoteViews, context: Context) {
        val f = textScaleFactor(context)
        try {
            // The index is clamped to 0..5, matching the six BG_DRAWABLES entries. A failure here
            // is swallowed so text sizing and the stroke still run.
            views.setInt(R.id.widget_root, "setBackgroundResource", BG_DRAWABLES[bgAlphaIndex(context)])
        } catch (_: Exception) {
        }
        // 大号时钟 + 标准信息行（字号随全局系数缩放）
        views.setTextViewTextSize(R.id.widget_time, TypedValue.COMPLEX_UNIT_SP, 48f * f)
        for (id in intArrayOf(R.id.widget_line1, R.id.widget_festival, R.id.widget_term, R.id.widget_anniversary, R.id.widget_line3)) {
            views.setTextViewTextSize(id, TypedValue.COMPLEX_UNIT_SP, 11f * f)
        }
        // 圆角矩形描边：描边开启时按 (宽度,透明度) 选预渲染 drawable，颜色用 ColorFilter 着色
        try {
            if (strokeOn(context)) {
                views.setViewVisibility(R.id.widget_stroke, android.view.View.VISIBLE)
                // Width index picks the row and alpha index the column: width 2 with alpha 3 gives
                // 2*5+3=13, widget_stroke_w3_a3.
                val idx = strokeWidthIndex(context).coerceIn(0, STROKE_WIDTH_COUNT - 1) * STROKE_ALPHA_COUNT + strokeAlphaIndex(context).coerceIn(0, STROKE_ALPHA_COUNT - 1)
                views.setImageViewResource(R.id.widget_stroke, STROKE_DRAWABLES[idx])
                // The tint uses the opaque base colour; the stroke's transparency comes from the
                // chosen drawable, not from strokeColorWithAlpha.
                views.setInt(R.id.widget_stroke, "setColorFilter", STROKE_COLORS[strokeColorIndex(context)])
            } else {
                views.setViewVisibility(R.id.widget_stroke, android.view.View.GONE)
            }
        } catch (_: Exception) {
        }
    }
}
