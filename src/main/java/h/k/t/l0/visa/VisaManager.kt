/*
 * Keeps one instance of each visa kind and tracks which one is current. Each apply method first
 * lets the caller fill its instance through a ValueReceiver, then records the state and switches
 * current. Because the callback runs first, a type set inside it reaches state. All queries read
 * whichever instance is current.
 */
package h.k.t.l0.visa

import app.callback.ValueReceiver

class VisaManager {
    private val legacyInfo = LegacyVisaInfo()
    private val flagInfo = FlagVisaInfo()
    private val visaInfo = VisaInfo()

    var current: VisaBase = legacyInfo
        private set
    var state = legacyInfo.type//当前签证类型
        private set

    /**
     * Returns null and prints the stack trace when current is not of the requested class.
     */
    fun <T> getCurrentAs(cts: Class<T>): T? {
        return try {
            cts.cast(current)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    val isChecked: Boolean
        get() = current.checked

    @Deprecated("统一使用VisaInfo")
    val isLegacy: Boolean
        get() = current is LegacyVisaInfo

    val isFlagType: Boolean
        get() = current is FlagVisaInfo

    val isVisaInfo: Boolean
        get() = current is VisaInfo

    fun applyFlag(accept: ValueReceiver<FlagVisaInfo>) {
        accept.accept(flagInfo)
        // The state is fixed at 6 here, whatever flagInfo.type holds.
        state = 6
        current = flagInfo
    }

    fun applyVisaInfo(accept: ValueReceiver<VisaInfo>) {
        accept.accept(visaInfo)
        state = visaInfo.type
        current = visaInfo
    }

    // 账号密码登录信息（旧签证）
    fun setAccountInfo(accept: ValueReceiver<LegacyVisaInfo>) {
        accept.accept(legacyInfo)
        state = legacyInfo.type
        current = legacyInfo
    }

    val isAutoLogin: Boolean
        get() = current.checked

    fun hasLegacyVisa(): Boolean = isLegacy

    fun <T> findVisa(cts: Class<T>): T? = getCurrentAs(cts)

    fun hasVisa(): Boolean = isVisaInfo

    fun getCurrentVisa(): VisaBase = current
}
