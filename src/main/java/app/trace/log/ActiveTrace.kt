/*
 * Collects timed step records for one keyed activity, then on flush joins them with summaries from
 * the caches listed in its LogCacheBuilder into one text block. The block is written through WLog2
 * only when the effective limit is positive.
 */
package app.trace.log

import app.bridge.AppContext
import app.util.DateFormats
import app.base.common.util.AppInfo
import com.selmetix.log.log2.WLog2
import java.util.Date

 class ActiveTrace constructor(val activeKey: String, val config: LogCacheBuilder) {

    var startTime:Long
    var lastTime:Long
    var startTimeText:String
    val  records  = mutableListOf<String>()
    var enabled = false;

    init {
        var time = System.currentTimeMillis()
        startTime = time
        lastTime = time
        startTimeText = DateFormats.getInstance().getSimpleDateFormat("HH:mm:ss.SSS").format(Date())
    }

    fun addRecord(method:String, time: Long, vararg values :String?){
        // startTime and lastTime start equal, so the first gap equals the total. For example, with
        // startTime 1000, lastTime 1200 and time 1500, the record reads +300ms and allCost=500ms.
        val preT = time  - lastTime;
        val allT = time - startTime;

        records.add("+${preT}ms  allCost=${allT}ms 方法=${method}: ${  values.contentToString()}")
        lastTime = time

    }




    /**
     * The configured limit goes up by one if enabled is set, or, when it is not, if a filter
     * exists and accepts this trace. A limit of 0 thus becomes 1 and the block is written.
     */
    fun flush() {
       var limit = config.limit
        if (!enabled) {
            if (config.filter!=null&&config.filter!!.accept(this)) {
                limit++
            }
        }else{
            limit++
        }

        if(limit>0||AppInfo.isDebug()) {
            var s = StringBuffer()
            s.append("开始记录 ************** " + activeKey+" 当前时间="+startTimeText+"\n")
            for (l in records) {
                s.append(">>>" + l + " \n")
            }
            s.append(" * \n")

            // Each param maps a summary key to a cache id. Ids with no cache in LogCacheManager
            // add nothing.
            for (pair in config.params) {
                val cache: AbsBaseLogCache? =
                    LogCacheManager.caches.get(pair.value)
                cache?.let {
                    val key: String = pair.key
                    val summary: String = cache.buildSummary(startTime, key)
                    s.append(summary + " \n * \n")
                }
            }
            s.append("结束记录 ************** " + activeKey)


            if(limit>0) {
               var  targetLogName = if(config.fileName.isEmpty()) "ActiveLogger" else config.fileName
                WLog2.log(AppContext.application,WLog2.LogLevel.M_INFO,  targetLogName, s.toString());
            }
        }
    }




}
