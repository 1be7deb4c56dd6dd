/*
 * Holds two client identifier strings, SKY and APPLET, as compile-time constants.
 */
package com.selmetix.shell.constant

class RemoteClientList {

    companion object{

        const val SKY = "SKY"

        const val APPLET = "APPLET"
    }
}
