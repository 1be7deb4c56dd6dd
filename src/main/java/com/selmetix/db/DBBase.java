/*
 * A process-wide SQLite helper for Android. One lazily created instance holds a single
 * SQLiteDatabase handle, opened from the app's database directory. Each table method checks that
 * handle and tries to reopen it, consults a cache of known tables, then builds SQL from table and
 * column names while binding values as ? arguments. Most writes are upserts: check() decides
 * between insert and update. Reads either return raw strings or typed Object[] rows that DBAssist
 * maps onto a model class. Large batches run inside a wait/notify-guarded transaction, and
 * key/value and history records go through CommDao. Most methods swallow SQLiteException, so
 * failure shows up as null, empty, 0, -1 or no change.
 */
package com.selmetix.db;

import android.content.ContentValues;
import android.content.Context;

import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import com.selmetix.db.orm.model.BaseOrmModel;
import com.selmetix.db.orm.model.HistoryValue;
import com.selmetix.db.orm.model.KeyValue;

import app.bridge.AppInitializer;
import app.log.LogHelper;
import app.util.DateFormats;
import app.util.ParseUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All state lives on one instance and is shared by every caller: the handle, the last database
 * name, the last built SQL text and the table cache. Only the methods marked synchronized, plus
 * the blocks on SYNC and TRANSACTION_LOCK, take a lock.
 */
public class DBBase {
	/**
	 * Holds the statement text last built by the execSQL-based methods; each such call overwrites
	 * it, so it only ever reflects the most recent one.
	 */
	private String sql;
	private Context context;
	private static DBBase dbBase;
	private String databaseName;
	/**
	 * True from beginTransaction until endTransaction with an open handle; while it is set, a
	 * second beginTransaction waits on TRANSACTION_LOCK.
	 */
	private boolean isBeginTransaction = false;
	/**
	 * Batch methods open a transaction only when the size is strictly greater than this, so 10
	 * items run without one and 11 run inside one.
	 */
	public static final int BEGIN_TRANSACTION_SIZE = 10;
	private SQLiteDatabase mSQLiteDatabase = null;
	private final String windCodeSectype = "windcode_sectype";
	/**
	 * Maps a table name to whether it is known to exist. A true entry lets tableIsExist answer
	 * without a query. createTable stores true, deleteTable stores false and deleteDataBase clears
	 * the map. Keys are the names exactly as passed, untrimmed.
	 */
	private Map<String, Boolean> tableNameMap = new HashMap<String, Boolean>();
	/**
	 * SYNC serialises opening the handle; TRANSACTION_LOCK is both the monitor for the transaction
	 * flag and the object used for wait/notify.
	 */
	private final Object SYNC = new Object(), TRANSACTION_LOCK = new Object();
	/**
	 * Passed to every openOrCreateDatabase call; its body is empty, so a corruption report from
	 * SQLite triggers no action here.
	 */
	public DatabaseErrorHandler errorHandler = sqLiteDatabase -> {
    };
    /**
     * The first call with a non-null context creates the instance; a null context before then
     * yields null. Later calls return the existing instance and ignore the argument.
     */
    public static DBBase getInstance(Context context) {
		if (dbBase == null) {
			if (context == null) {
                return null;
			}
			dbBase = new DBBase(context);
		}
		return dbBase;
	}

	private DBBase(Context context) {
		this.context = context;
	}

