package com.example.dingdang

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** MainActivity, the app's start, on each route its launching intent can ask for. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h860dp")
class StartTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private fun start(extra: String? = null): ActivityScenario<MainActivity> {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        if (extra != null) intent.putExtra(extra, true)
        return ActivityScenario.launch(intent)
    }

    /** Also the README's start command: it saves the first screen to target/screenshots/home.png. */
    @Test
    fun startShowsTheHomePage() {
        start().onActivity { activity ->
            rule.waitForIdle()
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File("target/screenshots/home.png").absoluteFile
            file.parentFile!!.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot of the first screen: $file")
        }
        rule.onNodeWithText("🎯 我的").assertExists()
        rule.onNodeWithText("📜 历史今日").assertExists()
    }

    @Test
    fun widgetExtrasPickTheStartRoute() {
        start("open_calendar")
        rule.onNodeWithText("🎯 我的").assertExists()
    }
}
