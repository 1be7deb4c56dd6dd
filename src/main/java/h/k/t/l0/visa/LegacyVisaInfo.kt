package h.k.t.l0.visa

@Deprecated("使用VisaInfo")
class LegacyVisaInfo : VisaBase() {
    init {
        type = 5
    }

    val ticket = ""
    val sign = ""
}
