/*
 * Base for a module's database helper. Subclasses supply a name, a version and create and upgrade
 * steps. preCreate and preUpgrade wrap those steps and then record the module's version in the
 * default preferences under "db-" plus dbName.
 */
package com.selmetix.init.config

import com.j256.ormlite.support.ConnectionSource
import com.tencent.wcdb.database.SQLiteDatabase
import com.selmetix.init.iface.IData
import app.util.SpUtil

abstract class IModuleDbHelper : IData {

    abstract val dbName: String

    abstract val dbVersion: Int


    abstract fun onCreate(db: SQLiteDatabase?, connectionSource: ConnectionSource?)

    abstract fun onUpgrade(
        database: SQLiteDatabase?,
        connectionSource: ConnectionSource?,
        oldTotalVersion: Int,
        newTotalVersion: Int,
        oldVersion: Int,
        newVersion: Int
    )

    fun preCreate(db: SQLiteDatabase?, connectionSource: ConnectionSource?) {
        onCreate(db, connectionSource)
        SpUtil.getDefault().putInt("db-$dbName", dbVersion)
    }

    fun preUpgrade(db: SQLiteDatabase?, connectionSource: ConnectionSource?, oldVersion: Int, newVersion: Int) {
        // The stored module version defaults to dbVersion when none was saved, so a module first
        // seen at upgrade gets equal old and new module versions; for example, stored 2 and
        // dbVersion 3 pass 2 and 3.
        onUpgrade(db, connectionSource, oldVersion, newVersion, SpUtil.getDefault().getInt("db-$dbName", dbVersion), dbVersion)
        // Written only after onUpgrade returns, so if it throws, the next upgrade reads the older
        // version again.
        SpUtil.getDefault().putInt("db-$dbName", dbVersion)
    }

}
