package com.selmetix.wfc.enterprise.events

class AppBackgroundMsgEvent(stae: STATE) {
    enum class STATE {
        RESUME, PAUSED, DESTROY
    }
}
