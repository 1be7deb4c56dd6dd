/*
 * Holds a visibility flag, false by default, and a mutable list of integer indexes.
 */
package login.model

/**
 * 保存一组索引和显示状态
 */
class CountryState {
    private var isVisible: Boolean = false
    fun isVisible(): Boolean = isVisible
    fun setVisible(visible: Boolean) { isVisible = visible }

    val indexes = mutableListOf<Int>()
}
