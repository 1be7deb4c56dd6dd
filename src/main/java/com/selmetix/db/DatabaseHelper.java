/*
 * Opens the app's SQLite database through OrmLite and creates its tables the first time the
 * database is opened, using SQL text from TableColumns. It also holds process-wide static settings
 * that every helper instance shares: the database name, an older database name, the schema
 * version, a replaceable key generator and a corruption callback. The OrmLite base class compares
 * the stored version with DB_VERSION and calls onCreate or onUpgrade. onUpgrade has an empty body,
 * so raising DB_VERSION leaves existing tables as they are. isTableExists asks the OrmLite DAO of
 * a model class whether its table is present.
 */
package com.selmetix.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import com.selmetix.db.provider.TableColumns;

import java.sql.SQLException;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    public static String DB_NAME = "WindInvestor_Encrypted.db";

    public static String OLD_DB_NAME = "WindInvestor.db";

    /**
     * Passed to the base class as the schema version; when it is higher than the version stored in
     * the file, the base class calls onUpgrade.
     */
    public static int DB_VERSION = 21;

    /**
     * Static, so one generator is shared by every helper and replaced for all of them by
     * setKeyGenerator.
     */
    private static IKeyGenerator mGenerator = new IKeyGenerator() {
        @Override
        public String generateKey() {
            return "";
        }
    };
    public Context mContext;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    public static IKeyGenerator getKeyGenerator() {
        return mGenerator;
    }

    public static void setKeyGenerator(IKeyGenerator generator) {
        mGenerator = generator;
    }

    /**
     * Static corruption callback whose onCorruption body does nothing with the database it
     * receives.
     */
    public static DatabaseErrorHandler errorHandler = new DatabaseErrorHandler() {
        @Override
        public void onCorruption(SQLiteDatabase dbObj) {
        }
    };

    /**
     * Lets callers open a file other than DB_NAME, with their own version and cursor factory.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

        mContext = context;
    }

    public DatabaseHelper(Context context, String name, String password, SQLiteDatabase.CursorFactory factory,
                          int version) {
        super(context, name, factory, version);

        mContext = context;
    }


    @Override
    public SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * Runs only when the file has no schema yet. It executes the seven CREATE statements in this
     * order, and each statement's text comes from the matching TableColumns entry.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        database.execSQL(TableColumns.NewLoginUserInfo.TABLE_CREATE.toString());
        database.execSQL(TableColumns.Topic.TABLE_CREATE.toString());
        database.execSQL(TableColumns.Key_value.TABLE_CREATE.toString());
        database.execSQL(TableColumns.Localstock.TABLE_CREATE.toString());
        database.execSQL(TableColumns.ServerNode.TABLE_CREATE.toString());
        database.execSQL(TableColumns.SpeedKlineLocalData_v2.TABLE_CREATE.toString());
        database.execSQL(TableColumns.History_value.TABLE_CREATE.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }

    /**
     * Returns false both when the table is absent and when the DAO lookup or check throws
     * SQLException, so a false result does not prove the table is missing.
     */
    public boolean isTableExists(Class<?> clazz) {
        boolean isExists = false;
        try {
            isExists = getDao(clazz).isTableExists();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isExists == false ? false : true;
    }

    /**
     * Callbacks that supply two lists of model classes: the classes to add to a protected list,
     * and the protected classes to initialise again.
     */
    public interface ManagerDataBaseListener {
        /**
         * 获取需要加入保护列表中的类
         */
        public List<Class<?>> getUpgradeTabelClass();

        /**
         * 保护列表中的类，重新初始化
         */
        public List<Class<?>> getInitTabelClass();

    }

}
