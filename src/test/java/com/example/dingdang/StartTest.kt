/*
 * Launches MainActivity either with no extra or with one boolean route extra, and checks the page
 * each opens. Native graphics mode and a fixed 400 by 860 dp screen let the first test draw the
 * real window into a bitmap and save it as a PNG. The back test checks that a back press on the
 * calendar route does not finish the activity.
 */
package com.example.dingdang

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertFalse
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
    val rule = TestSupport.appRule()

    /**
     * The extra names a boolean flag that is set to true; null launches the plain home page.
     */
    private fun start(extra: String? = null): ActivityScenario<MainActivity> = TestSupport.launch(extra)

    /** Also the README's start command: it saves the first screen to target/screenshots/home.png. */
    @Test
    fun startShowsTheHomePage() {
        start().onActivity { activity ->
            rule.waitForIdle()
            val view = activity.window.decorView
            // The bitmap takes the decor view's laid-out size, which the screen qualifiers fix.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File("target/screenshots/home.png").absoluteFile
            // The path is relative to the working directory, and its folders are created before
            // writing.
            file.parentFile!!.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot of the first screen: $file")
        }
        rule.onNodeWithText("🎯 我的").assertExists()
        rule.onNodeWithText("📜 历史今日").assertExists()
    }

    @Test
    fun calendarRouteShowsTheHomePageAndBackStaysInTheApp() {
        val scenario = start("open_calendar")
        rule.onNodeWithText("🎯 我的").assertExists()
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        scenario.onActivity { assertFalse(it.isFinishing) }
        rule.onNodeWithText("🎯 我的").assertExists()
    }

    @Test
    fun anniversaryRouteOpensTheListOnItsTab() {
        start("open_anniversary")
        rule.onNodeWithText("🎂 纪念日").assertExists()
    }

    @Test
    fun memoRouteOpensTheListOnItsTab() {
        start("open_memo_list")
        rule.onNodeWithText("📌 备忘").assertExists()
    }

    @Test
    fun widgetSettingsRouteOpensTheSettingsPage() {
        start("open_widget_settings")
        rule.onNodeWithText("小部件设置").assertExists()
        rule.onNodeWithText("‹").performClick()
        rule.onNodeWithText("🎯 我的").assertExists()
    }
}
