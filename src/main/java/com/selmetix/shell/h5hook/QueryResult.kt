/*
 * Holds one authorization entry from the query's queryResult array, mapping the service's
 * lowercase JSON keys to properties. interceptor parses cached entries into this type and decides
 * using urlInfo, authInfo, userId and prdAuthId.
 */
package com.selmetix.shell.h5hook

import com.alibaba.fastjson.annotation.JSONField
import com.selmetix.init.iface.IData
import java.io.Serializable

class QueryResult : IData, Serializable {
    @JSONField(name = "authInfo")
    var authInfo: String? = null            //授权信息，或用户不存在或已免授权

    @JSONField(name = "createdate")
    var createDate: Long = 0

    @JSONField(name = "descinfo")
    var descInfo: String? = null            //授权页面的描述信息：

    @JSONField(name = "name")
    var name: String? = null

    /**
     * Must be non-null for interceptor to hand the entry to the listener.
     */
    @JSONField(name = "prdauthid")
    var prdAuthId: Int? = null

    @JSONField(name = "prduserauthid")
    var prdUserAuthId: Int? = null

    @JSONField(name = "privilege")
    var privilege: Int? = null

    @JSONField(name = "productcode")
    var productCode: String? = null

    @JSONField(name = "productid")
    var productId: Int? = null

    @JSONField(name = "updatedate")
    var updateDate: Long = 0

    /**
     * Matched as a substring of the page URL; an empty value is skipped.
     */
    @JSONField(name = "urlinfo")
    var urlInfo: String? = null

    /**
     * When non-null, the user is already authorized and the URL is not intercepted.
     */
    @JSONField(name = "userid")
    var userId: Int? = null
}
