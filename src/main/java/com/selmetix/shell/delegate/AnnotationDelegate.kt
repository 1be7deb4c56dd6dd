/*
 * Registers the actions of a wrapped object, or of this delegate itself when none is given, by
 * passing it to AnnotationAnalyzer.analyze with the shared action map.
 */
package com.selmetix.shell.delegate

open class AnnotationDelegate : IDelegate{

    private var container:Any? = null

    constructor()
    constructor(container:Any) : this(){
        this.container = container
    }

    override fun registerAction(map: MutableMap<String, IExecutor>) {
        if (container == null){
            container = this
        }
        AnnotationAnalyzer.analyze(container,map)
    }
}
