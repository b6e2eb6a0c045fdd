/*
 * Central palette of fixed ARGB Compose colors plus two stateless helpers on a global object:
 * style maps a kind string to accent, soft and header colors with a label and emoji, falling back
 * to the note style for any unrecognized kind; cnDate renders an ISO date as Chinese
 * year-month-day text.
 */
package com.example.dingdang.ui

import androidx.compose.ui.graphics.Color
import java.time.LocalDate

object AppColors {
    val ThemeGreen      = Color(0xFF0A8F7A)   // 主题绿
    val ThemeDarkGreen  = Color(0xFF0A6B5A)   // 深色绿
    val CardBorder      = Color(0xFFEAF1EF)   // 卡片描边
    val HeadGreen       = Color(0xFFECF5F2)   // 顶部绿
    val MonthChipGreen  = Color(0xFFEBF7F3)   // 月份标签绿
    val PageBg          = Color(0xFFF7F8F8)   // 页面背景
    val HomeFrameGreen  = Color(0xFFF1F8F5)   // 首页绿框
    val TextMain        = Color(0xFF333333)   // 正文
    val Line            = Color(0xFFEEF0F0)   // 通用细分隔线
    val LineGreen       = Color(0xFFE2EDE8)   // 绿色分隔线
    val FestivalRed     = Color(0xFFC0392B)   // 节日（红）
    val TermGreen       = Color(0xFF0A8F7A)   // 节气（绿）
    val NationGold      = Color(0xFFA9762B)   // 国家节日（金）
    val IntlBlue        = Color(0xFF24457E)   // 国际节日（蓝）
    val RestRed         = Color(0xFFE0392B)   // 放休（红）
    val AnnYellow       = Color(0xFFF5B400)   // 纪念日（黄）
    val MemoRed         = Color(0xFFE74C3C)   // 备忘录（红）
    val NoteBlue        = Color(0xFF2F80ED)   // 记事（蓝）
    val GrayText        = Color(0xFF9AA0A6)   // 灰色文字
    val LunarGray       = Color(0xFFA8A8A8)   // 农历文字

    /**
     * Per-category trios of accent, soft background and header background, grouped for style
     * below.
     */
    val MemoAccent  = Color(0xFFD87766)
    val MemoSoft    = Color(0xFFFFF7F5)
    val MemoHeader  = Color(0xFFFBF1EF)
    val NoteAccent  = Color(0xFF6893E2)
    val NoteSoft    = Color(0xFFFEFBF8)
    val NoteHeader  = Color(0xFFF1F5FE)
    val AnnAccent   = Color(0xFFCCA848)
    val AnnSoft     = Color(0xFFFEFBF2)
    val AnnHeader   = Color(0xFFFDF7E9)

    // 三类的色板：强调色、淡底、标题底、标签名、emoji。
    fun style(kind: String): CategoryStyle = when (kind) {
        "memo"        -> CategoryStyle(MemoAccent, MemoSoft, MemoHeader, "备忘", "📌")
        "anniversary" -> CategoryStyle(AnnAccent,  AnnSoft,  AnnHeader,  "纪念日", "🎂")
        else          -> CategoryStyle(NoteAccent, NoteSoft, NoteHeader, "记事", "📝")
    }

    // 1987-07-07 → 1987年7月7日；格式不对就原样返回。
    fun cnDate(iso: String): String = try {
        // Blank input is returned before parsing, so an empty string yields an empty string.
        if (iso.isBlank()) iso else {
            // LocalDate.parse expects yyyy-MM-dd; anything else throws and the catch returns the
            // input unchanged. Month and day print without zero padding, e.g. 2024-03-05 gives
            // 2024年3月5日.
            val d = LocalDate.parse(iso)
            "${d.year}年${d.monthValue}月${d.dayOfMonth}日"
        }
    } catch (e: Exception) { iso }
}
