/*
 * Returns the device MAC address from DeviceUtils as a no-argument string function.
 */
package com.selmetix.sky.login

import common.modules.device.utils.DeviceUtils

object LoginWrapperCompanionGetVisaHeadMessageClosure : () -> String {

    override fun invoke(): String {
        return DeviceUtils.getMacAddress()
    }
}
