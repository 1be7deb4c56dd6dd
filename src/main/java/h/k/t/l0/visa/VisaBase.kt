/*
 * Shared fields for every visa variant; VisaManager reads checked for auto-login and type for its
 * state.
 */
package h.k.t.l0.visa

open class VisaBase {
    var type = 0

    var code: String = ""
    var count = 0
    var checked = false
    var enabled = true

    var visible = true
    val extras: MutableMap<String, String> = mutableMapOf()

    fun setDirty(force: Boolean) {
    }
}
