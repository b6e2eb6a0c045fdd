/*
 * Tests a home-screen widget under Robolectric by placing it through the shadow AppWidgetManager,
 * seeding data with TestSupport.db and polling its rendered view until the background load lands.
 * Each test then clicks views and checks the activity, service or broadcast the shadow application
 * recorded. Where a click only sends a broadcast, the test passes the captured intent to a
 * WidgetActionReceiver by hand. State is shared between the app, the widget and the receiver
 * through the database and WidgetPrefs.
 */
package com.example.dingdang

import android.Manifest
import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.dingdang.TestSupport.context
import com.example.dingdang.TestSupport.db
import com.example.dingdang.data.Anniversary
import com.example.dingdang.data.Attachment
import com.example.dingdang.widget.DingdangWidget
import com.example.dingdang.widget.MemoWidgetService
import com.example.dingdang.widget.WidgetActionReceiver
import com.example.dingdang.widget.WidgetPrefs
import com.example.dingdang.widget.WidgetRecordActivity
import com.example.dingdang.widget.WidgetRecordService
import java.io.File
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/** The home-screen widget through Robolectric's app-widget host, its receiver and services. */
@RunWith(AndroidJUnit4::class)
class WidgetTest {
    /**
     * Compose test rule from TestSupport; the settings and memo-list tests drive the app's UI
     * through its onNode finders.
     */
    @get:Rule
    val rule = TestSupport.appRule()

    /**
     * Cast to Application so shadowOf gives the shadow application, which queues started
     * activities and services and records sent broadcasts.
     */
    private val app get() = context as Application
    /**
     * Captured once per test; rendered dates are compared against it, so the checks assume the
     * test does not cross midnight.
     */
    private val today = LocalDate.now()

    /**
     * Creates a widget instance for the DingdangWidget provider with widget_layout and returns the
     * id that view() and awaitRender() look up.
     */
    private fun place(): Int = shadowOf(AppWidgetManager.getInstance(context)).createWidget(DingdangWidget::class.java, R.layout.widget_layout)

