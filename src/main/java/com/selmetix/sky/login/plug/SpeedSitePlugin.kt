/*
 * Publishes login-time server addresses. After a successful login, it reads the server nodes from
 * the client's auth data and normalizes each L0, L1 and L2 address into a bracketed, "|"-separated
 * form. It saves each one in ServerConfig's store, then picks one as CURRENT from the product
 * rights and network type and refreshes the store with it. The base afterSafeLogin runs last,
 * whatever the code.
 */
package com.selmetix.sky.login.plug

import com.selmetix.sky.iface.ILoginPlugin
import base.common.env.config.SpeedFlags
import base.common.net.ServerConfig
import base.common.net.session.meta.LoginMeta
import base.common.net.session.state.ConnectionUtil
import base.common.net.client.LoginClient

class SpeedSitePlugin(val checkLevel2: Boolean) : ILoginPlugin {

    // Wraps the address list in brackets, using "|" as the separator
    private fun getCurrentAddress(address: String?): String {
        // Null and empty input both give an empty string, and a value that already holds both
        // brackets is returned as is.
        if (address.isNullOrEmpty()) return ""
        var address2: String = address
        if (!(address2.contains("[") && address2.contains("]"))) {
            // Only one kind of separator is swapped, with ";" taking priority, so "a;b,c" becomes
            // "[a|b,c]".
            if (address2.contains(";")) {
                address2 = "[" + address2.replace(";", "|") + "]"
            } else if (address2.contains(",")) {
                address2 = "[" + address2.replace(",", "|") + "]"
            } else {
                address2 = "[" + address2 + "]"
            }
        }
        return address2
    }

    override fun afterSafeLogin(code: Int, client: LoginClient, loginMeta: LoginMeta) {
        if (code == 0 && client.getAuthData() != null) {
            val nodes = client.getAuthData().ServerNodes
            val productRights = client.getAuthData().productRights
            for (item in nodes) {
                if (ServerConfig.L1.equals(item.ServerName, ignoreCase = true)) {
                    // With the speed flag on, the node's own address is overwritten by the fixed
                    // test address before it is stored, so the auth data itself changes.
                    if (SpeedFlags.enabled) {
                        item.Address = SPEED_POOL_L1_TEST
                    }
                    val currentAddress = getCurrentAddress(item.Address)

                    ServerConfig.store().put(ServerConfig.L1, currentAddress)
                } else if (ServerConfig.L0.equals(item.ServerName, ignoreCase = true)) {
                    if (SpeedFlags.enabled) {
                        item.Address = SPEED_POOL_L0_TEST
                    }
                    val currentAddress = getCurrentAddress(item.Address)

                    ServerConfig.store().put(ServerConfig.L0, currentAddress)
                } else if (ServerConfig.L2.equals(item.ServerName, ignoreCase = true)) {
                    if (SpeedFlags.enabled) {
                        item.Address = SPEED_POOL_L2_TEST
                    }
                    val currentAddress = getCurrentAddress(item.Address)

                    ServerConfig.store().put(ServerConfig.L2, currentAddress)
                }
            }
            // Every branch falls back to L1. If neither the chosen level nor L1 is in the store,
            // selected stays null and CURRENT is not written.
            var address = ServerConfig.store().get(ServerConfig.L1)
            // L2 wins when the constructor flag is set and either L2 right is held. Otherwise L1
            // is used for network type 1 or an L1 right, and L0 is used in all other cases.
            val selected = if (checkLevel2 && hasAuthOnce(productRights, "F_SSERQ_L2", "F_SZSERQ_L2")) {
                ServerConfig.store().get(ServerConfig.L2) ?: address
            } else if (ConnectionUtil.networkType() == 1) {
                ServerConfig.store().get(ServerConfig.L1) ?: address
            } else if (hasAuthOnce(productRights, "EQ_HQ_SSERQ_L1", "EQ_HQ_SZSERQ_L1")) {
                ServerConfig.store().get(ServerConfig.L1) ?: address
            } else {
                ServerConfig.store().get(ServerConfig.L0) ?: address
            }
            selected?.apply {
                // Values stored by this method are already bracketed, so normalizing them again
                // changes nothing.
                ServerConfig.store().put(ServerConfig.CURRENT, getCurrentAddress(selected))
                ServerConfig.store().refresh(getCurrentAddress(selected))
            }
        }
        super.afterSafeLogin(code, client, loginMeta)
    }

    /**
     * Returns true as soon as any listed right is present, and false when no names are given.
     */
    private fun hasAuthOnce(productRights: List<String>, vararg auths: String): Boolean {
        for (item in auths) {
            if (productRights.contains(item)) {
                return true
            }
        }
        return false
    }

    companion object {
        /**
         *  测试地址L0
         */
        val SPEED_POOL_L0_TEST = "203-0-113-43:8443".replace("-", ".")
        /**
         *  测试地址L1
         */
        val SPEED_POOL_L1_TEST = "203-0-113-43:443".replace("-", ".")
        /**
         *  测试地址L2
         */
        val SPEED_POOL_L2_TEST = "203-0-113-43:7443".replace("-", ".")
    }

}
