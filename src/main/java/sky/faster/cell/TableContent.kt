/*
 * Stores table cells in one map keyed by row and header key, and appends another table by shifting
 * its row indices.
 */
package sky.faster.cell

import com.selmetix.sky.business.faster.model.TableHeader

/**
 * data表结构，table的内部存储结构
 *
 * header暂时没用上
 */
class TableContent {
    private val headers = ArrayList<TableHeader>()
    var columnCount = 0
    var rowCount = 0
    var tableMap = HashMap<String, TableCell>()

    fun setHeaders(headers: List<TableHeader>) {
        this.headers.clear()
        this.headers.addAll(headers)
    }

    /**
     * 新增 cell
     */
    fun addCell(cell: TableCell) {
        // A second cell with the same row and header key replaces the first.
        tableMap[cellKey(cell.row, cell.header.getCellKey())] = cell
    }

    fun getCell(row: Int, cellKey: String): TableCell? =
        tableMap[cellKey(row, cellKey)]

    /**
     * Row 3 with key "price" gives "3-price"; a null key gives "3-null".
     */
    private fun cellKey(row: Int, col: String?): String {
        return "$row-$col"
    }

    /**
     * 合并表格
     *
     * @param another 另一个表格
     */
    fun merge(another: TableContent?) {
        if (another != null) {
            for (otherCell in another.tableMap.values) {
                // Changes the other table's cells in place: with rowCount 4, its row 1 becomes row
                // 5 while its own map keys keep the old rows; columnCount is not updated.
                otherCell.row = otherCell.row + rowCount
                this.addCell(otherCell)
            }
            rowCount += another.rowCount
        }
    }

    override fun toString(): String {
        return "TableContent: columnCount=$columnCount, rowCount=$rowCount, \n ${tableMap.values}"
    }
}
