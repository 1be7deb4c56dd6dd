/*
 * Maps numeric column type codes to Java classes and detects per-type maximum values.
 */
package sky.faster.cell

import com.selmetix.sky.business.faster.model.Table
import com.selmetix.sky.protocol.model.HugeString

class CellDefaults {

    companion object {

        /**
         * 获取ColumnType对应的class
         */
        fun typeForCode(columnType: Int): Class<*> {
            // Codes 1 to 10 get their own class; any other code, 0 and negatives included, falls
            // back to String.
            return when (columnType) {
                1 -> Short::class.java
                2 -> Int::class.java
                3 -> Long::class.java
                4 -> Float::class.java
                5 -> Double::class.java
                6 -> Boolean::class.java
                7 -> Byte::class.java
                8 -> ByteArray::class.java
                9 -> HugeString::class.java
                10 -> Table::class.java
                else -> String::class.java
            }
        }

        /**
         * Codes 1 to 5 cast value to that nullable type, so null gives false and a value of
         * another type throws ClassCastException; isMaxValue(2, Int.MAX_VALUE) is true, while for
         * other codes only null returns true, as in isMaxValue(9, null).
         */
        fun isMaxValue(columnType: Int, value: Any?): Boolean {
            return when (columnType) {
                1 -> (value as Short?) == Short.MAX_VALUE
                2 -> (value as Int?) == Int.MAX_VALUE
                3 -> (value as Long?) == Long.MAX_VALUE
                4 -> (value as Float?) == Float.MAX_VALUE
                5 -> (value as Double?) == Double.MAX_VALUE
                else -> {
                    value == null
                }
            }
        }
    }
}
