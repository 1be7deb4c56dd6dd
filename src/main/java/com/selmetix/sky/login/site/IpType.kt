/*
 * Lists the address-family choices: IPv6 only, IPv4 only, or IPv6 probing followed by IPv4.
 */
package com.selmetix.sky.login.site

enum class IpType {

    /**
     * 仅ipv6
     */
    IPV6,

    /**
     * 仅ipv4
     */
    IPV4,

    /**
     * 先ipv6探测，再ipv4探测
     */
    IPV6_IPV4
}
