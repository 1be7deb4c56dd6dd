/*
 * Keeps a tag-to-executor map that delegates fill through registerDelegate and runs the executor
 * for a tag on request, while subclasses supply the common parameters.
 */
package com.selmetix.shell.handler

import app.log.LogHelper
import com.selmetix.shell.delegate.IDelegate
import com.selmetix.shell.delegate.IExecutor

/**
 * 处理器暂定支持如下规则
 *
 * 首先有一个处理Map
 * 保存了一些委托
 *
 * 动作返回值
 * 另外对webview的消息回调就都自己写一下
 *
 */
abstract class ReactHandler {

    /**
     * Filled by each delegate's registerAction and read by both execute overloads; clear empties
     * it, including entries a subclass registered in its constructor.
     */
    open val executorMap: MutableMap<String, IExecutor> = HashMap()

    //清空
    open fun clear() {
        executorMap.clear()
    }

    /**
     * 执行对应的操作
     */
    open fun execute(tag : String): Any? {
        return try {

            val executor: IExecutor? = executorMap[tag]
            // An unregistered tag gives a null executor and a null result without throwing; this
            // overload always passes a new empty params map.
            val result = executor?.action(tag, HashMap())
            LogHelper.info("React Handler","tag is ${tag},get executor = ${executor},result is = $result")
            // 返回处理结果
            result
        } catch (e: Exception) {
            LogHelper.error(e.stackTraceToString())
            null
        }
    }

    /**
     * 执行对应的操作
     *
     */
    open fun execute(tag : String, params : Map<String,String>): Any? {
        return try {
            val executor: IExecutor? = executorMap[tag]
            val result = executor?.action(tag, params)
            LogHelper.info("React Handler","tag is ${tag},get executor success = ${executor!= null},result is = $result")
            // 返回处理结果
            result
        } catch (e: Exception) {
            // Exceptions from the executor are logged and turned into null, so a caller cannot
            // tell a failure from a missing tag or a null result.
            LogHelper.error(e.stackTraceToString())
            null
        }
    }


    //注册委托
    open fun registerDelegate(delegate : IDelegate){
        delegate.registerAction(executorMap)
    }

    /**
     * 获取默认参数，这里默认的公共参数
     *
     * @return
     */
    abstract fun getCommonParams(): Map<String, String>

}
