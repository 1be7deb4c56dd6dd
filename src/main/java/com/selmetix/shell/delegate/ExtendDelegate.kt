/*
 * Registers the base delegate's actions into the map before this object's own annotated actions.
 */
package com.selmetix.shell.delegate

abstract class ExtendDelegate :AnnotationDelegate(){

    override fun registerAction(map: MutableMap<String, IExecutor>) {
        registerBaseDelegate().registerAction(map)
        super.registerAction(map)
    }


    abstract fun registerBaseDelegate(): IDelegate
}
