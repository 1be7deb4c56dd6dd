/*
 * Holds profile, work, device-permission and device details as nullable strings that all default
 * to empty, and lets callers read them by position through getProperty. Being a data class, its
 * equals, hashCode and copy cover all 24 constructor fields.
 */
package com.selmetix.wfc.enterprise.until

import com.selmetix.wfc.enterprise.models.IData

data class DownloadInfo(
    var nickName: String? = "",
    var phoneNumber: String? = "",
    var email: String? = "",
    var avatar: String? = "",

    // 工作信息
    var realName: String? = "",
    var company: String? = "",
    var department: String? = "",
    var jobTitle: String? = "",
    var landlineNumber: String? = "",
    var businessCard: String? = "",

    // 设备权限
    var mediaFile: String? = "",
    var microphone: String? = "",
    var camera: String? = "",
    var addressBook: String? = "",
    var location: String? = "",
    var deviceName: String? = "",
    var deviceModel: String? = "",

    var deviceId: String? = "",

    var manufacturer: String? = "",
    var os: String? = "",
    var ip: String? = "",
    var resolution: String? = "",
    var mobileCarrier: String? = "",
    var memoryConfig: String? = ""
) : IData {

    /**
     * Maps positions 0 to 23 onto the fields in declaration order, so a caller can walk them with
     * a counter: index 5 gives company and index 17 gives deviceId. Any other index, negatives
     * included, returns null, which looks the same as a field set to null. Adding, removing or
     * reordering a field needs a matching change here.
     */
    fun getProperty(index: Int): String? {
        return when (index) {
            0 -> nickName
            1 -> phoneNumber
            2 -> email
            3 -> avatar

            4 -> realName
            5 -> company
            6 -> department
            7 -> jobTitle
            8 -> landlineNumber
            9 -> businessCard

            10 -> mediaFile
            11 -> microphone
            12 -> camera
            13 -> addressBook
            14 -> location
            15 -> deviceName
            16 -> deviceModel

            17 -> deviceId
            18 -> manufacturer
            19 -> os
            20 -> ip
            21 -> resolution
            22 -> mobileCarrier
            23 -> memoryConfig

            else -> null
        }
    }

}
