package app.startup

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StartupSchedulerTest {

    private class Task(override val name: String, override val priority: Int, val ran: MutableList<String>) : SiteCallback {
        override fun onReady() {
            ran.add(name)
        }

        override fun mainThread() = true
    }

    private class ThreadTask(override val name: String, val main: Boolean) : SiteCallback {
        override val priority = 0
        val done = CountDownLatch(1)
        var onMainThread = false

        override fun onReady() {
            onMainThread = Looper.myLooper() == Looper.getMainLooper()
            done.countDown()
        }

        override fun mainThread() = main
    }

    @Test
    fun submittedTasksRunWhenTheSchedulerReachesTheirLevel() {
        val ran = ArrayList<String>()
        StartupScheduler.submit(true, Task("network", 2, ran))
        StartupScheduler.submit(true, Task("launch", 1, ran))

        StartupScheduler.executeLevel(1)
        assertEquals(listOf("launch"), ran)

        StartupScheduler.executeLevel(2)
        assertEquals(listOf("launch", "network"), ran)
    }

    @Test
    fun tasksRunOnTheThreadTheyAskFor() {
        val ui = ThreadTask("ui", true)
        val background = ThreadTask("background", false)
        StartupScheduler.submit(true, ui)
        StartupScheduler.submit(true, background)
        StartupScheduler.executeLevel(0)

        assertTrue(ui.done.await(5, TimeUnit.SECONDS) && background.done.await(5, TimeUnit.SECONDS))
        assertTrue(ui.onMainThread)
        assertFalse(background.onMainThread)
    }
}
