/*
 * A data class of grant request fields that implements IData. Every field is mutable and has a
 * default; UserType defaults to "312".
 */
package com.selmetix.wfc.enterprise.login

import com.selmetix.wfc.enterprise.models.IData

data class GelBaseGrantParam(
    /**
     * 账户Id
     */
    var AccountID: Int = 0,
    /**
     * 套餐Id
     */
    var PackageId:Int=0,
    /**
     * 开始时间
     */
    var StartTime:String="",
    /**
     * 结束时间
     */
    var EndTime:String="",
    /**
     * 账户类型
     */
    var UserType:String="312"
):IData
