package com.selmetix.login.ui.country.data

/**
 * 国家/地区区号（asset login_countrycode.json 的一项）
 */
class CountryCodeBean {
    var id: Int = 0

    /** 中文名称 */
    var region: String = ""

    /** 英文名称 */
    var regionEn: String = ""

    /** 区号，如 0086 */
    var areaCode: String = ""

    /** 分组首字母 */
    var letter: Char = '#'

    /** 搜索用：中英文名称与区号 */
    fun mix(): String = region + regionEn + areaCode
}
