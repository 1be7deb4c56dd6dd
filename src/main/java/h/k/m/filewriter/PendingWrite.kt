/*
 * The head of one file's queued write chain, with its node count.
 */
package h.k.m.filewriter

class PendingWrite(key: String, node: WriteNode) {
     val head: WriteNode
     var count: Int

    init {
        this.head = node
        count = 1
    }
}
