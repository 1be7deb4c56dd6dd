/*
 * Sets the rules for a database module: each one names a JSON asset, and the default methods take
 * the rest from that name. getDbConfig reads the asset's text and parses it into a DbConfigBean.
 * getDbName returns the same asset name. onCreate and onUpgrade do nothing unless a module
 * overrides them.
 */
package com.selmetix.auto.config

import android.content.Context
import com.tencent.wcdb.database.SQLiteDatabase
import com.selmetix.auto.bean.DbConfigBean
import com.selmetix.init.iface.IData
import app.assets.AssetUtils
import app.util.JsonUtil

interface IDbModuleProxy : IData {

    fun getDbConfig(context: Context): DbConfigBean {
        return JsonUtil.fromJson(AssetUtils.readAssetText(getDbJsonName(), context), DbConfigBean::class.java)
    }

    fun getDbName(): String {
        // The asset name is also used as the database name, for example database_db.json.
        return getDbJsonName()
    }

    /**
     * asset 目录下的 json 名字
     */
    fun getDbJsonName(): String


    fun onCreate(db: SQLiteDatabase) {

    }


    /**
     * 数据库升级
     */
    fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

    }

}
