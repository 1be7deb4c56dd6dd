package app.startup

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartupSchedulerTest {

    private class Task(override val name: String, override val priority: Int, val ran: MutableList<String>) : SiteCallback {
        override fun onReady() {
            ran.add(name)
        }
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
}
