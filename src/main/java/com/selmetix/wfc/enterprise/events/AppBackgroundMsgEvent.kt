/*
 * An event that carries one of three app lifecycle states.
 */
package com.selmetix.wfc.enterprise.events

class AppBackgroundMsgEvent(val stae: STATE) {
    enum class STATE {
        RESUME, PAUSED, DESTROY
    }
}
