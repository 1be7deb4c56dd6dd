/*
 * Holds the database name, version, key, helper class and model class list, filled in through the
 * nested Builder and read by DBInit. The Builder creates one config up front and build returns
 * that same object, so setter calls made after build still change it.
 */
package com.selmetix.db;

import com.selmetix.db.orm.model.BaseOrmModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库相关配置
 */
public class DBHelperConfig {
    //dbName 数据库名字
    private String dbName;
    //version 数据库版本
    private int version;
    //对应数据库所有的model List
    private List<Class<? extends BaseOrmModel>> modelList;

    /**
     * Returned by getKey, which DBInit hands to DatabaseHelper as the key generator.
     */
    private String key;

    private Class<? extends DatabaseHelper> clazz;

    public Class<? extends DatabaseHelper> getClazz() {
        return clazz;
    }

    public String getDbName() {
        return dbName;
    }

    public String getKey() {
        return key;
    }

    public List<Class<? extends BaseOrmModel>> getModelList() {
        return modelList;
    }

    public int getVersion() {
        return version;
    }

    public static class Builder {
        public DBHelperConfig config;

        /**
         * The model list starts empty here, so addModel and addModelList append to it, and
         * repeated additions keep duplicates.
         */
        public Builder() {
            config = new DBHelperConfig();
            config.modelList = new ArrayList<>();
        }

        public Builder addModel(Class<? extends BaseOrmModel> model) {
            config.modelList.add(model);
            return this;
        }

        public Builder addModelList(List<Class<? extends BaseOrmModel>> list) {
            config.modelList.addAll(list);
            return this;
        }

        public DBHelperConfig build() {
            return config;
        }

        public Builder setDBClass(Class<? extends DatabaseHelper> clazz){
            config.clazz = clazz;
            return this;
        }

        public Builder setKey(String key){
            config.key = key;
            return this;
        }

        public Builder setName(String name) {
            config.dbName = name;
            return this;
        }

        public Builder setVersion(int version) {
            config.version = version;
            return this;
        }
    }
}
