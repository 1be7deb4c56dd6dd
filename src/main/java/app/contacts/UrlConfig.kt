/*
 * Builds the service addresses from the site URL and app resources. initUrls must run before any
 * lateinit address is read, or Kotlin throws on access. Station 2 selects the test region host,
 * http for the region and API URLs, and the test agreement portal.
 */
package app.contacts

import com.selmetix.wfc.enterprise.WFCPublicApplication

object UrlConfig {
    var protocol = ""

    private const val regionUrlFormat = "https://%s/baseweb/api/region"
    private const val webApiUrlFormat = "https://%s/Enterprise.Web/Enterprise/WebApi.aspx"
    lateinit var fecthIpAddress: String
    lateinit var apiAddress: String
    lateinit var privacyUrl: String
    lateinit var agreementUrl: String
    lateinit var upgradeAddress: String

    @JvmStatic
    fun initUrls() {
        // the formats carry the scheme; the site address may carry one too
        val siteHost = AppPaths.siteUrl.substringAfter("://")
        apiAddress = String.format(webApiUrlFormat, siteHost)
        upgradeAddress = WFCPublicApplication.getInstance().getString(com.selmetix.enterprise.R.string.upgrade_server_address)
        // 站点 2 使用测试环境地址
        if (WFCPublicApplication.getInstance().getStationIndex() == 2) {
            fecthIpAddress = String.format(regionUrlFormat, "region-test.example")
            // The replacement happens after formatting, so the format's https scheme becomes http
            // for this station only.
            fecthIpAddress = fecthIpAddress.replace("https://", "http://")
            apiAddress = apiAddress.replace("https://", "http://")
            protocol = HTTPS_TYPE
            // 协议页面所在站点为设置（res/values/strings_login.xml）
            val portal = WFCPublicApplication.getInstance().getString(com.selmetix.enterprise.R.string.agreement_test_portal)
            privacyUrl = "$portal/ent/app/privacyplatform.html?os=android"
            agreementUrl = "$portal/ent/app/agreements.html"
        } else {
            // Outside station 2 the region lookup uses the same host as the web API.
            fecthIpAddress = String.format(regionUrlFormat, siteHost)
            protocol = HTTPS_TYPE
            val portal = WFCPublicApplication.getInstance().getString(com.selmetix.enterprise.R.string.agreement_portal)
            privacyUrl = "$portal/web/app/privacyplatform.html?os=android"
            agreementUrl = "$portal/web/app/agreements.html"
        }
    }

    const val HTTPS_TYPE = "https"
}
