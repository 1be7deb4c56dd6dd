/*
 * A Runnable that logs a merged timing summary for the modules added to it, then clears
 * MethodTimeLogger's modules, pending tasks and report task. addModule moves the end time to the
 * latest log time and keeps each module once, checked by contains. run reports each module's span,
 * the summed spans of its methods, and the remainder.
 */
package app.trace.log

import app.bridge.AppContext
import com.selmetix.log.log1.Logger

class ModuleTimeReporter constructor(val startTime: Long) : Runnable {


    var endTime :Long
    val modules = mutableListOf<ModuleTimeRecord>();
    init {
        endTime = startTime
    }

     fun addModule(logModule:ModuleTimeRecord, logTime :Long){
        endTime = logTime

        if(!modules.contains(logModule)){
            modules.add(logModule)
        }
    }

    override fun run() {
        var s = StringBuffer()
        s.append("\n多模块合并统计耗时(${endTime - startTime})\n");
        for(m:ModuleTimeRecord in modules){
            var methodCount = 0L
            for(mn in m.methodsOrder){
                // A method with a missing record or time adds 0. For example, methods summing to
                // 20 in a 50ms module leave 30 as other time.
                methodCount += (m.methods[mn]?.endTime ?: 0L) - (m.methods[mn]?.startTime ?: 0L)
            }

            var mt = m.endTime - m.startTime
            s.append("模块：${m.module}，耗时(${ mt})，方法累计耗时(${methodCount})，其他耗时(${mt-methodCount})\n")
        }



        Logger.getInstance().logInfo("MethodTimeLog",s.toString())

        if(AppContext.isEnabled()||MethodTimeLogger.isEnabled()) {
            for (m: ModuleTimeRecord in modules) {
                Logger.getInstance()
                    .logInfo("MethodTimeLog", "-\n-------------------------------------------------------------------------------\n" + m.toString())
            }

        }

        //类似于清空对象
        MethodTimeLogger.modules.clear()
        MethodTimeLogger.pendingTasks.clear()
        MethodTimeLogger.reportTask = null;

    }




}
