/*
 * Records nanosecond timestamps at indexed stages when test is true and adds the stage differences
 * to a TableHeader's cost fields; with test false every method returns at once and no array is
 * allocated.
 */
package sky.faster.timing

import android.os.SystemClock
import com.selmetix.sky.business.faster.model.TableHeader

class CostTimer(
    private val test: Boolean,
    private val size: Int
) {

    private var timestamps: LongArray? = null

    init {
        if (test) {
            timestamps = LongArray(size)
        }
    }

    fun mark(index: Int) {
        if (!test) {
            return
        }
        // Indices at or beyond size are ignored.
        if (index >= size) {
            return
        }
        timestamps!![index] = SystemClock.elapsedRealtimeNanos()
    }

    fun costBetween(from: Int, to: Int): Long {
        if (!test) {
            return 0
        }
        // Only a from below size and greater than to is measured; costBetween(1, 0) gives mark 1
        // minus mark 0.
        if (from >= size || from <= to) {
            return 0
        }
        return timestamps!![from] - timestamps!![to]
    }

    fun fillCosts(header: TableHeader) {
        if (!test) {
            return
        }
        // 0->1 序列化 1->2 处理 2->3 创建column  3-4 add
        header.serialCost += this.costBetween(1, 0)
        header.equalCost += this.costBetween(2, 1)
        val createCost = this.costBetween(3, 2)
        // Create and add costs are added only when stage 3 was marked after stage 2.
        if (createCost > 0) {
            header.createCost += createCost
            header.addCost += this.costBetween(4, 3)
        }
        header.totalColumnCost += this.costBetween(4, 0)
    }
}
