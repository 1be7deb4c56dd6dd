/*
 * A singleton that formats log messages into timed lines and appends them to files in per-day
 * folders under the WLog2 top directory. postLog moves the work onto a Handler. Without optimize,
 * each line is written at once. With optimize, lines for one file name are chained in a
 * PendingWrite and written as one batch by flushKey after 10 seconds, or earlier by flushAll.
 * Static counters track write count and IO time.
 */
package h.k.m.filewriter

import android.os.Environment
import android.os.Handler
import android.os.SystemClock
import app.bridge.AppContext
import app.log.LogHelper
import app.util.DateFormats
import com.selmetix.log.log2.WLog2
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.Date

class LogFileWriter private constructor() {

    private object Instance {
        val INSTANCE = LogFileWriter()
    }

    /**
     * Maps a file name to its pending chain. All map access synchronizes on the map itself.
     */
    private val pending: MutableMap<String?, PendingWrite> = HashMap()

    fun writeToFile(dir: File?, fileName: String?, content: String?) {
        val start: Long = SystemClock.elapsedRealtime()
        try {
            // When storage is not mounted, nothing is written, but the elapsed time is still added
            // to ioTime. A null dir or an empty name or content returns early and adds nothing.
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                if (dir == null) return
                if (fileName.isNullOrEmpty()) return
                if (content.isNullOrEmpty()) return
                val file = File(dir, fileName)
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                if (!file.exists()) {
                    file.createNewFile()
                }
                // Append mode keeps earlier lines. Exceptions are printed and not rethrown.
                val writer = OutputStreamWriter(FileOutputStream(file, true))
                writer.write(content)
                writer.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        ioTime = ioTime + (SystemClock.elapsedRealtime() - start)
    }

    fun buildEntry(
        fileName: String,
        level: WLog2.LogLevel,
        logMessage: String,
        time: Long
    ): FileLogEntry {
        val date = Date(time)
        // The day tag names the subfolder, so the same file name gets a separate file for each
        // day.
        val dayTag: String = DateFormats.getInstance().getSimpleDateFormat("yyyyMMdd").format(date)
        val dir = File(WLog2.getLogTopDir(AppContext.application.applicationContext), dayTag)
        val timeTag: String = DateFormats.getInstance().getSimpleDateFormat("[HH:mm:ss.SSS]").format(date)
        val content = String.format("%s %s # %s \n", level.tag, timeTag, logMessage)
        return FileLogEntry(dir, fileName, content)
    }

    fun flushAll() {
        val items: List<PendingWrite>
        // Copying and clearing under the lock hands each chain to this call alone. A later
        // flushKey for that name then finds nothing and writes nothing twice.
        synchronized(pending) {
            items = ArrayList(pending.values)
            pending.clear()
        }
        for (h in items) flushQueue(h)
    }

    fun reportIoStats() {
        // The report fires and resets both counters only after more than 2000 writes have been
        // counted.
        if (writeCount > 2000) {
            val total = ioTime
            ioTime = 0
            writeCount = 0
            LogHelper.debug(
                (if (WLog2.ENABLE_OPTIMIZE_LOG) "优化" else "未优化") +
                        ",写入2000条数据, IO 总耗时：$total"
            )
        }
    }

    // 同一文件首次写入时延迟批量写出，之后的日志追加到链表尾部
    fun enqueue(handler: Handler, fileName: String, delayMs: Long, entry: FileLogEntry) {
        val existing: PendingWrite?
        synchronized(pending) { existing = pending[fileName] }
        // The first entry for a name creates a chain and schedules its single delayed flush. Later
        // entries walk to the tail, append there, and raise count to match the node total.
        if (existing == null) {
            val pw = PendingWrite(fileName, WriteNode(entry, null))
            synchronized(pending) { pending.put(fileName, pw) }
            handler.postDelayed({ flushKey(fileName) }, delayMs)
        } else {
            var node = existing.head
            while (node.next != null) {
                node = node.next!!
            }
            existing.count++
            node.next = WriteNode(entry, null)
        }
    }

    fun writeBatch(entries: ArrayList<FileLogEntry>) {
        if (entries.size <= 0) return
        val builder = StringBuilder()
        builder.append(
            "[记录节点] 日志行数=${entries.size} 时间=${
                DateFormats.getInstance().getSimpleDateFormat("[HH:mm:ss.SSS]").format(Date())
            }"
        )
        builder.append('\n')
        // 整批写入最后一条日志所在的目录和文件
        var last: FileLogEntry? = null
        var `in`: Iterator<FileLogEntry> = entries.iterator()
        while (`in`.hasNext()) {
            val entry = `in`.next()
            last = entry
            builder.append(entry.appendString)
        }
        if (last != null) {
            writeToFile(last.dir, last.fileName, builder.toString())
        }
    }

    fun flushQueue(pw: PendingWrite) {
        val items: ArrayList<FileLogEntry> = ArrayList()
        collectEntries(items, pw)
        writeBatch(items)
    }

    // 最多取 count 个节点
    fun collectEntries(items: ArrayList<FileLogEntry>, pw: PendingWrite) {
        // Takes the head as n=1, then follows the next links. With count 3, it takes the head, the
        // second node and the third node, then stops.
        var node = pw.head
        var n = 1
        items.add(pw.head.item)
        while (node.next != null) {
            n++
            node = node.next!!
            items.add(node.item)
            if (n >= pw.count) {
                break
            }
        }
    }

    fun postLog(
        handler: Handler, saveFileName: String, thisLevel: WLog2.LogLevel,
        logMessage: String, time: Long, optimize: Boolean
    ) {
        // Building and writing the entry run on the handler's thread, not the caller's.
        handler.post { writeEntry(saveFileName, thisLevel, logMessage, time, optimize, handler) }
    }

    private fun writeEntry(
        saveFileName: String, thisLevel: WLog2.LogLevel,
        logMessage: String, time: Long, optimize: Boolean, handler: Handler
    ) {
        writeCount++
        val entry = buildEntry(saveFileName, thisLevel, logMessage, time)
        if (optimize) {
            enqueue(handler, saveFileName, 10000L, entry)
        } else {
            writeToFile(entry.dir, saveFileName, entry.appendString)
            reportIoStats()
        }
    }

    /**
     * Runs from the delayed post. The chain is removed before writing, so later entries for the
     * name start a new chain with a new delay.
     */
    private fun flushKey(fileName: String) {
        val pw: PendingWrite?
        synchronized(pending) { pw = pending.remove(fileName) }
        if (pw != null) flushQueue(pw)
        reportIoStats()
    }

    companion object {
        /**
         * Static IO milliseconds and write count since the last report, shared by all callers.
         */
        private var ioTime: Long = 0
        private var writeCount = 0

        fun getInstance(): LogFileWriter {
            return Instance.INSTANCE
        }
    }
}
