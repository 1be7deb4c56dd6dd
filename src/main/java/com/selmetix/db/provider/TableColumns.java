/*
 * Defines the local SQLite schema. For each table, a nested interface gives the table name, its
 * content URI under the shared authority, its column names and a CREATE TABLE statement. Each
 * interface extends BaseColumns, and each statement opens with an autoincrementing _id primary
 * key. WindProvider maps these same table names to its URI match codes, so a table added here also
 * needs an entry there before it can be reached.
 */
package com.selmetix.db.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class TableColumns {
	public static final String SCHEME = "content://";

	// 表格标识
	public static Uri getContentUri(String path) {
		return Uri.parse(SCHEME + Constants.AUTHORITY + "/" + path);
	}

	// 高速版K 线本地数据表
	public interface SpeedKlineLocalData_v2 extends BaseColumns {
		// 1.内部类表示内容的Uri
		public static final String TABLE_NAME = "speedKlineLocalData_v2";
		/**
		 * Built once, from the table name alone, so it addresses the whole table. TABLE_CREATE
		 * below is a StringBuilder and must be turned into text before it runs. Because of IF NOT
		 * EXISTS, running it again leaves an existing table's columns unchanged.
		 */
		public static final Uri CONTENT_URI = getContentUri(TABLE_NAME);

		// 2.具体的字段(列)
		public static final String A_WINDCODE = "a_windCode";
		/**
		 * These names go verbatim into TABLE_CREATE, so renaming one here changes the schema only
		 * for databases created afterwards.
		 */
		public static final String B_DATA = "b_data";
		/**
		 * Declared BIGINT, which SQLite treats as integer affinity, so values in this column
		 * compare and sort as numbers rather than text.
		 */
		public static final String C_UPDATETIME = "c_updateTime";

		// 3.创建该表的sql语句
		public static final StringBuilder TABLE_CREATE = new StringBuilder()
				.append("CREATE TABLE IF NOT EXISTS  ").append(TABLE_NAME)
				.append(" (")
				.append("_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
				.append(A_WINDCODE + " TEXT,").append(B_DATA + "  BLOB, ")
				.append(C_UPDATETIME + " BIGINT").append(");");
	}

	// 本地股票数据表
	public interface Localstock extends BaseColumns {

		// 1.内部类表示内容的Uri
		public static final String TABLE_NAME = "localstock";
		/**
		 * As in every table here, both the URI and the CREATE statement come from TABLE_NAME, so
		 * changing the name moves both.
		 */
		public static final Uri CONTENT_URI = getContentUri(TABLE_NAME);

		// 2.具体的字段(列)
		public static final String A = "a";
		public static final String B = "b";
		/**
		 * In this table only column c is declared INTEGER; a, b, d and e are TEXT.
		 */
		public static final String C = "c";
		public static final String D = "d";
		public static final String E = "e";

		// 3.创建该表的sql语句
		public static final StringBuilder TABLE_CREATE = new StringBuilder()
				.append("CREATE TABLE IF NOT EXISTS  ").append(TABLE_NAME)
				.append(" (")
				.append("_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
				.append(A + " TEXT,").append(B + " TEXT, ").append(C + " INTEGER,")
				.append(D + " TEXT, ").append(E + " TEXT ").append(");");
	}

	// 新的登录用户信息
	public interface NewLoginUserInfo extends BaseColumns {
		// 1.内部类表示内容的Uri
		public static final String TABLE_NAME = "_newLoginUserInfo";
		/**
		 * The table name begins with an underscore, and the URI and matcher use it as it stands,
		 * so the URI path also starts with one.
		 */
		public static final Uri CONTENT_URI = getContentUri(TABLE_NAME);

		// 2.具体的字段(列)
		public static final String A_LOGINUSERNAME = "a_loginUserName";
		public static final String B_LOGINUSERPASS = "b_loginUserPass";
		/**
		 * Declared TEXT, so SQLite stores a numeric value put here as text, and a selection must
		 * compare against that text form.
		 */
		public static final String C_ISIWINDACCOUNT = "c_isIwindAccount";

		// 3.创建该表的sql语句
		public static final StringBuilder TABLE_CREATE = new StringBuilder()
				.append("CREATE TABLE IF NOT EXISTS  ").append(TABLE_NAME)
				.append(" (")
				.append("_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
				.append(A_LOGINUSERNAME + " TEXT,")
				.append(B_LOGINUSERPASS + " TEXT,")
				.append(C_ISIWINDACCOUNT + " TEXT").append(");");
	}

	// 主题信息表
	public interface Topic extends BaseColumns {
		// 1.内部类表示内容的Uri
		public static final String TABLE_NAME = "_topic";
		/**
		 * B_MUSERCUSTOMLIST is this table's one BLOB column and comes back as bytes. C_MTYPE and
		 * D_MVERSION are INTEGER, and A_MIMUSERID is TEXT.
		 */
		public static final Uri CONTENT_URI = getContentUri(TABLE_NAME);

		// 2.具体的字段(列)
		// mImUserId
		public static final String A_MIMUSERID = "a_mImUserId";
		// mUserCustomList
		public static final String B_MUSERCUSTOMLIST = "b_mUserCustomList";
		// mType
		public static final String C_MTYPE = "c_mType";
		// mVersion
		public static final String D_MVERSION = "d_mVersion";

		// 3.创建该表的sql语句
		public static final StringBuilder TABLE_CREATE = new StringBuilder()
				.append("CREATE TABLE IF NOT EXISTS  ").append(TABLE_NAME)
				.append(" (")
				.append("_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
				.append(A_MIMUSERID + " TEXT,")
				.append(B_MUSERCUSTOMLIST + " BLOB,")
				.append(C_MTYPE + " INTEGER,").append(D_MVERSION + " INTEGER")
				.append(");");
	}

	// 服务节点信息
	public interface ServerNode extends BaseColumns {
		// 1.内部类表示内容的Uri
		public static final String TABLE_NAME = "ServerNode";
		/**
		 * Two TEXT columns besides _id. Like every table here, it has no uniqueness rule beyond
		 * _id, so inserting the same values twice stores two rows.
		 */
		public static final Uri CONTENT_URI = getContentUri(TABLE_NAME);

		// 2.具体的字段(列)
		public static final String A = "a";// 具体的字段(列)的内部类定义
		public static final String B = "b";// 具体的字段(列)的内部类定义

		// 3.创建该表的sql语句
		public static final StringBuilder TABLE_CREATE = new StringBuilder()
				.append("CREATE TABLE IF NOT EXISTS  ").append(TABLE_NAME)
				.append(" (")
				.append("_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
				.append(A + " TEXT,").append(B + " TEXT ").append(");");
	}

	// 根据sign_key 来区分的键值表
	public interface Key_value extends BaseColumns {
		// 1.内部类表示内容的Uri
		public static final String TABLE_NAME = "key_value";
		/**
		 * No UNIQUE constraint is placed on sign_key, so repeated inserts with one key keep every
		 * copy. Replacing a value needs an update or delete selected on sign_key.
		 */
		public static final Uri CONTENT_URI = getContentUri(TABLE_NAME);

		// 2.具体的字段(列)
		public static final String sign_key = "sign_key";// 具体的字段(列)的内部类定义
		public static final String sign_value = "sign_value";// 具体的字段(列)的内部类定义

		// 3.创建该表的sql语句
		public static final StringBuilder TABLE_CREATE = new StringBuilder()
				.append("CREATE TABLE IF NOT EXISTS  ").append(TABLE_NAME)
				.append(" (")
				.append("_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
				.append(sign_key + " TEXT,").append(sign_value + " TEXT ")
				.append(");");
	}

	// 历史数据表
	public interface History_value extends BaseColumns {
		// 1.内部类表示内容的Uri
		public static final String TABLE_NAME = "history_value";
		public static final Uri CONTENT_URI = getContentUri(TABLE_NAME);

		// 2.具体的字段(列)
		public static final String _onlymark = "_onlymark";// 具体的字段(列)的内部类定义
		/**
		 * Declared TEXT, unlike the BIGINT time column of speedKlineLocalData_v2, so ordering by
		 * it compares strings; for example 9 sorts after 10.
		 */
		public static final String _updatetime = "_updatetime";// 具体的字段(列)的内部类定义
		/**
		 * Stored as a BLOB and passed through the provider as bytes without interpretation.
		 */
		public static final String _historyvalue = "_historyvalue";// 具体的字段(列)的内部类定义

		// 3.创建该表的sql语句
		public static final StringBuilder TABLE_CREATE = new StringBuilder()
				.append("CREATE TABLE IF NOT EXISTS  ").append(TABLE_NAME)
				.append(" (")
				.append("_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
				.append(_onlymark + " TEXT,").append(_updatetime + " TEXT,")
				.append(_historyvalue + " BLOB ").append(");");
	}

}
