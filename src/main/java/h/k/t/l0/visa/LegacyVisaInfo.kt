/*
 * Account-and-password visa whose type starts at 5; loginType and isAutoLogin read and write the
 * inherited type and checked fields directly.
 */
package h.k.t.l0.visa

@Deprecated("使用VisaInfo")
class LegacyVisaInfo : VisaBase() {
    init {
        type = 5
    }

    val ticket = ""
    val sign = ""

    var loginType: Int
        get() = type
        set(value) { type = value }
    var isAutoLogin: Boolean
        get() = checked
        set(value) { checked = value }
    var isRemember = false
    var userName = ""
    var password = ""
}
