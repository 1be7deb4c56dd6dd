/*
 * Copies rows from an old, unencrypted SQLite file into the current database in two phases that
 * share the restoredDb map. extract opens the old file, reads each requested table into a
 * JSONArray of row objects, and then deletes the file. export later turns one table's rows into
 * model objects with JsonUtil and writes them with CommDao. export must therefore run after
 * extract on the same instance, because the rows are held only in memory.
 */
package com.selmetix.db;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import app.bridge.AppInitializer;
import app.log.LogHelper;
import app.util.JsonUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * SQLcipher迁移明文数据库到加密数据库
 */
public class MigrationDB {
    private static final String TAG = "MigrationDB";

    private final String STATUS_KEY = "_64_bWlncmF0ZVN0YXR1cw";

    //单例
    private static final MigrationDB instance = new MigrationDB();

    //保存迁移的对应的数据库和内容的关系：db和表和内容
    private Map<String, JSONArray> restoredDb = new HashMap<String, JSONArray>();

    public MigrationDB() {

    }

    public static MigrationDB getInstance() {
        return instance;
    }

    //读取明文数据库表数据
    private void queryTable(SQLiteDatabase db, String tableName, String[] columns) {
        JSONArray jsonArray = new JSONArray();
        Cursor cursor = null;
        try {
            // The table name comes straight from the caller's map key. All columns are selected
            // here and filtered below by the given names.
            String sql = "select * from " + tableName;
            cursor = db.rawQuery(sql, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();

                    for (String column : columns) {  // key
                        int index = cursor.getColumnIndex(column);
                        if (index >= 0) {
                            int dataType = cursor.getType(index);
                            switch (dataType) {
                                case Cursor.FIELD_TYPE_NULL:
                                    // This continue applies to the column loop, so a NULL cell
                                    // adds no key to the row object.
                                    continue;
                                case Cursor.FIELD_TYPE_INTEGER:
                                    long longValue = cursor.getLong(index);
                                    jsonObject.put(column, longValue);
                                    break;
                                case Cursor.FIELD_TYPE_FLOAT:
                                    float floatValue = cursor.getFloat(index);
                                    jsonObject.put(column, floatValue);
                                    break;
                                case Cursor.FIELD_TYPE_STRING:
                                    String strValue = cursor.getString(index);
                                    jsonObject.put(column, strValue);
                                    break;
                                case Cursor.FIELD_TYPE_BLOB:
                                    byte[] blobs = cursor.getBlob(index);
                                    jsonObject.put(column, blobs);
                                    break;
                                default:
                                    continue;
                            }
                        }
                    }
                    jsonArray.add(jsonObject);
                } while (cursor.moveToNext());
            }

            // Stored even when the table has no rows, as an empty array; export then returns early
            // because the list is empty.
            restoredDb.put(tableName, jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void migratePassword(Context context, String dbName, int version, String oldPassword, String newPassword) {

    }

    /**
     * 将JSON数组中的数据保存到加密数据库中
     */
    public void export(String table, Class<?> cls) {
        // Returns without writing when the table was never extracted, or when parsing gives a null
        // or empty list.
        JSONArray jsonArray = restoredDb.get(table);
        if (jsonArray == null) {
            return;
        }
        List list = JsonUtil.parseList(jsonArray.toString(), cls);
        if (list == null || list.size() == 0) {
            return;
        }

        CommDao.getInstance().createOrUpdateAll(list, cls);
    }

    /**
     * Example: tables {"localstock": ["a","b"]} leaves restoredDb["localstock"] holding one
     * {"a":…, "b":…} object per row, then removes the old file.
     */
    public void extract(String origDbName, HashMap<String, String[]> tables) {
        // Returns early on a null or empty name; TextUtils.isEmpty already covers both cases.
        if (TextUtils.isEmpty(origDbName) || origDbName.isEmpty()) {
            return;
        }
        long start = System.currentTimeMillis();
        String origDbPath = AppInitializer.getContext().getDatabasePath(origDbName).getPath();
        if (!new File(origDbPath).exists()) {
            return;
        }
        // Flags 0 is SQLiteDatabase.OPEN_READWRITE.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(origDbPath,
                (SQLiteDatabase.CursorFactory) null, 0);
        try {
            db.beginTransaction();
            for (Map.Entry<String, String[]> entry : tables.entrySet()) {
                queryTable(db, entry.getKey(), entry.getValue());
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the old file is kept, because this return skips the delete below,
            // while finally still ends the transaction and closes the file. Tables read before the
            // failure stay in restoredDb.
            return;
        } finally {
            db.endTransaction();
            db.close();
        }
        //删除明文数据库
        new File(origDbPath).delete();

        // Reached only after every table has been read and the old file deleted; it logs the
        // elapsed milliseconds.
        LogHelper.debug(TAG, "extract : " + (System.currentTimeMillis() - start) + "ms");
    }
}
