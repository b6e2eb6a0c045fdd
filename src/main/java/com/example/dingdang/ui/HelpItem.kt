package com.example.dingdang.ui

import androidx.compose.ui.graphics.Color

/**
 * Sealed and private, so every subtype is declared here and a when over HelpItem can be exhaustive
 * without an else branch.
 */
private sealed class HelpItem {
    data class SubTitle(val text: String) : HelpItem()
    data class Para(val text: String) : HelpItem()
    data class Bullet(val text: String) : HelpItem()
    data class Faq(val q: String, val a: String) : HelpItem()
    /**
     * kColor falls back to one fixed color when the caller omits it.
     */
    data class RowKV(val k: String, val v: String, val kColor: Color = Color(0xFF1F3A35)) : HelpItem()
    data class Step(val no: String, val text: String) : HelpItem()
    data class Tip(val text: String, val color: Color) : HelpItem()
    /**
     * iconKind defaults to an empty string, so callers may leave it out.
     */
    data class Feature(val icon: String, val t: String, val s: String,
                       val bg: Color, val iconKind: String = "") : HelpItem()
    data class Section(val no: String, val title: String, val key: String) : HelpItem()
}
