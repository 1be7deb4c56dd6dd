/*
 * Returns the device ID from DeviceIdProvider as a no-argument string function.
 */
package com.selmetix.sky.login

import common.modules.sky.device.DeviceIdProvider

object LoginWrapperCompanionGetVisaHeadMessageClosure2 : () -> String {

    override fun invoke(): String {
        return DeviceIdProvider.getDeviceId()
    }
}
