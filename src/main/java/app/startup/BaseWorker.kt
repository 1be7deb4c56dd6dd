/*
 * Stores the tag and level given at construction and returns them through the Worker getters.
 */
package app.startup

abstract class BaseWorker constructor(tagKey: String, level: Int) : Worker {

    private val workerTag: String
    private val workerLevel: Int

    override fun getTag(): String {
        return workerTag
    }

    override fun getLevel(): Int {
        return workerLevel
    }

    init {
        workerTag = tagKey
        workerLevel = level
    }
}
