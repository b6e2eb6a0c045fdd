/*
 * Shows one page at a time, picked by a string route, with an optional dialog drawn over it.
 * Home-screen callbacks set routes such as "list:<arg>" or "festival:<arg>", and each child screen
 * or dialog clears its state through its close lambda.
 */
package com.example.dingdang

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.example.dingdang.ui.BackupDialog
import com.example.dingdang.ui.FestivalDialog
import com.example.dingdang.ui.HelpScreen
import com.example.dingdang.ui.HomeScreen
import com.example.dingdang.ui.ListScreen
import com.example.dingdang.ui.SearchScreen
import com.example.dingdang.ui.WidgetSettingsScreen

/**
 * The app's start: shows DingdangApp on the route the launching intent asks for. The widget opens
 * it with one boolean extra per page; without one the start is the home page.
 */
class MainActivity : ComponentActivity() {
    private val model: MainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val start = startRoute(intent)
        setContent { MaterialTheme { DingdangApp(model, start) } }
    }

    private fun startRoute(intent: Intent): String = when {
        intent.getBooleanExtra("open_calendar", false) -> "calendar"
        intent.getBooleanExtra("open_anniversary", false) -> "list:anniversary"
        intent.getBooleanExtra("open_memo_list", false) -> "list:memo"
        intent.getBooleanExtra("open_widget_settings", false) -> "widgetSettings"
        else -> "home"
    }
}

/**
 * 用一个 state 切换页面 + BackHandler。
 */
@Composable
private fun DingdangApp(model: MainViewModel, start: String = "home") {
    // Routes with a prefix carry an argument after the colon, and remember keeps the route across
    // recompositions.
    var screen by remember { mutableStateOf(start) }
    var overlay by remember { mutableStateOf<String?>(null) } // backup / festival:名称

    // 系统返回键：overlay 优先关闭，其次回首页。
    BackHandler(overlay != null || screen != "home") {
        // With no overlay on the home page the handler is disabled, so back falls through to the
        // system default.
        if (overlay != null) overlay = null else screen = "home"
    }

    // The system-bar padding keeps every page and dialog clear of the status and navigation bars.
    Box(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.systemBars)) {
        if (screen == "home" || screen == "calendar") {
            HomeScreen(
                model,
                onOpenList = { screen = "list:$it" },
                onSearch = { screen = "search" },
                onBackup = { overlay = "backup" },
                onFestival = { overlay = "festival:$it" },
                onHelp = { screen = "help" },
            )
        } else when {
            // The list argument is what follows the prefix, so "list:work" passes "work".
            screen.startsWith("list:") -> ListScreen(model, screen.removePrefix("list:")) { screen = "home" }
            screen == "search" -> SearchScreen(model) { screen = "home" }
            screen == "help" -> HelpScreen { screen = "home" }
            screen == "widgetSettings" -> WidgetSettingsScreen { screen = "home" }
            else -> HomeScreen(model)
        }
        // The overlay is drawn after the page inside the same Box, so it sits on top while the
        // page stays composed.
        overlay?.let { o ->
            when {
                o == "backup" -> BackupDialog(model) { overlay = null }
                o.startsWith("festival:") -> FestivalDialog(o.removePrefix("festival:")) { overlay = null }
            }
        }
    }
}
