package com.example.dingdang

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.dingdang.data.AppDatabase
import com.example.dingdang.data.Repository
import java.io.File
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf

/** What the tests share: the app's context, its repository, a fresh database and MainActivity. */
object TestSupport {
    val context: Context get() = ApplicationProvider.getApplicationContext()

    private var dbThread: HandlerThread? = null

    /**
     * A fresh database. Its work runs on a thread with a looper: compose tests resume a coroutine
     * on the thread that finished its suspension, and code after a save may show a toast, as it
     * can on the app's main thread. AppDatabase keeps its instance in a static field and the rows
     * stay between the tests of a class, so both are dropped.
     */
    fun resetDatabase() {
        dbThread?.quit()
        val thread = HandlerThread("test-db").apply { start() }
        dbThread = thread
        ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
            private val io = Handler(thread.looper)
            private val main = Handler(Looper.getMainLooper())
            override fun executeOnDiskIO(runnable: Runnable) { io.post(runnable) }
            override fun postToMainThread(runnable: Runnable) { main.post(runnable) }
            override fun isMainThread() = Looper.getMainLooper().isCurrentThread
        })
        val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as AppDatabase?)?.close()
        field.set(null, null)
        thread { AppDatabase.get(context).clearAllTables() }.join()
        // The view-model factory is a static singleton that would keep the first test's app.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        File(context.filesDir, "attachments").deleteRecursively()
    }

    /**
     * Waits until a condition holds. Work that resumes on the main looper after a save does not
     * always run while compose waits, so the looper is run on each try.
     */
    fun ComposeTestRule.await(condition: () -> Boolean) = waitUntil(5_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    /** Waits for a text that appears once the database's change reaches the screen. */
    fun ComposeTestRule.awaitText(text: String, substring: Boolean = false) =
        await { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    fun <T> db(block: suspend Repository.() -> T): T = runBlocking { Repository(context).block() }

    /**
     * The rule for a test that launches activities: a fresh database before the test, and the
     * activities it launched closed after it.
     */
    fun appRule(): ComposeTestRule {
        val compose = createEmptyComposeRule()
        return object : ComposeTestRule by compose {
            override fun apply(base: Statement, description: Description): Statement = compose.apply(object : Statement() {
                override fun evaluate() {
                    resetDatabase()
                    try { base.evaluate() } finally { closeLaunched() }
                }
            }, description)
        }
    }

    private val launched = mutableListOf<ActivityScenario<*>>()

    fun launch(extra: String? = null): ActivityScenario<MainActivity> {
        val intent = Intent(context, MainActivity::class.java)
        if (extra != null) intent.putExtra(extra, true)
        return ActivityScenario.launch<MainActivity>(intent).also { launched += it }
    }

    /** Closes the activities a test launched, so their view models stop reading a replaced database. */
    private fun closeLaunched() {
        launched.forEach { it.close() }
        launched.clear()
    }

    fun model(scenario: ActivityScenario<MainActivity>): MainViewModel {
        lateinit var model: MainViewModel
        scenario.onActivity { model = ViewModelProvider(it)[MainViewModel::class.java] }
        return model
    }
}
