package com.selmetix.login.ui.country.data

/**
 * 国家选择列表中的一项
 */
class SelectCountryCode {
    lateinit var data: CountryCodeBean

    /** 是否可选（配置了可选区号时，不在其中的不可选） */
    var enableSelection: Boolean = true

    var isSelected: Boolean = false
}
