/*
 * Contract for anything that adds its command executors to a shared action map.
 */
package com.selmetix.shell.delegate

interface IDelegate {
    fun registerAction(map: MutableMap<String, IExecutor>)
}
