/*
 * Holds one cell's value, its header and a row index that merges may shift; display is the same
 * value and toString prints it.
 */
package sky.faster.cell

import com.selmetix.sky.business.faster.model.TableHeader

class TableCell internal constructor(
    var row: Int,
    column: Int,
    value: Any,
    clazz: Class<*>,
    val header: TableHeader
) {
    val value: Any
    val display: Any

    init {
        this.value = value
        this.display = value
    }

    override fun toString(): String {
        return display.toString()
    }
}