    /**
     * Returns the view for the RemoteViews last applied to this id, so calling it again after an
     * update shows the new render.
     */
    private fun view(id: Int): View = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id)

    /** The widget renders at once from the date, then again after its data loads in the background. */
    private fun awaitRender(id: Int, check: (View) -> Boolean): View {
        // Polls up to 100 times, 50 ms apart, about five seconds in all, because the second render
        // waits on a background load.
        repeat(100) {
            // Idling the main looper runs any posted widget update before the view is read.
            shadowOf(Looper.getMainLooper()).idle()
            if (check(view(id))) return view(id)
            Thread.sleep(50)
        }
        // The failure message includes the memo line, which is the line most of the waits check.
        throw AssertionError("widget never rendered as expected: " + text(view(id), R.id.widget_line3))
    }

    private fun text(v: View, id: Int) = v.requireViewById<TextView>(id).text.toString()

    @Test
    fun placedWidgetShowsTheDayTheNextItemsAndTheLatestMemo() {
        // The anniversary is dated three days ahead but in 2019, so showing it depends on the
        // widget counting down to this year's date, which gives "结婚(3)".
        db {
            addAnniversary(Anniversary(title = "结婚", date = today.plusDays(3).withYear(2019).toString()))
            addMemo("买牛奶", today.toString())
        }
        val id = place()
        val v = awaitRender(id) { text(it, R.id.widget_line3).startsWith("买牛奶") }
        // The memo line is the text followed by month.day without zero padding, for example "买牛奶
        // 7.4" on 4 July.
        assertEquals("买牛奶 ${today.monthValue}.${today.dayOfMonth}", text(v, R.id.widget_line3))
        assertEquals("结婚(3)", text(v, R.id.widget_anniversary))
        assertTrue(text(v, R.id.widget_line1).startsWith("${today.monthValue}.${today.dayOfMonth}") && "农历" in text(v, R.id.widget_line1))
        // Which festival appears depends on today's date, so only the shape is checked: a name
        // with an optional day count in parentheses.
        assertTrue(Regex(".+\\(\\d+\\)|.+").matches(text(v, R.id.widget_festival)) && text(v, R.id.widget_term).isNotEmpty())

        // Each of these views starts an activity marked by its own boolean extra;
        // nextStartedActivity removes the launch from the queue, so each check sees only the
        // launch its click caused.
        v.requireViewById<View>(R.id.widget_anniversary).performClick()
        assertTrue(shadowOf(app).nextStartedActivity.getBooleanExtra("open_anniversary", false))
        v.requireViewById<View>(R.id.widget_line3).performClick()
        assertTrue(shadowOf(app).nextStartedActivity.getBooleanExtra("open_memo_list", false))
        v.requireViewById<View>(R.id.widget_btn_settings).performClick()
        assertTrue(shadowOf(app).nextStartedActivity.getBooleanExtra("open_widget_settings", false))
        // The clock view sends a broadcast to the receiver instead of starting an activity, so the
        // last recorded broadcast is checked.
        v.requireViewById<View>(R.id.widget_time).performClick()
        assertEquals(WidgetActionReceiver.ACTION_OPEN_CLOCK, shadowOf(app).broadcastIntents.last().action)

        // A memo with audio: the date-change broadcast renders it, its click plays it and marks it.
        val audio = File(context.cacheDir, "a.m4a").apply { writeBytes(byteArrayOf(0)) }
        // Registers a 1000 ms duration for the file, so the shadow media player accepts it when
        // the receiver plays it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.path), ShadowMediaPlayer.MediaInfo(1000, 0))
        // db returns the block's result, here the new memo's id.
        val memoId = db { addMemo("听这段", today.toString()) }
        db { addAttachment(Attachment(ownerType = "memo", ownerId = memoId, type = "audio", name = "a.m4a", path = audio.path)) }
        // The date-change broadcast makes the widget render again, now with the newer memo on the
        // memo line.
        app.sendBroadcast(Intent(Intent.ACTION_DATE_CHANGED))
        val played = awaitRender(id) { text(it, R.id.widget_line3).startsWith("听这段") }
        played.requireViewById<View>(R.id.widget_line3).performClick()
        // The click only records the broadcast, so it is handed to a fresh receiver to run the
        // play action.
        val play = shadowOf(app).broadcastIntents.last()
        assertEquals(WidgetActionReceiver.ACTION_PLAY, play.action)
        WidgetActionReceiver().onReceive(context, play)
        assertEquals(memoId, WidgetPrefs.playingMemoId(context))
        // While its audio plays, the memo line takes a highlight text colour.
        awaitRender(id) { it.requireViewById<TextView>(R.id.widget_line3).currentTextColor == 0xFFFF6B5A.toInt() }
    }

    /**
     * Native graphics mode makes drawing into the bitmap produce real pixels for the checks below.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun settingsPageRestylesThePlacedWidget() {
        val id = place()
        // The stroke is hidden until the setting turns it on.
        assertEquals(View.GONE, awaitRender(id) { true }.requireViewById<View>(R.id.widget_stroke).visibility)
        TestSupport.launch("open_widget_settings")
        // onNode expects exactly one toggleable node on the settings page and fails otherwise.
        rule.onNode(isToggleable()).performClick()                          // 背景描边 on
        assertTrue(WidgetPrefs.strokeOn(context))
        val stroke = awaitRender(id) { it.requireViewById<View>(R.id.widget_stroke).visibility == View.VISIBLE }.requireViewById<ImageView>(R.id.widget_stroke)
        // The tinted stroke draws a border and leaves the widget's lines visible inside it.
        val bitmap = Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888)
        // A view that has not been laid out has zero size and draws nothing, so it is given the
        // bitmap's bounds first.
        stroke.layout(0, 0, 200, 60)
        stroke.draw(Canvas(bitmap))
        // The top edge is opaque white, while the middle stays fully transparent, so the widget's
        // lines show through.
        assertEquals(0xFFFFFFFF.toInt(), bitmap.getPixel(100, 0))
        assertEquals(0, bitmap.getPixel(100, 30))
    }

    @Test
    fun memoSavedInTheAppReachesThePlacedWidget() {
        val id = place()
        TestSupport.launch("open_memo_list")
        // The memo list is expected to have a single editable text field.
        rule.onNode(hasSetTextAction()).performTextReplacement("取快递")
        rule.onNodeWithText("保存").performClick()
        // The only check is the wait itself, which throws if the saved memo never reaches the memo
        // line.
        awaitRender(id) { text(it, R.id.widget_line3).startsWith("取快递") }
    }

    @Test
    fun recordToggleTwiceSavesOneVoiceMemo() {
        // With both permissions granted, the record activity passes the tap on to the service
        // instead of sending the user to the app.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
        val id = place()
        awaitRender(id) { true }.requireViewById<View>(R.id.widget_btn_record).performClick()
        val tap = shadowOf(app).nextStartedActivity
        assertEquals(WidgetRecordActivity::class.java.name, tap.component!!.className)
        Robolectric.buildActivity(WidgetRecordActivity::class.java, tap).create()
        val start = shadowOf(app).nextStartedService
        assertEquals(WidgetRecordService::class.java.name, start.component!!.className)
        // The first start command begins recording.
        val service = Robolectric.buildService(WidgetRecordService::class.java, start).create().startCommand(0, 1)
        assertTrue(WidgetPrefs.isRecording(context))
        // The record button switches to its recording drawable once the widget re-renders.
        awaitRender(id) { shadowOf((it.requireViewById<ImageView>(R.id.widget_btn_record)).drawable).createdFromResId == R.drawable.widget_ic_record_on }
        // Delivering the same toggle intent again, with start id 2, stops the recording and saves
        // it.
        service.withIntent(Intent(start)).startCommand(0, 2)
        assertFalse(WidgetPrefs.isRecording(context))
        // Idles while no attachment has been saved yet; once one exists, the remaining iterations
        // do nothing.
        repeat(100) { if (db { snapshot().attachments.isEmpty() }) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) } }
        val snap = db { snapshot() }
        // The saved memo's text carries the recording length in whole seconds.
        assertTrue(snap.memos.single().text.matches(Regex("🎙️ 语音备忘（\\d+秒）")))
        assertEquals(today.toString(), snap.memos.single().date)
        val audio = snap.attachments.single()
        assertEquals(listOf("memo", "audio"), listOf(audio.ownerType, audio.type))
        assertTrue(File(audio.path).exists())
    }

    @Test
    fun receiverToastsWhatItCannotDo() {
        // A path to a missing file only shows a toast; the playing memo id stays at -1 instead of
        // 3.
        WidgetActionReceiver().onReceive(context, Intent(WidgetActionReceiver.ACTION_PLAY).putExtra("audio_path", "/no/such.m4a").putExtra("memo_id", 3L))
        assertEquals("录音文件已丢失", ShadowToast.getTextOfLatestToast())
        assertEquals(-1L, WidgetPrefs.playingMemoId(context))
        // With no app chosen in the widget settings, each open action shows its own hint instead
        // of launching anything.
        mapOf(
            WidgetActionReceiver.ACTION_OPEN_CLOCK to "请先在部件设置中选择时钟链接应用",
            WidgetActionReceiver.ACTION_OPEN_WEATHER to "请先在部件设置中选择节气链接应用",
            WidgetActionReceiver.ACTION_OPEN_FESTIVAL_APP to "请先在部件设置中选择节日链接应用"
        ).forEach { (action, hint) ->
            WidgetActionReceiver().onReceive(context, Intent(action))
            assertEquals(hint, ShadowToast.getTextOfLatestToast())
        }
        // A chosen package that is not installed gives a different toast.
        WidgetPrefs.setClockAppPackage(context, "com.example.gone")
        WidgetActionReceiver().onReceive(context, Intent(WidgetActionReceiver.ACTION_OPEN_CLOCK))
        assertEquals("所选应用未安装", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun recordButtonActivityNeedsTheMicrophoneThenTogglesOrStops() {
        // Without microphone permission, the activity shows a toast, opens MainActivity, finishes
        // and starts no service.
        val denied = Robolectric.buildActivity(WidgetRecordActivity::class.java).create().get()
        assertEquals("请先打开叮当记事并允许麦克风权限", ShadowToast.getTextOfLatestToast())
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(denied.isFinishing)
        assertEquals(null, shadowOf(app).nextStartedService)

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
        // With permissions granted, the activity starts the service with the toggle action and
        // finishes at once.
        assertTrue(Robolectric.buildActivity(WidgetRecordActivity::class.java).create().get().isFinishing)
        assertEquals(WidgetActionReceiver.ACTION_RECORD_TOGGLE, shadowOf(app).nextStartedService.action)
        // Once the recording flag is set, the activity sends the stop action instead of the
        // toggle.
        WidgetPrefs.setRecording(context, true)
        Robolectric.buildActivity(WidgetRecordActivity::class.java).create()
        assertEquals(WidgetRecordService.ACTION_RECORD_STOP, shadowOf(app).nextStartedService.action)
    }

    @Test
    fun memoListFactoryListsTodayOnwardOrItsPlaceholder() {
        fun rows(): List<String> {
            // A new service and factory are built for each call, so onCreate loads the memos as
            // they are at that moment.
            val factory = Robolectric.buildService(MemoWidgetService::class.java).create().get().onGetViewFactory(Intent())
            factory.onCreate()
            return (0 until factory.count).map {
                // apply inflates each row's RemoteViews into a parent so that its text can be
                // read.
                factory.getViewAt(it).apply(context, FrameLayout(context)).requireViewById<TextView>(R.id.widget_row_text).text.toString()
            }
        }
        // An empty database yields a single placeholder row.
        assertEquals(listOf("★ 暂无待办备忘"), rows())
        val tomorrow = today.plusDays(1)
        // Memos are added out of order; yesterday's is left out and the rest are listed by date as
        // month/day, with a slash rather than the widget's dot.
        db { addMemo("明天", tomorrow.toString()); addMemo("昨天", today.minusDays(1).toString()); addMemo("今天", today.toString()) }
        assertEquals(listOf("${today.monthValue}/${today.dayOfMonth} 今天", "${tomorrow.monthValue}/${tomorrow.dayOfMonth} 明天"), rows())
    }
}
