package com.selmetix.shell.delegate

/**
 * Receives the command string and string-only params, and may return null.
 */
interface IExecutor {

    /**
     * 执行方法
     * @param command 命令
     * @param params 参数
     */
    fun action(command: String, params: Map<String, String>) :Any?
}
