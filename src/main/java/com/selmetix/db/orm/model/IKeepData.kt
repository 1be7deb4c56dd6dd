package com.selmetix.db.orm.model

import java.io.Serializable

/**
 *
 * 标记接口，用于标记参与orm的数据
 */
interface IKeepData :Serializable {
}
