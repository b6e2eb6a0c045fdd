/*
 * Holds the help items and five palette colors so each lazy-list slot can render from its index
 * alone, handing items[index] and the same colors to HelpItemView.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class HelpItemContent(
    private val items: List<HelpItem>,
    private val green: Color,
    private val darkGreen: Color,
    private val red: Color,
    private val gold: Color,
    private val blue: Color,
) {
    /**
     * An index outside items throws before HelpItemView is reached.
     */
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        HelpItemView(item = items[index],
                     green = green,
                     darkGreen = darkGreen,
                     red = red,
                     gold = gold,
                     blue = blue)
    }
}
