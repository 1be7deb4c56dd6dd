package app.jump

import app.callback.ValueReceiver

class LazyResult<T : JumpResult> {
    var key:String?=null
    var delivered = false
    var callback: ValueReceiver<T?>?=null

    /**
     * Only reads notify. A read made before callback is set uses up the single notification.
     */
    var value: T? = null
    get() {
        // The callback is notified once, on the first read
        if(!delivered){
            delivered = true
            callback?.accept(field)
        }
        return field
    }
}
