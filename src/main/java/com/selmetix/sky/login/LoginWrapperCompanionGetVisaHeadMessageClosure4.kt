/*
 * Returns the network value of the SkyConfig it was built with, on each call.
 */
package com.selmetix.sky.login

import common.modules.sky.config.SkyConfig

class LoginWrapperCompanionGetVisaHeadMessageClosure4(val config: SkyConfig): () -> String {

    override fun invoke(): String {
        return config.network
    }
}