	/**
	 * Returns at once when the handle is already open. Otherwise it opens <name>.db only if that
	 * file already exists in the app's database directory, so this method never creates a new
	 * database file. For example, "main" resolves through getDatabasePath("main.db"). The path
	 * comes from AppInitializer's context; the stored context is only checked for null.
	 */
	public void createOrOpenDatabase(String databaseName) throws FileNotFoundException {
		if (isOpen())
			return;
		synchronized (SYNC) {
			if (databaseName != null) {
				try {
					// The name is stored before the file check, so later openDatabase calls can
					// retry with it once the file exists.
					this.databaseName = databaseName;
					// This NullPointerException is not caught by the SQLiteException handler
					// below, so it reaches the caller.
					if (context == null)
						throw new NullPointerException("context is null!");
					String databasePath = AppInitializer.getAppContext().getDatabasePath(databaseName + ".db").getPath();
					File file = new File(databasePath);
					// A missing file leaves the handle null, and every table method then returns
					// its null/empty/0 default.
					if (false == file.exists()) {
                        return;
					}
					mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(databasePath, null, errorHandler);
				} catch (SQLiteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 打开已存在的数据库文件
	 */
	public synchronized void openDatabase() {
		// Opens the file named by the last createOrOpenDatabase call, but only when no handle has
		// been assigned yet. A handle that exists but is closed is left as it is. Callers
		// throughout the class invoke this whenever isOpen() on the handle is false.
		synchronized (SYNC) {
			if (context != null && mSQLiteDatabase == null) {
				// If no name was ever stored, string concatenation makes this "null.db".
				String databasePath = AppInitializer.getAppContext().getDatabasePath(databaseName + ".db").getPath();
				File file = new File(databasePath);
				if (false == file.exists()) {
					return;
				}
				mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(databasePath, null, errorHandler);
			}
		}
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		// Close failures are ignored. The field keeps its reference, so afterwards isOpen()
		// reports false rather than the handle being null.
		if (mSQLiteDatabase != null && mSQLiteDatabase.isOpen()) {
			try {
				mSQLiteDatabase.close();
			} catch (SQLiteException e) {
			}
		}
		// CommDao's helper is closed on every call, even when the raw handle was null or already
		// closed, so the ORM-based key/value and history methods are affected too.
		CommDao.getInstance().closeHelper();
	}

	public SQLiteDatabase getSQLiteDatabase() {
		return mSQLiteDatabase == null ? null : mSQLiteDatabase;
	}

	/**
	 * 是否已打开
	 */
	public boolean isOpen() {
		// Needs both a context and an open handle; setting the context to null makes this false
		// even with an open database.
		if (context == null)
			return false;
		if (null == mSQLiteDatabase)
			return false;
		return mSQLiteDatabase.isOpen();
	}

	public void setContext(Context context) {
		// Instances come only from getInstance, which sets dbBase, so a non-null context returns
		// here unchanged. In practice only null gets stored.
		if (dbBase != null && context != null)
			return;
		this.context = context;
		if (mSQLiteDatabase == null) {
			try {
				// With a null context and a stored name, createOrOpenDatabase throws its
				// NullPointerException; only FileNotFoundException is caught here.
				createOrOpenDatabase(databaseName);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置版本号
	 * 
	 * @param version：版本号
	 */
	public void setVersion(int version) {
		// Without a handle the version is not stored, and getVersion then reports 0.
		if (mSQLiteDatabase != null) {
			mSQLiteDatabase.setVersion(version);
		}
	}

	/**
	 * 获取版本号
	 * 
	 * @return
	 */
	public int getVersion() {
		if (mSQLiteDatabase == null)
			return 0;
		return mSQLiteDatabase.getVersion();
	}

	/**
	 * 创建数据库表
	 * 
	 * @param tableName：表名
	 * @param values：表的字段定义
	 */
	public void createTable(String tableName, String values) {
		// values is appended directly after the name, so it must carry its own parentheses. For
		// example, "t" with "(a TEXT, b INTEGER)" gives "Create table t(a TEXT, b INTEGER)". An
		// existing table is left untouched, and a successful create is cached as existing.
		if (mSQLiteDatabase == null || tableName == null || "".equals(tableName)) {
			return;
		}
		if (null == values || "".equals(values))
			return;
		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		try {
			if (tableIsExist(tableName))
				return;
			sql = "Create table " + tableName + values;
			mSQLiteDatabase.execSQL(sql);
			tableNameMap.put(tableName, true);
		} catch (SQLiteException e) {
		}

	}

	/**
	 * 按字段数组创建表，与首个字段相同的字段为主键
	 * 
	 * @param tableName
	 * @param values
	 * 
	 */
	public void createTable(String tableName, String[] values) {
		// Declares every column as TEXT, and every column whose name equals the first one as
		// PRIMARY KEY. For example, {"sign_key","sign_value"} gives "(sign_key TEXT PRIMARY KEY,
		// sign_value TEXT )". There is no existence check, so an existing table makes execSQL fail
		// silently. An empty array throws ArrayIndexOutOfBoundsException out of the method, since
		// only SQLiteException is caught.
		if (mSQLiteDatabase == null || tableName == null || "".equals(tableName))
	        return;
		if (values == null)
			return;
		String createSql = "";
		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		try {
			String string = values[0];
			for (int i = 0; i < values.length; i++) {
				if (values[i].equals(string))
					createSql = createSql + values[i] + " TEXT" + (i == values.length - 1 ? " PRIMARY KEY " : " PRIMARY KEY, ");
				else
					createSql = createSql + values[i] + " TEXT" + (i == values.length - 1 ? " " : ", ");
			}
			sql = "Create table " + tableName + "(" + createSql + ")";
			mSQLiteDatabase.execSQL(sql);
			tableNameMap.put(tableName, true);
		} catch (SQLiteException e) {
		}

	}

	/**
	 * 清空数据库表，只能清空表的内容
	 * 
	 * @param tableName：表名
	 */
	public void clearTable(String tableName) {
		// Deletes every row but keeps the table and its cache entry, so tableIsExist still reports
		// true.
		if (mSQLiteDatabase == null || tableName == null || "".equals(tableName)) {
			return;
		}
		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		try {
			sql = "DELETE FROM " + tableName;
			mSQLiteDatabase.execSQL(sql);
		} catch (SQLiteException e) {
		}
	}

	/**
	 * 首个字段值为0时插入，否则按首个字段更新
	 * 
	 * @param tableName：表名
	 * @param cols：字段数组
	 * @param values：对应的字段值
	 */
	public void insertValues(String tableName, String[] cols, Object[] values, String[] stype) {
		// values[0].equals(0) is true only for an Integer zero. For example, {0,"a"} inserts a new
		// row, while {5,"a"}, {0L,"a"} or {"0","a"} update the row whose first column equals "5",
		// "0" or "0". A null first value throws NullPointerException, which is not caught.
		if (mSQLiteDatabase == null || tableName == null || "".equals(tableName)) {
			return;
		}
		if (cols == null || values == null || values.length != cols.length) {
			return;
		}
		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		try {
			// Columns whose value or type is null are left out of the row, and a null stype yields
			// an empty ContentValues.
			ContentValues contentValues = buildContentValue(cols, values, stype);

			if (values[0].equals(0)) {
				mSQLiteDatabase.insert(tableName, null, contentValues);
			} else {
				mSQLiteDatabase.update(tableName, contentValues, cols[0] + "=?", new String[] { String.valueOf(values[0]) });
			}
		} catch (SQLiteException e) {
		}
	}

	/**
	 * 不存在则插入，存在则按首个字段更新
	 * 
	 * @param tableName：表名
	 * @param cols：字段数组
	 * @param values：对应的字段值
	 */
	public void insertValue(String tableName, String[] cols, Object[] values, String[] stype) {
		// Upserts on the first column: when check() finds no row with that value, the row is
		// inserted; otherwise it is updated. check() also returns false for a missing table, so
		// the update path runs there, its failure is swallowed and nothing is written. A row with
		// no usable columns is skipped entirely.
		if (mSQLiteDatabase == null || tableName == null || "".equals(tableName)) {
			return;
		}
		if (cols == null || values == null || values.length != cols.length) {
			return;
		}
		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		try {
			ContentValues contentValues = buildContentValue(cols, values, stype);
			if (contentValues.size() == 0) {
				return;
			}
			if (check(tableName, cols[0], values[0])) {
				mSQLiteDatabase.insert(tableName, null, contentValues);
			} else {
				mSQLiteDatabase.update(tableName, contentValues, cols[0] + "=?", new String[] { String.valueOf(values[0]) });
			}
		} catch (SQLiteException e) {
		}
	}

	/**
	 * 插入或更新单个字段值
	 * 
	 * @param tableName：表名
	 * @param col：字段
	 * @param value：字段值
	 */
	public void insertValue(String tableName, String col, String value) {
		// Works on a single column. With no matching row, it inserts a row holding only that
		// column; with a match, it sets the column to the value it already has.
		if (mSQLiteDatabase == null || tableName == null || "".equals(tableName) || col == null || col == "" || value == null)
			return;
		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put(col, value);
			if (check(tableName, col, value)) {
				mSQLiteDatabase.insert(tableName, null, contentValues);
			} else {
				mSQLiteDatabase.update(tableName, contentValues, col + "=?", new String[] { value });
			}
		} catch (SQLiteException e) {
		}
	}

	/**
	 * 
	 * @param tableName：表名
	 * @param termKey：条件字段
	 * @param value：条件字段值
	 * @param queryColumn：查询字段
	 */
	public String selectTheValueByTerm(String tableName, String termKey, String value, String queryColumn) {
		// queryColumn is inserted unquoted and only the first returned column of the first
		// matching row is read. It returns null when the table is missing or no row matches.
		if (mSQLiteDatabase == null || tableName == null || "".equals(tableName) || termKey == null || termKey == "" || value == null || value == "")
			return null;
		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		if (tableIsExist(tableName) == false)
			return null;
		String result = null;
		Cursor mCursor = mSQLiteDatabase.rawQuery("SELECT " + queryColumn + " FROM " + tableName + " WHERE " + termKey + "=?", new String[] { value });
		try {
			if (mCursor.getColumnCount() > 0) {
				if (mCursor.moveToFirst())
					result = mCursor.getString(mCursor.getColumnIndex(mCursor.getColumnNames()[0]));
				mCursor.close();
			}
		} catch (SQLiteException e) {
			mCursor.close();
		}
		return result;
	}

	/**
	 * Builds an AND of equality tests with each value bound as a string. For example, cols
	 * {"a","b"} with {1,"x"} gives "DELETE FROM t WHERE  a = ?  and b = ? " with {"1","x"}. It
	 * returns true even when no row matched, because execSQL reports no count. Empty arrays
	 * produce an empty WHERE, which fails and returns false.
	 */
	public boolean deleteValue(String tableName, String[] cols, Object[] values) {
		if (mSQLiteDatabase == null || tableName == null || "".equals(tableName))
			return false;
		if (cols == null || values == null || values.length != cols.length) {
			return false;
		}
		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		if (!tableIsExist(tableName)) {
			return false;
		}
		String dleColumns = "";
		String[] args = new String[cols.length];
		try {
			for (int i = 0; i < cols.length; i++) {
				if (i == 0) {
					dleColumns = dleColumns + " " + cols[i] + " = ? ";
				} else {
					dleColumns = dleColumns + " and " + cols[i] + " = ? ";
				}
				args[i] = String.valueOf(values[i]);
			}
			sql = "DELETE FROM " + tableName + " WHERE " + dleColumns;
			mSQLiteDatabase.execSQL(sql, args);
			return true;
		} catch (SQLiteException e) {
			return false;
		}
	}

	/**
	 * 
	 * @param tableName：表名 删除表值
	 * @param entryKey：字段
	 * @param value：字段值
	 */
	public void deleteValue(String tableName, String entryKey, Object value) {
		// The value is bound as String.valueOf(value), so 7 and "7" target the same rows.
		if (mSQLiteDatabase == null || tableName == null || "".equals(tableName) || entryKey == null || value == null)
			return;
		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		if (tableIsExist(tableName) == false)
			return;
		try {
			sql = "DELETE FROM " + tableName + " WHERE " + entryKey + " = ?";
			mSQLiteDatabase.execSQL(sql, new Object[] { String.valueOf(value) });
		} catch (SQLiteException e) {
		}
	}

	/**
	 * 更新字段值
	 * 
	 * @param tableName:
	 *            表名
	 * @param key：表的主键
	 * @param value：主键值
	 * @param upKey：字段
	 * @param upValue：字段值
	 */
	public void updateValue(String tableName, String key, String value, String upKey, String upValue) {
		if (mSQLiteDatabase == null || tableName == null || "".equals(tableName) || key == null || key == ""
				|| value == null)
			return;
		if (null == upKey || "".equals(upKey) || null == upValue)
			return;
		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		try {
			// Arguments are bound in statement order: upValue fills "set upKey=?" and value fills
			// "where key=?".
			sql = "update " + tableName + " set " + upKey + "=? where " + key + "=?";
			mSQLiteDatabase.execSQL(sql, new Object[] { upValue, value });
		} catch (SQLiteException e) {
		}
	}

	/**
	 * 更新字段值
	 * 
	 * @param tableName:
	 *            表名
	 * @param key：表的主键
	 * @param value：主键值
	 * @param upKey：字段
	 * @param upValue：字段值
	 */
	public void updateValue(String tableName, String key, String value, String upKey, byte[] upValue) {
		// A byte array can't be bound through the execSQL string form used above, so this overload
		// goes through update() with a ContentValues.
		if (mSQLiteDatabase == null || tableName == null || "".equals(tableName) || key == null || key == ""
				|| value == null)
			return;
		if (null == upKey || "".equals(upKey) || null == upValue)
			return;
		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put(upKey, upValue);
			mSQLiteDatabase.update(tableName, contentValues, key + "=?", new String[] { value });
		} catch (SQLiteException e) {
		}
	}

	/**
	 * 插入多个数值
	 * 
	 * @param tableName：表名
	 * @param cols：字段数组
	 * @param values：每行的字段值数组
	 */
	public void insertListValue(String tableName, String[] cols, ArrayList<String[]> values) {
		// Each element of values is one row, read by position against cols and stored as strings.
		// Rows are upserted on the first column through check(). A row shorter than cols throws
		// ArrayIndexOutOfBoundsException out of the method, but the finally block still ends the
		// transaction.
		if (mSQLiteDatabase == null || tableName == null || "".equals(tableName) || cols == null || values == null)
			return;
		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		try {
			// values.size() is read here and again in finally; the two reads must agree so that
			// each beginTransaction is paired with exactly one endTransaction.
			if (values.size() > BEGIN_TRANSACTION_SIZE) {
				beginTransaction();
			}
			for (int i = 0; i < values.size(); i++) {
				ContentValues contentValues = new ContentValues();
				for (int j = 0; j < cols.length; j++) {
					contentValues.put(cols[j], values.get(i)[j]);
				}
				if (check(tableName, cols[0], values.get(i)[0])) {
					mSQLiteDatabase.insert(tableName, null, contentValues);
				} else {
					mSQLiteDatabase.update(tableName, contentValues,
							cols[0] + "=?", new String[] { String.valueOf(values.get(i)[0]) });
				}
			}
		} catch (SQLiteException e) {
		} finally {
			if (values.size() > BEGIN_TRANSACTION_SIZE) {
				// endTransaction always marks success, so rows written before a failure in this
				// batch are committed.
				endTransaction();
			}
		}
	}

	/**
	 * 按匹配字段插入或更新一行
	 * 
	 * @param tableName：表名
	 * @param value：键值对
	 * @param letterkeys：用于匹配已有行的字段
	 * @param longkeys：字段在数据库中的类型 TEXT|INTEGER|FLOAT|DOUBLE|INT|BIGINT|BLOB
	 */
	public void insertValues(String tableName, Map<String, Object> value, List<String> letterkeys,
							 List<String> longkeys) {
		// Finds an existing row by the letterkeys entries present in the map, e.g. "select * from
		// t where a=? and b=? ". The last letterkeys entry must be in the map, because the
		// trailing "and " is dropped only after that entry. If none are present, the query ends in
		// "where ", fails and nothing is written. Both the caller's map and the longkeys list are
		// changed by this call.
		if (mSQLiteDatabase == null || tableName == null || "".equals(tableName) || value == null || value.size() == 0)
			return;
		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		try {
			String where = "select * from " + tableName + " where ";
			ArrayList<String> whereArgs = new ArrayList<String>();
			for (String key : letterkeys) {
				if (value.containsKey(key)) {
					where += key + "=? ";
					whereArgs.add(String.valueOf(value.get(key)));
					boolean m = key.equals(letterkeys.get(letterkeys.size() - 1));
					where += !m ? "and " : "";
				}
			}
			Cursor mCursor = mSQLiteDatabase.rawQuery(where, whereArgs.toArray(new String[0]));
			int size = 0;
			// After the first move, getCount() gives the total number of matches, and the cursor
			// stays on the first row for the _id read below.
			if (mCursor.moveToNext()) {
				size = mCursor.getCount();
			}
			if (size > 0) {
				// Column 0 of the first match is taken as the row's _id. The map then gets that
				// _id, and the update targets it.
				String id = mCursor.getString(mCursor.getColumnIndex(mCursor.getColumnNames()[0]));
				value.put("_id", id);
				ContentValues contentValues = buildContentValue(value, longkeys);
				mSQLiteDatabase.update(tableName, contentValues, "_id=?", new String[] { String.valueOf(id) });
			} else {
				value.remove("_id");
				// For an insert, the _id entry leaves the map and the first type leaves longkeys,
				// so the first type must be the one for _id. The remaining types pair with the
				// map's keys by iteration position.
				longkeys.remove(0);
				ContentValues contentValues = buildContentValue(value, longkeys);
				mSQLiteDatabase.insert(tableName, null, contentValues);
			}
			mCursor.close();
		} catch (SQLiteException e) {
		}
	}

	/**
	 * 插入综合值
	 * 
	 * @param tableName：
	 *            表名
	 * @param cols：字段数组
	 * @param values：字段值数组
	 */
	public void insertValue(String tableName, String[] cols, ArrayList<String> values) {
		// values is a flat list of whole rows laid out in cols order. For example, cols {"k","v"}
		// with ["a","1","b","2"] gives rows (a,1) and (b,2). Each row is upserted on its first
		// value. An empty cols array throws ArithmeticException from the size check.
		if (mSQLiteDatabase == null || tableName == null || "".equals(tableName) || cols == null || values == null
				|| values.size() % cols.length != 0)
			return;
		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		try {
			// The threshold compares the flat value count, not the row count; 6 rows of 2 columns,
			// for instance, make 12 values and use a transaction.
			if (values.size() > BEGIN_TRANSACTION_SIZE) {
				beginTransaction();
			}
			for (int i = 0; i < values.size() / cols.length; i++) {
				ContentValues contentValues = new ContentValues();
				for (int j = 0; j < cols.length; j++) {
					contentValues.put(cols[j], values.get(cols.length * i + j).toString());
				}
				if (check(tableName, cols[0], values.get(cols.length * i).toString())) {
					mSQLiteDatabase.insert(tableName, null, contentValues);
				} else {
					mSQLiteDatabase.update(tableName, contentValues,
							cols[0] + "=?", new String[] { values.get(cols.length * i).toString() });
				}
			}
		} catch (SQLiteException e) {
		} finally {
			if (values.size() > BEGIN_TRANSACTION_SIZE) {
				endTransaction();
			}
		}
	}

	/**
	 * 通过cursor获取一行的Object数组
	 * 
	 * @param cursor：数据库com.tencent.wcdb.Cursor对象
	 * @param model：数据库操作的类对象 return Object数组
	 */
	public Object[] getValuesByCursor(Cursor cursor, Class model) {
		// Derives one type name per field of the model, in DBAssist.sortProperty order, then reads
		// the cursor's current row by position. The table's column order must therefore match that
		// field order. A null field leaves its type null, and that column then stays null. A model
		// with no fields yields null.
		if (cursor == null || model == null)
			return null;
		String[] stype = null;
		Field[] fields = DBAssist.sortProperty(model);
		if (fields != null && fields.length > 0) {
			stype = new String[fields.length];
			for (int i = 0; i < fields.length; i++) {
				if (null != fields[i])
					stype[i] = DBAssist.checkType(fields[i].getType());
			}
		}
		return getValuesByType(cursor, stype);
	}

	/**
	 * 通过cursor和sqliteTypeInfo对象获取一行的Object数组
	 * 
	 * @param cursor：数据库com.tencent.wcdb.Cursor对象
	 * @param stype：数据库TEXT|INTEGER|FLOAT|DOUBLE|INT|BIGINT|BLOB对象 return Object数组
	 */
	public Object[] getValuesByType(Cursor cursor, String[] stype) {
		// The cursor must already sit on a row. Column j is read according to stype[j]: INTEGER as
		// int, BIGINT as long, INT as short, FLOAT, DOUBLE, TEXT or BLOB. A type matching none of
		// these leaves the slot null, and an stype shorter than the column count throws
		// ArrayIndexOutOfBoundsException.
		if (stype == null)
			return null;
		Object objects[] = new Object[cursor.getColumnCount()];
		for (int j = 0; j < cursor.getColumnCount(); j++) {
			if (stype[j] == "TEXT") {
				objects[j] = cursor.getString(cursor.getColumnIndex(cursor.getColumnNames()[j]));
			}
			if (stype[j] == "INTEGER") {
				objects[j] = cursor.getInt(cursor.getColumnIndex(cursor.getColumnNames()[j]));
			}
			if (stype[j] == "BIGINT") {
				objects[j] = cursor.getLong(cursor.getColumnIndex(cursor.getColumnNames()[j]));
			}
			if (stype[j] == "FLOAT") {
				objects[j] = cursor.getFloat(cursor.getColumnIndex(cursor.getColumnNames()[j]));
			}
			if (stype[j] == "INT") {
				objects[j] = cursor.getShort(cursor.getColumnIndex(cursor.getColumnNames()[j]));
			}
			if (stype[j] == "DOUBLE") {
				objects[j] = cursor.getDouble(cursor.getColumnIndex(cursor.getColumnNames()[j]));
			}
			if (stype[j] == "BLOB") {
				objects[j] = cursor.getBlob(cursor.getColumnIndex(cursor.getColumnNames()[j]));
			}
		}
		return objects;

	}

	/**
	 * 从表中读取一行
	 * 
	 * @param tableName：表名，值
	 * @param termKey：字段，值
	 * @param value：字段值
	 */
	public String[] selectByTerm(String tableName, String termKey, String value) {
		// Returns every column except column 0. Each matching row overwrites the array, so the
		// last match wins. The array is allocated before any row is read, so no match gives an
		// array of nulls with length columnCount - 1, not null.
		if (mSQLiteDatabase == null || tableName == null || "".equals(tableName) || termKey == null || termKey == ""
				|| value == null || value == "")
			return null;
		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		if (!tableIsExist(tableName)) {
			return null;
		}
		String[] strings = null;
		Cursor mCursor = mSQLiteDatabase
				.rawQuery("SELECT * FROM " + tableName + " WHERE " + termKey + "=?", new String[] { value });
		try {
			if (mCursor.getColumnCount() > 1) {
				strings = new String[mCursor.getColumnCount() - 1];
				while (mCursor.moveToNext()) {
					for (int j = 1; j < mCursor.getColumnCount(); j++) {
						strings[j - 1] = mCursor.getString(mCursor.getColumnIndex(mCursor.getColumnNames()[j]));
					}
				}
				mCursor.close();
			}
		} catch (SQLiteException e) {
			mCursor.close();
		}
		return strings;

	}

	/**
	 * 从表中按条件读取所有对象
	 * 
	 * @param tableName：表名
	 * @param model：数据库操作的类对象
	 * @param termKey：字段
	 * @param value：字段值
	 */
	public Object[] selectArrayByTerm(String tableName, Class model, String termKey, String value) {
		// The result is sized from getCount() and each row is mapped onto a new model instance. No
		// match returns null rather than an empty array.
		Object[] objects = null;
		if (mSQLiteDatabase == null || tableName == null || "".equals(tableName))
			return objects;
		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		if (!tableIsExist(tableName)) {
			return null;
		}
		Cursor mCursor = mSQLiteDatabase
				.rawQuery("SELECT * FROM " + tableName + " WHERE " + termKey + " = ?", new String[] { String.valueOf(value) });
		try {
			if (mCursor != null && mCursor.getCount() > 0) {
				objects = new Object[mCursor.getCount()];
				int i = 0;
				while (mCursor.moveToNext()) {
					objects[i] = DBAssist.setAttrValue(getValuesByCursor(mCursor, model), model);
					i++;
				}
			}
			if (mCursor != null) {
				mCursor.close();
			}
		} catch (SQLiteException e) {
			mCursor.close();
			e.printStackTrace();
		}
		return objects;
	}

	/**
	 * 从表中读取多行
	 * 
	 * @param tableName：表名 列名
	 * @param columns：字段数组
	 */
	public ArrayList<String> selectBycolumns(String tableName, String[] columns) {
		// Flattens the rows in row-major order. For example, columns {"a","b"} over two rows give
		// [a1, b1, a2, b2]. It returns null without a handle and an empty list for a missing
		// table.
		if (mSQLiteDatabase == null || tableName == null || tableName == "")
			return null;
		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		ArrayList<String> sizes = new ArrayList<String>();
		if (!tableIsExist(tableName)) {
			return sizes;
		}
		Cursor mCursor = mSQLiteDatabase.query(tableName, columns, null, null, null, null, null);
		try {
			while (mCursor.moveToNext()) {
				for (int j = 0; j < columns.length; j++) {
					sizes.add(mCursor.getString(mCursor.getColumnIndex(columns[j])));
				}
			}
			mCursor.close();
		} catch (SQLiteException e) {
			mCursor.close();
		}
		return sizes;
	}

	/**
	 * 获取表的最后一行某列的值
	 * 
	 * @param tableName：表名,
	 *            字段
	 * @param column：字段
	 */
	public String selectLastValueBycolumn(String tableName, String column) {
		// Scans every row and keeps the last value seen in query order; no ORDER BY is applied. It
		// returns null when the table is empty.
		if (mSQLiteDatabase == null || tableName == null || tableName == "")
			return null;
		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		if (!tableIsExist(tableName)) {
			return null;
		}
		String value = null;
		Cursor mCursor = mSQLiteDatabase.query(tableName, new String[] { column }, null, null, null, null, null);
		try {
			while (mCursor.moveToNext()) {
				value = mCursor.getString(mCursor.getColumnIndex(column));
			}
			mCursor.close();
		} catch (SQLiteException e) {
			mCursor.close();
		}
		return value;
	}

	/**
	 * 查询所有信息
	 * 
	 * @param tableName：表名
	 */
	public ArrayList<Object> selectAll(String tableName, Class model) {
		// Returns one mapped model object per row, in query order.
		if (mSQLiteDatabase == null || tableName == null || "".equals(tableName)) {
			return null;
		}
		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		ArrayList<Object> sizes = new ArrayList<Object>();
		if (!tableIsExist(tableName)) {
			return sizes;
		}
		Cursor mCursor = mSQLiteDatabase.rawQuery("SELECT * FROM " + tableName, null);
		try {
			while (mCursor.moveToNext()) {
				sizes.add(DBAssist.setAttrValue(getValuesByCursor(mCursor, model), model));
			}
			mCursor.close();
		} catch (SQLiteException e) {
			mCursor.close();
		}
		return sizes;
	}

	/**
	 * 根据单个条件查询所有信息
	 * 
	 * @param tableName：表名
	 */
	public ArrayList<Object> selectAllByTerm(String tableName, Class model, String termKey, String value) {
		if (mSQLiteDatabase == null || tableName == null || "".equals(tableName)) {
			return null;
		}
		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		ArrayList<Object> sizes = new ArrayList<Object>();
		if (!tableIsExist(tableName)) {
			return sizes;
		}
		// The value is bound as String.valueOf(value), so a null value becomes the string "null".
		Cursor mCursor = mSQLiteDatabase.rawQuery("SELECT * FROM " + tableName + " WHERE " + termKey + " = ?",
				new String[] { String.valueOf(value) });
		try {
			while (mCursor.moveToNext()) {
				sizes.add(DBAssist.setAttrValue(getValuesByCursor(mCursor, model), model));
			}
			mCursor.close();
		} catch (SQLiteException e) {
			mCursor.close();
		}
		return sizes;
	}

	/**
	 * 查询所有信息
	 * 
	 * @param tableName：表名
	 */
	public ArrayList<String[]> selectByColumns(String tableName, String[] columns) {
		// When the cursor returns exactly the requested columns, the inner loop runs once per row
		// with index j. That gives one String[] per row in columns order.
		if (mSQLiteDatabase == null || tableName == null || "".equals(tableName)) {
			return null;
		}
		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		ArrayList<String[]> sizes = new ArrayList<String[]>();
		if (!tableIsExist(tableName)) {
			return sizes;
		}
		Cursor mCursor = mSQLiteDatabase.query(tableName, columns, null, null, null, null, null);
		try {
			while (mCursor.moveToNext()) {
				for (int i = 0; i < mCursor.getColumnCount() / columns.length; i++) {
					String[] strInfo = new String[columns.length];
					for (int j = 0; j < columns.length; j++) {
						strInfo[j] = mCursor.getString(mCursor.getColumnIndex(mCursor.getColumnNames()[j * (i + 1)]));
					}
					sizes.add(strInfo);
				}
			}
			mCursor.close();
		} catch (SQLiteException e) {
			mCursor.close();
		}
		return sizes;
	}

	/**
	 * 根据表名获取表的总记录数
	 * 
	 * @param tableName：表名
	 */
	public int getTableCount(String tableName) {
		// The name is trimmed and single-quoted inside the statement. An empty table, a missing
		// table or any exception all give 0.
		if (tableName == null || mSQLiteDatabase == null)
			return 0;
		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		String sql = "select count(*) as c from '" + tableName.trim() + "' ";
		try {
			Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				int total = cursor.getInt(0);
				if (total > 0) {
					cursor.close();
					return total;
				}
			}
			cursor.close();
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * 查询所有信息并做分页处理
	 * 
	 * @param tableName：表名
	 */
	public ArrayList<Object> selectByPage(String tableName, Class model, int pageSize, int pageIndex) {
		// pageIndex is 1-based here: size 20 with index 3 gives "LIMIT 20 offset 40", which covers
		// rows 41 to 60. Unlike the overload below, this one doesn't validate size or index.
		if (mSQLiteDatabase == null || tableName == null || "".equals(tableName)) {
			return null;
		}
		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		ArrayList<Object> sizes = new ArrayList<Object>();
		if (!tableIsExist(tableName)) {
			return sizes;
		}
		Cursor mCursor = mSQLiteDatabase
				.rawQuery("SELECT * FROM " + tableName + " LIMIT " + pageSize + " offset " + (pageIndex - 1) * pageSize, null);
		try {
			while (mCursor.moveToNext()) {
				sizes.add(DBAssist.setAttrValue(getValuesByCursor(mCursor, model), model));
			}
			mCursor.close();
		} catch (SQLiteException e) {
			mCursor.close();
		}
		return sizes;
	}

	/**
	 * 分页查询所有字段的字符串值
	 * 
	 * @param tableName：表名
	 */
	public ArrayList<String> selectByPage(String tableName, int pageSize, int pageIndex) {
		// Uses the "LIMIT offset,count" form. Size 20 with index 3 gives "LIMIT 40,20". Every
		// column of every row is flattened into one list, and non-positive size or index returns
		// null.
		if (mSQLiteDatabase == null || tableName == null || "".equals(tableName) || pageSize <= 0 || pageIndex <= 0) {
			return null;
		}
		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		ArrayList<String> sizes = new ArrayList<String>();
		if (!tableIsExist(tableName)) {
			return sizes;
		}
		Cursor mCursor = mSQLiteDatabase
				.rawQuery("SELECT * FROM " + tableName + " LIMIT " + (pageIndex - 1) * pageSize + "," + pageSize, null);
		try {
			while (mCursor.moveToNext()) {
				for (int j = 0; j < mCursor.getColumnCount(); j++) {
					sizes.add(mCursor.getString(mCursor.getColumnIndex(mCursor.getColumnNames()[j])));
				}
			}
			mCursor.close();
		} catch (SQLiteException e) {
			mCursor.close();
		}
		return sizes;
	}

	/**
	 * 根据分页查询所有信息
	 * 
	 * @param tableName：表名
	 */
	public ArrayList<Object> selectAllByTermAndPage(String tableName, Class model, List<String> termKeys, List<Object> termValues, int pageSize,
			int pageIndex) {
		// pageIndex is 0-based here. Size 20 with index 0 gives "LIMIT 0,20", the 20 rows with the
		// highest _id, so the table needs an _id column. termKeys and termValues are parallel
		// lists. A mapped row that comes back null is dropped.
		if (mSQLiteDatabase == null || tableName == null || "".equals(tableName)) {
			return null;
		}
		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		ArrayList<Object> sizes = new ArrayList<Object>();
		if (!tableIsExist(tableName)) {
			return sizes;
		}
		String where = "";
		String[] args = new String[termKeys.size()];
		Cursor mCursor;
		for (int i = 0; i < termKeys.size(); i++) {
			if (i == 0) {
				where += termKeys.get(i) + " = ?";
			} else {
				where += " and " + termKeys.get(i) + " = ?";
			}
			args[i] = String.valueOf(termValues.get(i));
		}
		// rawQuery sits outside the try, so a malformed WHERE, for example from an empty termKeys,
		// throws SQLiteException to the caller.
		mCursor = mSQLiteDatabase.rawQuery(
				"SELECT * FROM " + tableName + " WHERE " + where + " order by _id DESC LIMIT " + (pageIndex * pageSize) + ","
						+ pageSize,
				args);
		try {
			while (mCursor.moveToNext()) {
				Object object = DBAssist.setAttrValue(getValuesByCursor(mCursor, model), model);
				if (object != null)
					sizes.add(object);
			}
			mCursor.close();
		} catch (SQLiteException e) {
			mCursor.close();
		}
		return sizes;
	}

	/**
	 * 根据条件查询所有数据
	 * 
	 * @param tableName：表名
	 */
	public ArrayList<Object> selectAllByTerms(String tableName, Class model, List<String> termKeys, List<Object> termValues) {
		// Builds the same AND-joined equality filter without ordering or paging; empty termKeys
		// throws from rawQuery.
		if (mSQLiteDatabase == null || tableName == null || "".equals(tableName))
			return null;
		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		ArrayList<Object> values = new ArrayList<Object>();
		if (!tableIsExist(tableName)) {
			return values;
		}
		String where = "";
		String[] args = new String[termKeys.size()];
		Cursor mCursor;
		for (int i = 0; i < termKeys.size(); i++) {
			if (i == 0) {
				where += termKeys.get(i) + " = ?";
			} else {
				where += " and " + termKeys.get(i) + " = ?";
			}
			args[i] = String.valueOf(termValues.get(i));
		}
		mCursor = mSQLiteDatabase.rawQuery("SELECT * FROM " + tableName + " WHERE " + where, args);
		try {
			while (mCursor.moveToNext()) {
				values.add(DBAssist.setAttrValue(getValuesByCursor(mCursor, model), model));
			}
			mCursor.close();
		} catch (SQLiteException e) {
			mCursor.close();
		}
		return values;
	}

	/**
	 * 根据分页条件获取数量
	 * 
	 * @param tableName：表名
	 */
	public int selectSizeByTermAndPage(String tableName, Class model, List<String> termKeys, List<Object> termValues) {
		// Counts the rows matched by the same filter that selectAllByTermAndPage pages through, by
		// running the full query and reading getCount().
		if (mSQLiteDatabase == null || tableName == null || "".equals(tableName)) {
			return 0;
		}
		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		if (!tableIsExist(tableName)) {
			return 0;
		}
		String where = "";
		String[] args = new String[termKeys.size()];
		Cursor mCursor;
		for (int i = 0; i < termKeys.size(); i++) {
			if (i == 0) {
				where += termKeys.get(i) + " = ?";
			} else {
				where += " and " + termKeys.get(i) + " = ?";
			}
			args[i] = String.valueOf(termValues.get(i));
		}
		mCursor = mSQLiteDatabase
				.rawQuery("SELECT * FROM " + tableName + " WHERE " + where + " order by _id DESC", args);
		try {
			int selectSize = mCursor.getCount();
			mCursor.close();
			return selectSize;
		} catch (SQLiteException e) {
			mCursor.close();
		}
		return 0;
	}

	/**
	 * 用DBAssist的attr赋值（model）
	 * 
	 * @param tableName
	 * @param model
	 * @return
	 */
	public Object selectFirstObj(String tableName, Class model) {
		// Returns the first row in query order mapped onto the model, or null when the table is
		// empty. A null model throws NullPointerException at getDeclaredFields.
		if (mSQLiteDatabase == null || tableName == null || "".equals(tableName)) {
			return null;
		}
		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		if (!tableIsExist(tableName)) {
			return null;
		}
		Cursor mCursor = mSQLiteDatabase.rawQuery("SELECT * FROM " + tableName, null);
		Object object = null;
		try {
			model.getDeclaredFields();
			if (mCursor.moveToFirst())
				object = DBAssist.setAttrValue(getValuesByCursor(mCursor, model), model);
			mCursor.close();
			return object;
		} catch (SQLiteException e) {
			mCursor.close();
		}
		return object;
	}

	/**
	 * 用DBAssist的attr赋值（model）
	 * 
	 * @param tableName
	 * @param model
	 * @return
	 */
	public Object selectLastObj(String tableName, Class model) {
		// Same as selectFirstObj, but moveToLast picks the final row in query order.
		if (mSQLiteDatabase == null || tableName == null || "".equals(tableName)) {
			return null;
		}
		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		if (!tableIsExist(tableName)) {
			return null;
		}
		Cursor mCursor = mSQLiteDatabase.rawQuery("SELECT * FROM " + tableName, null);
		Object object = null;
		try {
			model.getDeclaredFields();
			if (mCursor.moveToLast())
				object = DBAssist.setAttrValue(getValuesByCursor(mCursor, model), model);
			mCursor.close();
			return object;
		} catch (SQLiteException e) {
			mCursor.close();
		}
		return object;
	}

	/**
	 * 
	 * @param tableName：表名
	 *            ，表名
	 */
	public void deleteTable(String tableName) {
		// Drops the table if present. The cache entry is set to false, so the next tableIsExist
		// queries sqlite_master again.
		if (mSQLiteDatabase == null || tableName == null || "".equals(tableName)) {
			return;
		}
		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		try {
			sql = " DROP TABLE IF EXISTS " + tableName;
			mSQLiteDatabase.execSQL(sql);
			tableNameMap.put(tableName, false);
		} catch (SQLiteException e) {
		}
	}

	/**
	 * 删除数据库
	 */
	public void deleteDataBase() {
		// Removes <name>.db through the stored context. The handle field is neither closed nor
		// cleared here; only the table cache is reset.
		if (context == null)
			return;
		context.deleteDatabase(databaseName + ".db");
		tableNameMap.clear();
	}

	/**
	 * 
	 * @param tableName：表名
	 *            新增字段，默认为TEXT
	 */
	public void addColumn(String tableName, String column) {
		// Adds a TEXT column. A failure, such as a column name that already exists, is logged
		// rather than thrown.
		if (mSQLiteDatabase == null || tableName == null || "".equals(tableName) || column == null || column == "")
			return;
		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		try {
			sql = "ALTER table " + tableName + " add " + column + " TEXT";
			mSQLiteDatabase.execSQL(sql);
		} catch (SQLiteException e) {
			LogHelper.logPair("SystemOut", e.toString());
		}
	}

	/**
	 * 查询所有信息
	 * 
	 * @param tableName：表名
	 */
	public ArrayList<String> selectAll(String tableName) {
		// Flattens every column of every row into one row-major string list.
		if (mSQLiteDatabase == null || tableName == null || "".equals(tableName)) {
			return null;
		}
		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		ArrayList<String> sizes = new ArrayList<String>();
		if (!tableIsExist(tableName)) {
			return sizes;
		}
		Cursor mCursor = mSQLiteDatabase.rawQuery("SELECT * FROM " + tableName, null);
		try {
			while (mCursor.moveToNext()) {
				for (int j = 0; j < mCursor.getColumnCount(); j++) {
					sizes.add(mCursor.getString(mCursor.getColumnIndex(mCursor.getColumnNames()[j])));
				}
			}
			mCursor.close();
		} catch (SQLiteException e) {
			mCursor.close();
		}
		return sizes;
	}

	/**
	 * 
	 * @param tableName：表名
	 *            判断表是否存在
	 */
	public boolean tableIsExist(String tableName) {
		return tableIsExist(tableName, this.mSQLiteDatabase);
	}

	/**
	 * A cached true answers without querying, so a table dropped by any means other than
	 * deleteTable still reports true. A closed handle triggers openDatabase, which acts on the
	 * field, not on the database passed in. Only positive results are cached, under the untrimmed
	 * name, so each miss repeats the sqlite_master query.
	 */
	public boolean tableIsExist(String tableName, SQLiteDatabase database) {
		if (tableName == null) {
			return false;
		}
		if ((tableNameMap.get(tableName)) != null && (tableNameMap.get(tableName) == true)) {
			return true;
		}
		if (database == null) {
			return false;
		}
		if (false == database.isOpen()) {
			openDatabase();
		}
		Cursor cursor = null;

		String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
		try {
			cursor = database.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					tableNameMap.put(tableName, true);
					cursor.close();
					return true;
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null)
				cursor.close();
		}
		return false;

	}

	/**
	 * 获取历史值
	 */
	public synchronized DBHistoryModel getHistoryValue(DBHistoryModel model) {
		// Looks up HistoryValue records by the model's mark. Each result in turn overwrites the
		// update time and data list, so the last one wins. With no match, the model comes back
		// unchanged.
		if (model == null || model.getOnlyMark() == null || model.getOnlyMark().equals(""))
			return model;
		CommDao commDao = CommDao.getInstance();
		HistoryValue historyValue = new HistoryValue();
		historyValue._onlymark = model.getOnlyMark();
		List<HistoryValue> historyValueList = commDao.queryByKey(historyValue, HistoryValue.class);
		if (historyValueList != null && historyValueList.size() > 0) {
			for (int i = 0; i < historyValueList.size(); i++) {
				historyValue = historyValueList.get(i);
				model.setUpdateTime(historyValue._updatetime);
				if (historyValue._historyvalue != null)
					model.setDataList(DBAssist.unSerialize(historyValue._historyvalue));
			}
		}
		return model;
	}

	/**
	 * 更新历史值信息
	 */
	public synchronized void updateHistoryValue(DBHistoryModel model) {
		if (model == null || model.getOnlyMark() == null || model.getOnlyMark().equals(""))
			return;
		if (model.getDataList() == null)
			return;
		HistoryValue historyValue = new HistoryValue();
		historyValue._onlymark = model.getOnlyMark();

		CommDao commDao = CommDao.getInstance();
		// The data list is stored serialised and stamped with the current time in "yyyy-MM-dd
		// HH:mm:ss", then written through CommDao keyed by the mark.
		historyValue._historyvalue = DBAssist.serialize(model.getDataList());
		historyValue._updatetime = DateFormats.getInstance().format("yyyy-MM-dd HH:mm:ss");
		commDao.createOrUpdateByKey(historyValue, HistoryValue.class);
	}

	/**
	 * Only builds the record in memory; nothing is written.
	 */
	public KeyValue createKeyModel(String sign_key, String sign_value) {
		KeyValue keyValue = new KeyValue();
		keyValue.sign_key = sign_key;
		keyValue.sign_value = sign_value;
		return keyValue;
	}

	/**
	 * 获取键值
	 */
	public synchronized String getKeyValue(String key) {
		// Returns the sign_value of the last record CommDao finds for the key, or null when none
		// is found.
		if (key == null || "".equals(key))
			return null;
		KeyValue keyValue = new KeyValue();
		keyValue.sign_key = key;
		CommDao commDao = CommDao.getInstance();
		List<KeyValue> list = commDao.queryByKey(keyValue, KeyValue.class);
		if (list != null && list.size() > 0) {
			String value = null;
			for (int i = 0; i < list.size(); i++) {
				keyValue = list.get(i);
				value = keyValue.sign_value;
			}
			return value;
		}
		return null;
	}

	/**
	 * 更新键值
	 */
	public synchronized void updateKeyValue(String key, String value) {
		if (key == null || key == "")
			return;
		if (value == null)
			return;
		KeyValue keyValue = new KeyValue();
		keyValue.sign_key = key;
		keyValue.sign_value = value;
		CommDao commDao = CommDao.getInstance();
		// Creates or updates the KeyValue record keyed by sign_key; a null value is rejected
		// above, so an empty string is the smallest value stored.
		commDao.createOrUpdateByKey(keyValue, KeyValue.class);
	}

	/**
	 * 批量更新键值
	 */
	public synchronized void updateKeyValue(List<BaseOrmModel> models) {
		if (models == null)
			return;
		CommDao commDao = CommDao.getInstance();
		// The models are handed to CommDao as KeyValue records; a null list is ignored.
		commDao.createOrUpdateAll(models, KeyValue.class);
	}

	/**
	 * 删除表中的KeyValue
	 */
	public synchronized void deleteKeyValue(String key) {
		if (key == null || key == "")
			return;
		KeyValue keyValue = new KeyValue();
		keyValue.sign_key = key;
		CommDao commDao = CommDao.getInstance();
		commDao.delete(keyValue, KeyValue.class);
	}

	/**
	 * 获得code_sectype
	 */
	public synchronized String getWindCodeType(String key) {
		// Reads sign_value for the key from windcode_sectype, keeping the last match. Any
		// exception during the scan yields whatever was read before it, or null.
		if (mSQLiteDatabase == null || key == null || key == "")
			return null;
		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		if (!tableIsExist("windcode_sectype"))
			return null;
		String value = null;
		Cursor mCursor = mSQLiteDatabase.rawQuery("SELECT sign_value FROM windcode_sectype WHERE sign_key=?",
				new String[] { key });
		try {
			while (mCursor.moveToNext()) {
				value = mCursor.getString(mCursor.getColumnIndex("sign_value"));
			}
			mCursor.close();
		} catch (Exception e) {
			mCursor.close();
		}

		return value;
	}

	/**
	 * The column pair used both to create and to fill windcode_sectype; createTable(String[])
	 * makes sign_key the primary key.
	 */
	private String[] keyAndValue = new String[] { "sign_key", "sign_value" };

	/**
	 * 更新wind代码的市场代码
	 */
	public synchronized void updateWindCodeSecType(String key, String value) {
		// Creates windcode_sectype on first use, then upserts the pair on sign_key with both
		// columns stored as TEXT.
		if (mSQLiteDatabase == null || key == null || key == "" || value == null)
			return;
		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		if (!tableIsExist("windcode_sectype"))
			createTable("windcode_sectype", keyAndValue);
		insertValue("windcode_sectype", keyAndValue, new Object[] { key, value },
				new String[] { "TEXT", "TEXT" });
	}

	/**
	 * 开启事务
	 */
	public void beginTransaction() {
		// If a transaction is active, this waits on the lock, releasing it while it waits, until
		// endTransaction calls notify. An interrupt is printed and the method carries on. The flag
		// is set even when there is no handle.
		synchronized (TRANSACTION_LOCK) {
			try {
				if (isBeginTransaction) {
					// 本次请求需要入队列等待
					TRANSACTION_LOCK.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (mSQLiteDatabase != null) {
				if (false == mSQLiteDatabase.isOpen()) {
					openDatabase();
				}
				mSQLiteDatabase.beginTransaction();
			}
			isBeginTransaction = true;
		}
	}

	/**
	 * 结束事务
	 */
	public void endTransaction() {
		// Always marks the transaction successful before ending it, so everything written since
		// beginTransaction is committed. notify wakes one waiting caller. Without a handle, the
		// flag stays set and no waiter is woken.
		synchronized (TRANSACTION_LOCK) {
			if (mSQLiteDatabase != null) {
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
				TRANSACTION_LOCK.notify();
				isBeginTransaction = false;
			}
		}
	}

	/**
	 * 是否不存在
	 * 
	 * @param termKey:
	 *            表的主键
	 * @param value:
	 *            主键值
	 * @return 无匹配行时返回true
	 */
	public boolean check(String tableName, String termKey, Object value) {
		// Returns true only when the table exists and no row has termKey equal to
		// String.valueOf(value); for example, 5 is compared as "5". It returns false when a row
		// matches, when the table or handle is missing, or when the query fails. Callers treat
		// true as "insert".
		if (mSQLiteDatabase == null || tableName == null || "".equals(tableName))
			return false;
		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		if (tableIsExist(tableName) == false)
			return false;
		ArrayList<String> sizes = new ArrayList<String>();
		Cursor mCursor = mSQLiteDatabase
				.rawQuery("SELECT * FROM " + tableName + " WHERE " + termKey + " = ?", new String[] { String.valueOf(value) });
		try {
			if (mCursor.getCount() == 0) {
				mCursor.close();
				return true;
			}
			mCursor.close();
			return false;
		} catch (SQLiteException e) {
			mCursor.close();
			return false;
		}
	}

	/**
	 * Pairs cols, values and stype by index and skips any index with a missing value or type.
	 * Numeric types are parsed from toString() with 0 passed as the default. BLOB requires a
	 * byte[]; any other value throws ClassCastException, which the NullPointerException handler
	 * doesn't catch. Unknown type names add nothing.
	 */
	private ContentValues buildContentValue(String[] cols, Object[] values, String[] stype) {
		ContentValues contentValues = new ContentValues();
		if (cols == null || values == null || stype == null) {
			return contentValues;
		}
		try {
			for (int i = 0; i < cols.length; i++) {
				if (i >= values.length || values[i] == null || i >= stype.length || stype[i] == null)
					continue;
				if (stype[i] == "TEXT") {
					contentValues.put(cols[i], values[i].toString());
				}
				if (stype[i] == "INTEGER") {
					contentValues.put(cols[i], ParseUtils.parseIntOrDefault(values[i].toString(), 0));
				}
				if (stype[i] == "BIGINT") {
					contentValues.put(cols[i], ParseUtils.parseLongOrDefault(values[i].toString(), 0));
				}
				if (stype[i] == "FLOAT") {
					contentValues.put(cols[i], ParseUtils.parseFloatOrDefault(values[i].toString(), 0));
				}
				if (stype[i] == "INT") {
					contentValues.put(cols[i], ParseUtils.parseShortOrDefault(values[i].toString(), (short) 0));
				}
				if (stype[i] == "DOUBLE") {
					contentValues.put(cols[i], ParseUtils.parseDoubleOrDefault(values[i].toString(), 0));
				}
				if (stype[i] == "BLOB") {
					contentValues.put(cols[i], (byte[]) values[i]);
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return contentValues;
	}

	/**
	 * i advances for every key, including null values, so stypes stays aligned with the map's key
	 * iteration order. An stypes list shorter than the map throws IndexOutOfBoundsException.
	 */
	private ContentValues buildContentValue(Map<String, Object> values, List<String> stypes) {
		ContentValues contentValues = new ContentValues();
		int i = 0;
		for (String key : values.keySet()) {
			if (values.get(key) != null) {
				if (stypes.get(i) == "TEXT") {
					contentValues.put(key, values.get(key).toString());
				}
				if (stypes.get(i) == "INTEGER") {
					contentValues.put(key, ParseUtils.parseIntOrDefault(values.get(key).toString(), 0));
				}
				if (stypes.get(i) == "BIGINT") {
					contentValues.put(key, ParseUtils.parseLongOrDefault(values.get(key).toString(), 0));
				}
				if (stypes.get(i) == "FLOAT") {
					contentValues.put(key, ParseUtils.parseFloatOrDefault(values.get(key).toString(), 0));
				}
				if (stypes.get(i) == "INT") {
					contentValues.put(key, ParseUtils.parseShortOrDefault(values.get(key).toString(), (short) 0));
				}
				if (stypes.get(i) == "DOUBLE") {
					contentValues.put(key, ParseUtils.parseDoubleOrDefault(values.get(key).toString(), 0));
				}
				if (stypes.get(i) == "BLOB") {
					contentValues.put(key, (byte[]) values.get(key));
				}
			}
			++i;
		}
		return contentValues;
	}

	/**
	 * Inserts unconditionally, with no existence check. It returns the new rowid cast to int, or
	 * -1 when the insert fails or the input is rejected. A rowid above Integer.MAX_VALUE wraps on
	 * the cast.
	 */
	public int onlyInsertValue(String tableName, String[] cols, Object[] values, String[] stype, boolean isOnlyInsert) {

		if (mSQLiteDatabase == null || tableName == null || "".equals(tableName))
			return -1;

		if (cols == null || values == null || values.length != cols.length)
			return -1;

		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		try {
			ContentValues contentValues = buildContentValue(cols, values, stype);
			long localID = mSQLiteDatabase.insert(tableName, null, contentValues);
			return (int) localID;
		} catch (SQLiteException e) {

		}

		return -1;
	}

	/**
	 * Needs at least three columns. It inserts when no row matches cols[2] or no row matches
	 * cols[1]; the second check runs only if the first finds a row. It updates by cols[0] only
	 * when both values already exist. For example, {"_id","a","b"} with {7,"x","y"} updates _id
	 * '7' only if some row has b='y' and some row has a='x'.
	 */
	public void insertValue(String tableName, String[] cols, Object[] values, String[] stype, boolean isOnlyInsert) {
		if (mSQLiteDatabase == null || tableName == null || "".equals(tableName)) {
			return;
		}
		if (cols == null || values == null || values.length != cols.length) {
			return;
		}
		if (false == mSQLiteDatabase.isOpen()) {
			openDatabase();
		}
		try {
			ContentValues contentValues = buildContentValue(cols, values, stype);
			if (check(tableName, cols[2], values[2]) || check(tableName, cols[1], values[1])) {
				mSQLiteDatabase.insert(tableName, null, contentValues);
			} else {
				mSQLiteDatabase.update(tableName, contentValues, cols[0] + "=?", new String[] { String.valueOf(values[0]) });
			}

		} catch (SQLiteException e) {
		}
	}

}
