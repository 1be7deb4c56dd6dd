/*
 * Copies a config into the static settings of DatabaseHelper and CommDao before creating the
 * CommDao instance.
 */
package com.selmetix.db;

import android.content.Context;

/**
 * @description : 数据库初始化类
 */
public class DBInit {

    public static void init(Context context, DBHelperConfig config) {
        DatabaseHelper.DB_NAME = config.getDbName();
        DatabaseHelper.DB_VERSION = config.getVersion();
        DatabaseHelper.setKeyGenerator(config::getKey);
        CommDao.helperClass = config.getClazz();
        // Runs last so the instance sees the values set above.
        CommDao.getInstance();
    }
}
