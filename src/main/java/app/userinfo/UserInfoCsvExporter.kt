/*
 * Builds a CSV table of user info: a header row, then one row for each name, holding its usage and
 * the value read from DownloadInfo, or a not-collected text when that value is empty. csvBytes
 * puts the fixed bom bytes in front of the UTF-8 encoding of that text.
 */
package app.userinfo

import androidx.lifecycle.ViewModel
import app.util.AppContext
import app.util.ListUtil
import com.selmetix.enterprise.R
import com.selmetix.wfc.enterprise.until.DownloadInfo

class UserInfoCsvExporter:ViewModel() {
    private val bom = byteArrayOf(0xEF.toByte(), 0xBB.toByte(), 0xBF.toByte())

    /**
     * The getter rebuilds the CSV on every access.
     */
    val csvBytes: ByteArray get() = bom + toCsvString().toByteArray(Charsets.UTF_8)

    fun toCsvString(): String {
        return try {

            val info_names = AppContext.getStringArray(R.array.array_user_info_name)
            val info_usages = AppContext.getStringArray(R.array.array_user_info_usage)

            val data = mutableListOf<List<String>>().apply {
                add(
                    listOf(
                        AppContext.getString(R.string.info_name),
                        AppContext.getString(R.string.info_usage),
                        AppContext.getString(R.string.info_collection)
                    )
                )
            }

            // index is read by getProperty and then advanced inside the usage lookup, so both use
            // the same position: row one uses 0, row two uses 1.
            var index = 0
            info_names.forEach {
                val property = downloadInfo.getProperty(index)
                data.add(
                    listOf(
                        it,
                        ListUtil.getArrayItem(info_usages, index++) ?: "",
                        property.takeUnless { str -> str.isNullOrEmpty() }
                            ?: AppContext.getString(R.string.not_collected)
                    )
                )
            }

            StringBuilder().apply {
                data.forEach {
                    append(it.joinToString(","))
                    append("\n")
                }
            }.toString()
        } catch (e: Throwable) {
            e.printStackTrace()
            ""
        }
    }

    val downloadInfo = DownloadInfo()
}
