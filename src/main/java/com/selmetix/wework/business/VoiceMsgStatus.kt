/*
 * Voice message states, each carrying a fixed integer code from 0 to 3.
 */
package com.selmetix.wework.business

enum class VoiceMsgStatus(val value:Int) {
    None(0),Start(1),Msg(2),End(3);

    companion object
}
