/*
 * Maps plain Java objects onto database tables by reflection, handing the SQL work to DBBase and
 * field, type and value handling to DBAssist. A table is named after the object's simple class
 * name or a name the caller gives, and its columns follow the field order from
 * DBAssist.sortProperty, with index 0 as the key or as the "_id" slot. The shared fields
 * tableName, columns, fields and object are scratch state: most public methods reset them with
 * init(), refill fields from the argument, build this.columns through one of the get*Columns
 * helpers, then pass arrays to DBBase. Lists of more than 10 items are written between DBBase
 * beginTransaction and endTransaction, and most write methods are synchronized on the single
 * instance.
 */
package com.selmetix.db;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * db管理者 使用此类管理数据库 一个表只允许有一个主键（默认第一个为主键）
 * <p>单项对象 + 线程锁 保证操作数据库是单线程单例</p>
 */
public class DBManager {

	/**
	 * Kept from the first getInstance call and handed to every DBBase.getInstance call.
	 */
	private Context mContext = null;

	/**
	 * Set as a side effect of getTableName(); updateValue(Object) and updateValue(ArrayList) read
	 * it afterwards.
	 */
	private String tableName = null;
	/**
	 * Column names filled by getColumns, getIncreColumns or getNoIdColumns; each must run after
	 * fields is set and before the insert that reads it, so that positions line up with the values
	 * array.
	 */
	private String[] columns = null;
	/**
	 * Reflected fields in the order DBAssist.sortProperty returns; index 0 is the key field.
	 */
	private Field[] fields = null;
	private Object object = null;// 当前处理的对象

	/**
	 * Lazily created single instance returned by getInstance.
	 */
	private static DBManager dbManager = null;

	private DBManager(Context context) {
		mContext = context;

	}

	/**
	 * Builds the table named after the current object, with its first field as the primary key, so
	 * both object and fields must already be set.
	 */
	private void createTable() {
		if (getTableName() != null&&!getTableName().equals("") && getColumns() != null&&!getColumns().equals("") ) {

			DBBase.getInstance(mContext).createTable(getTableName(),
					getColumns());

		}
	}

	/**
	 * Needs fields to be set. With fields id and name it returns "(id T0 PRIMARY KEY, name T1)",
	 * where each T comes from DBAssist.checkType, and it sets this.columns to {"id","name"}.
	 */
	private String getColumns() {
		// The local String named columns below shadows this field, so the field is reached through
		// this.columns.
		columns = new String[fields.length];
		// fields[0]作为主键
		String columns = "(";
		for (int i = 0; i < fields.length; i++) {
			// columns
			columns += i == 0 ? fields[i].getName() + " "
					+ DBAssist.checkType(fields[i].getType())
					+ " PRIMARY KEY" : ", " + fields[i].getName() + " "
					+ DBAssist.checkType(fields[i].getType());
			this.columns[i] = fields[i].getName();
		}
		columns += ")";
		return columns;
	}

	/**
	 * 获取列名称(自增长列) 第一项作为主键_id
	 * 
	 * @return
	 */
	private String getIncreColumns() {
		// With fields id and name it returns "(_id integer PRIMARY KEY autoincrement, name T1)"
		// and this.columns {"_id","name"}; the first field's name is replaced by "_id".
		columns = new String[fields.length];
		this.columns[0] = "_id";
		// _id作为自增主键
		String columns = "(";
		columns += "_id integer PRIMARY KEY autoincrement";
		for (int i = 1; i < fields.length; i++) {
			// columns

			columns += ", " + fields[i].getName() + " "
					+ DBAssist.checkType(fields[i].getType());
			this.columns[i] = fields[i].getName();
		}
		columns += ")";
		return columns;
	}

	/**
	 * Later calls return the first instance, so any Context passed after the first call is not
	 * used.
	 */
	public static DBManager getInstance(Context context) {
		if (dbManager == null)
			dbManager = new DBManager(context);
		return dbManager;

	}

	/**
	 * 获取列名称(自增长列) 第一项作为主键_id （除此之外 不用考虑其它主键 map集合或list集合结构一致）
	 * 
	 * @return
	 */
	private String getNoIdColumns() {
		// Drops the first field from this.columns and keeps the autoincrement "_id" only in the
		// SQL text: for fields id, name, age it sets columns {"name","age"} to match value arrays
		// that skip index 0.
		columns = new String[fields.length - 1];

		String columns = "(";
		columns += "_id integer PRIMARY KEY autoincrement";
		for (int i = 1; i < fields.length; i++) {
			// columns

			columns += ", " + fields[i].getName() + " "
					+ DBAssist.checkType(fields[i].getType());
			this.columns[i - 1] = fields[i].getName();
		}
		columns += ")";
		return columns;
	}

	/**
	 * Reads the class of object, so object must be non-null; it also stores the name in the
	 * tableName field.
	 */
	private String getTableName() {
		tableName = object.getClass().getSimpleName();
		return tableName;
	}

	/**
	 * Clears the shared state so nothing from an earlier call carries into the next one.
	 */
	private void init() {
		tableName = null;
		columns = null;
		fields = null;
		object = null;
	}

	/**
	 * 开启事务处理 事务处理在 更新、插入时是常用的 根据不同情况适当的使用 来提升整体的效率 不要滥用
	 */
	public void beginTransaction() {
		DBBase.getInstance(mContext).beginTransaction();
	}

	/**
	 * Builds a throwaway instance only to learn the class's simple name, which needs a no-argument
	 * constructor the code can reach.
	 */
	public void clearTable(Class mClass) {
		init();
		try {
			object = null;
			object = mClass.newInstance();
			getTableName();

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}


		// Uses the tableName field that getTableName() set above.
		if (DBBase.getInstance(mContext).tableIsExist(tableName)) {
			DBBase.getInstance(mContext).clearTable(tableName);
		}
	}

	/**
	 * 删除值 默认第一个有值的字段为删除项
	 * 
	 * @param object
	 * @return
	 */
	public synchronized boolean deleteValue(Object object) {
		// Because init() has just cleared object, the identity check below passes for any non-null
		// argument, so fields are read again on each call.
		init();
		if(object==null){
			return false;
		}
		if (this.object != object) {
			this.object = object;
			fields = DBAssist
					.sortProperty(this.object.getClass().getDeclaredFields());
		}
		if (!DBBase.getInstance(mContext).tableIsExist(getTableName()))
			return false;

		// 以第一个有值的字段作为删除条件

		Object treatValue = null;
		String deleteItem = null;

		// The delete key is the first field, in sorted order, whose value is non-null: with id
		// null and name "a", the row where name equals "a" is deleted.
		if (fields != null && fields.length > 0) {
			for (int i = 0; i < fields.length; i++) {
				if (DBAssist.getAttrValue(fields[i], this.object) == null)
					continue;
				if (fields[i] != null) {
					treatValue = DBAssist.getAttrValue(fields[i], this.object);
					deleteItem = fields[i].getName();
				}
				break;
			}

			// All fields are null, so there is no condition to delete by.
			if (treatValue == null || deleteItem == null) {
				return false;
			}

			DBBase.getInstance(mContext).deleteValue(getTableName(), deleteItem,
					treatValue);
			return true;
		} else {

			return false;
		}

	}

	/**
	 * 结束事务处理 使用事务后一定要 调用endTransaction
	 */
	public void endTransaction() {
		DBBase.getInstance(mContext).endTransaction();
	}

	/**
	 * 单条值插入（_id自增长）
	 * 
	 * 线程安全级别【高】
	 * 
	 * @param tableName
	 *            注意：tableName与obj类型结构 必须一致
	 * @param obj
	 *            要插入的对象
	 * @return onlyInsertValue的返回值 对象为空或没有字段时返回-1
	 */
	public synchronized int insertValues(String tableName, Object obj) {
		// Returns whatever DBBase.onlyInsertValue returns, or -1 for a null object or when it has
		// no fields.
		init();
		if (obj == null) {
			return -1;
		}
		if (object != obj) {
			this.object = obj;
			fields = DBAssist.sortProperty(obj.getClass());
		}

		// A missing table is created with an autoincrement "_id" in place of the first field.
		if (!DBBase.getInstance(mContext).tableIsExist(tableName)) {
			createTable(tableName, true);
		}

		if (fields != null && fields.length > 0) {
			// The first field is the key and is left out, so values[i-1] holds field i; with three
			// fields, values is {v1,v2}.
			Object[] values = new Object[fields.length - 1];
			String[] valueTypes = new String[fields.length];

			for (int i = 0; i < fields.length; i++) {
				if (fields[i] != null && i != 0) {
					// i为0时是主键
					values[i - 1] = DBAssist.getAttrValue(fields[i], this.object);
					valueTypes[i - 1] = DBAssist.checkType(fields[i].getType());

				}
			}

			// Rebuilds this.columns without the key so it lines up with values.
			getNoIdColumns();
			return DBBase.getInstance(mContext).onlyInsertValue(tableName,
					columns, values, valueTypes, true);
		} else {
			return -1;
		}
	}

	/**
	 * 需要所有表字段 必须与传入obj实体 变量修饰符与类型一致 顺序没有要求
	 * 
	 * 查询表的所有数据
	 * 
	 * @return
	 */
	public ArrayList<Object> selectAll(Class mClass) {
		// The table name comes from a new instance of mClass; if that instance cannot be made, the
		// name stays null and the method returns null.
		init();

		String tableName = null;
		try {
			tableName = getTableName(mClass.newInstance());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}

		if (tableName != null
				&& DBBase.getInstance(mContext).tableIsExist(tableName)) {

			return DBBase.getInstance(mContext).selectAll(tableName, mClass);
		} else {
			return null;
		}
	}

	/**
	 * 需要所有表字段 必须与传入obj实体 变量修饰符与类型一致 顺序没有要求
	 * 
	 * 查询表的所有数据
	 * 
	 * @return
	 */
	public ArrayList<Object> selectAllByTableName(String tableName, Class mClass) {
		// Same as selectAll, but the caller names the table instead of deriving it from the class.
		init();

		if (DBBase.getInstance(mContext).tableIsExist(tableName)) {
			return DBBase.getInstance(mContext).selectAll(tableName, mClass);
		} else {
			return null;
		}
	}

	/**
	 * 需要所有表字段 必须与传入obj实体 变量修饰符与类型一致 顺序没有要求
	 * 
	 * 查询相关数据
	 * 
	 * @return
	 */
	public ArrayList<Object> selectAllByTerm(String tableName, Class mClass,
			String keyItem, String value) {
		// Returns null for an empty table name or key column, or when the table does not exist.
		if (tableName != null&&!tableName.equals("") && keyItem != null&&!keyItem.equals("")
				&& DBBase.getInstance(mContext).tableIsExist(tableName)) {
			return DBBase.getInstance(mContext).selectAllByTerm(tableName,
					mClass, keyItem, value);
		} else {
			return null;
		}
	}

	/**
	 * 需要所有表字段 必须与传入obj实体 变量修饰符与类型一致 顺序没有要求
	 * 
	 * 查询相关数据
	 * 
	 * @return
	 */
	public ArrayList<Object> selectAllByTerms(String tableName, Class mClass,
			List<String> keyItem, List<Object> value) {
		// Both lists are handed to DBBase unchanged once they are non-empty.
		if (tableName != null&&!tableName.equals("") && keyItem != null
				&& keyItem.size() > 0 && value != null && value.size() > 0) {
			return DBBase.getInstance(mContext).selectAllByTerms(tableName,
					mClass, keyItem, value);
		} else {
			return null;
		}
	}

	/**
	 * 返回列表数据（数组）
	 * 
	 * @param tableName
	 * @param keyItem
	 * @param value
	 * @return
	 */
	public Object[] selectArrayByTerm(String tableName, Class mClass,
			String keyItem, String value) {
		// Same guards as selectAllByTerm, but the rows come back as an array.
		if (tableName != null&&!tableName.equals("") && keyItem != null&&!keyItem.equals("")
				&& DBBase.getInstance(mContext).tableIsExist(tableName)) {
			return DBBase.getInstance(mContext).selectArrayByTerm(tableName,
					mClass, keyItem, value);
		} else {
			return null;
		}
	}

	/**
	 * 需要所有表字段 必须与传入obj实体 变量修饰符与类型一致 顺序没有要求
	 * 
	 * 分页查询并返回查询列表
	 * 
	 * @param pageIndex
	 *            当前页码
	 * @param maxPageSize
	 *            每页最大条数
	 * @return
	 */
	public ArrayList<Object> selectByPage(Class mClass, int pageIndex,

	int maxPageSize) {
		init();

		// Pages start at 1; a zero or negative page number or page size returns null before any
		// database access.
		if (pageIndex < 1) {
			return null;
		} else if (maxPageSize < 1) {
			return null;
		}

		String tableName = null;
		try {
			tableName = getTableName(mClass.newInstance());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}

		if (tableName != null
				&& DBBase.getInstance(mContext).tableIsExist(tableName)) {
			return DBBase.getInstance(mContext).selectByPage(tableName, mClass,
					pageIndex, maxPageSize);

		} else {
			return null;
		}
	}

	/**
	 * 返回查询到的第一项对象
	 * @param mClass
	 * @return
	 */
	public Object selectFirstObj(Class mClass) {
		init();
		String tableName = null;
		try {
			tableName = getTableName(mClass.newInstance());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		// Returns null when no instance can be made or the table does not exist.
		if (tableName != null&&DBBase.getInstance(mContext).tableIsExist(tableName))
			return DBBase.getInstance(mContext).selectFirstObj(tableName, mClass);
		else
			return null;

	}

	/**
	 * 返回查询到的最后一项对象
	 * @param mClass
	 * @return
	 */
	public Object selectLastObj(Class mClass) {
		init();
		String tableName = null;
		try {
			tableName = getTableName(mClass.newInstance());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		if (tableName != null&&DBBase.getInstance(mContext).tableIsExist(tableName))
			return DBBase.getInstance(mContext).selectLastObj(tableName,mClass);
		else
			return null;

	}

	/**
	 * 
	 * 更新库表数据 当找不到表名称时 会自动创建
	 * 
	 * 线程安全级别【高】
	 * 
	 * @param obj
	 *            修改项 一般使用ID字段修改
	 */
	public synchronized boolean updateValue(Object obj) {
		// Writes every field, the key included, into a table named after the object's class,
		// creating it with the first field as primary key if it is missing.
		init();
		if (obj == null) {
			return false;
		}

		if (object != obj) {
			this.object = obj;
			fields = DBAssist.sortProperty(this.object.getClass());
		}

		if (!DBBase.getInstance(mContext).tableIsExist(getTableName()))
			createTable();

		if (fields != null && fields.length > 0) {
			Object[] values = new Object[fields.length];
			String[] valueTypes = new String[fields.length];

			for (int i = 0; i < fields.length; i++) {
				if (fields[i] != null) {
					values[i] = DBAssist.getAttrValue(fields[i], this.object);
					valueTypes[i] = DBAssist.checkType(fields[i].getType());

				}
			}

			// Both calls refill the shared columns and tableName fields that the insert below
			// reads.
			getColumns();
			getTableName();
			DBBase.getInstance(mContext).insertValue(this.tableName, columns,
					values, valueTypes);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 写入单条数据（_id自增长） 表不存在时自动创建
	 * 
	 * 线程安全级别【高】
	 * 
	 * @param tableName
	 * @param obj
	 */

	public synchronized boolean updateValues(String tableName, Object obj) {
		// Stores the first field's value in the "_id" column: getIncreColumns puts "_id" at index
		// 0, and values[0] comes from the first field.
		init();
		if (obj == null) {
			return false;
		}

		if (object != obj) {
			this.object = obj;
			fields = DBAssist.sortProperty(this.object.getClass());
		}

		// Only the caller's table name is checked; the class name plays no part here.
		if (!DBBase.getInstance(mContext).tableIsExist(tableName))
			createTable(tableName, true);

		if (fields != null && fields.length > 0) {
			Object[] values = new Object[fields.length];
			String[] valueTypes = new String[fields.length];

			for (int i = 0; i < fields.length; i++) {
				if (fields[i] != null) {
					values[i] = DBAssist.getAttrValue(fields[i], this.object);
					valueTypes[i] = DBAssist.checkType(fields[i].getType());

				}
			}

			getIncreColumns();
			DBBase.getInstance(mContext).insertValues(tableName, columns,
					values, valueTypes);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 根据对象的类名获取表名
	 * 
	 * @param _t
	 */
	private String getTableName(Object _t) {
		// Returns null for a null argument and otherwise the simple class name; unlike
		// getTableName(), it leaves the shared fields alone.
		String tableName = null;

		if (_t != null) {
			tableName = _t.getClass().getSimpleName();
		} else {
			tableName = null;
		}

		return tableName;
	}

	/**
	 * Creates the table with the first field as primary key, using the columns built by
	 * getColumns.
	 */
	private void createTable(String tableName) {
		if (tableName != null&&!tableName.equals("") && getColumns() != null&&!getColumns().equals("")) {
			DBBase.getInstance(mContext)
					.createTable(tableName, getColumns());
		}
	}

	/**
	 * The guard tests getColumns(), but the table is created from getIncreColumns(), so
	 * this.columns ends up in the "_id" layout.
	 */
	private void createTable(String tableName, boolean needId) {
		if (tableName != null&&!tableName.equals("") && getColumns() != null&&!getColumns().equals("")) {
			DBBase.getInstance(mContext).createTable(tableName,
					getIncreColumns());
		}
	}

	/**
	 * Only clears a table that already exists; missing tables are skipped without error.
	 */
	public void clearTable(String tableName) {
		if (DBBase.getInstance(mContext).tableIsExist(tableName)) {
			DBBase.getInstance(mContext).clearTable(tableName);

		}
	}

	/**
	 * Same first-non-null-field rule as deleteValue(Object), but against the caller's table name.
	 */
	public synchronized boolean deleteValue(Object obj, String tableName) {
		init();
		if (obj == null) {
			return false;
		}

		if (object != obj) {
			this.object = obj;
			fields = DBAssist
					.sortProperty(this.object.getClass().getDeclaredFields());
		}

		if (!DBBase.getInstance(mContext).tableIsExist(tableName))
			return false;

		// 以第一个有值的字段作为删除条件

		Object treatValue = null;
		String deleteItem = null;

		if (fields != null && fields.length > 0) {
			for (int i = 0; i < fields.length; i++) {
				if (DBAssist.getAttrValue(fields[i], this.object) == null)
					continue;
				if (fields[i] != null) {
					treatValue = DBAssist.getAttrValue(fields[i], this.object);
					deleteItem = fields[i].getName();
				}
				break;
			}

			if (treatValue == null || deleteItem == null) {
				return false;
			}

			DBBase.getInstance(mContext).deleteValue(tableName, deleteItem,
					treatValue);
			return true;
		} else {

			return false;
		}

	}

	public synchronized boolean updateValues(String tableName,
			ArrayList<Object> objs) {
		// The fields come from the first element's class and are used for every element, so all
		// elements should share that class.
		init();
		if (objs == null || objs.size() <= 0) {
			return false;
		}

		if (object != objs.get(0)) {
			this.object = objs.get(0);
			fields = DBAssist.sortProperty(this.object.getClass());
		}

		if (!DBBase.getInstance(mContext).tableIsExist(tableName))
			createTable(tableName, true);
		// Batches of more than 10 rows run inside one DBBase transaction; smaller ones go through
		// without one.
		if(objs.size()>10)
			DBBase.getInstance(mContext).beginTransaction();
		for (int measnum = 0; measnum < objs.size(); measnum++) {

			if (fields != null && fields.length > 0) {
				Object[] values = new Object[fields.length];
				String[] valueTypes = new String[fields.length];

				for (int i = 0; i < fields.length; i++) {
					if (fields[i] != null) {
						values[i] = DBAssist
								.getAttrValue(fields[i], objs.get(measnum));
						valueTypes[i] = DBAssist.checkType(fields[i].getType());

					}
				}

				// Each row goes into the autoincrement layout, with the first field's value at the
				// "_id" position.
				getIncreColumns();
				DBBase.getInstance(mContext).insertValues(tableName, columns,
						values, valueTypes);
			}
		}

		if(objs.size()>10)
		DBBase.getInstance(mContext).endTransaction();
		return true;

	}

	public synchronized boolean updateValue(String tableName, Object obj) {
		// Fields come from getDeclaredFields through the other sortProperty overload, and a
		// missing table is created with the first field as primary key.
		init();
		if (obj == null) {
			return false;
		}

		if (object != obj) {
			this.object = obj;
			fields = DBAssist
					.sortProperty(this.object.getClass().getDeclaredFields());
		}

		if (!DBBase.getInstance(mContext).tableIsExist(tableName))
			createTable(tableName);

		if (fields != null && fields.length > 0) {
			Object[] values = new Object[fields.length];
			String[] valueTypes = new String[fields.length];

			for (int i = 0; i < fields.length; i++) {
				if (fields[i] != null) {
					values[i] = DBAssist.getAttrValue(fields[i], this.object);
					valueTypes[i] = DBAssist.checkType(fields[i].getType());

				}
			}

			getColumns();
			DBBase.getInstance(mContext).insertValue(tableName, columns, values,
					valueTypes);
			return true;
		} else {
			return false;
		}
	}

	public synchronized boolean updateValue(ArrayList<Object> obj) {
		// Writes each element into the table named after the first element's class, with all
		// fields including the key.
		init();
		if (obj == null || obj.size() <= 0) {
			return false;
		}

		if (object != obj.get(0)) {
			this.object = obj.get(0);
			fields = DBAssist.sortProperty(this.object.getClass());
		}

		if (!DBBase.getInstance(mContext).tableIsExist(getTableName()))
			createTable();

		// Built once before the loop, since every element uses the same class layout.
		getColumns();
		getTableName();
		if(obj.size()>10)
			DBBase.getInstance(mContext).beginTransaction();

		for (int measnum = 0; measnum < obj.size(); measnum++) {
			if (fields != null && fields.length > 0) {
				Object[] values = new Object[fields.length];
				String[] valueTypes = new String[fields.length];

				for (int i = 0; i < fields.length; i++) {
					if (fields[i] != null) {
						values[i] = DBAssist.getAttrValue(fields[i],
								obj.get(measnum));
						valueTypes[i] = DBAssist.checkType(fields[i].getType());

					}
				}

				// A NullPointerException from the insert stops the loop and returns false for the
				// whole batch.
				try {
					DBBase.getInstance(mContext).insertValue(this.tableName,
							columns, values, valueTypes);
				} catch (NullPointerException e) {
					return false;
				}
			}
		}

		if(obj.size()>10)
		DBBase.getInstance(mContext).endTransaction();

		return true;
	}

	/**
	 * 传入对象列表 按terms给定的条件写入 表不存在时自动创建（第一个字段作为_id主键）
	 * @param tableName
	 * @param objs
	 *            要写入的对象列表
	 * @param terms
	 *            写入条件
	 */

	public synchronized boolean updateValues(String tableName,
			List<Object> objs, List<String> terms) {
		// The terms list goes to DBBase.insertValues unchanged with each row.
		init();
		if (objs == null || objs.size() <= 0)
			return false;

		if (object != objs.get(0)) {
			this.object = objs.get(0);
			fields = DBAssist.sortProperty(this.object.getClass());
		}

		// 第一个字段作为_id主键
		if (!DBBase.getInstance(mContext).tableIsExist(tableName))
			createTable(tableName, true);

		// columns[i] supplies the map keys below, so this must run before the loop.
		getIncreColumns();

		// A LinkedHashMap keeps the column order in step with the valueTypes list; both are
		// cleared and reused for each object.
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		List<String> valueTypes = new ArrayList<String>();

		if(objs.size()>10)
			DBBase.getInstance(mContext).beginTransaction();
		for (int measnum = 0; measnum < objs.size(); measnum++) {
			if (fields != null && fields.length > 0) {
				values.clear();
				valueTypes.clear();
				for (int i = 0; i < fields.length; i++) {
					if (fields[i] != null) {
						// The first field is stored under "_id" with type "INTEGER", whatever its
						// own type.
						if (i == 0) {
							values.put("_id",
									DBAssist.getAttrValue(fields[i],
											objs.get(measnum)));
							valueTypes.add("INTEGER");
						} else {
							values.put(columns[i],
									DBAssist.getAttrValue(fields[i],
											objs.get(measnum)));
							valueTypes.add(DBAssist.checkType(fields[i]
									.getType()));
						}

					}
				}

				DBBase.getInstance(mContext).insertValues(tableName, values,
						terms, valueTypes);
			}
		}

		if(objs.size()>10)
			DBBase.getInstance(mContext).endTransaction();
		return true;
	}

	/**
	 * 批量写入对象列表 表不存在时自动创建（第一个字段为主键）
	 * @param tableName
	 * @param objs
	 * @return
	 */
	public synchronized boolean updateValue(String tableName, ArrayList<Object> objs) {
		// Uses the declared-field overload of sortProperty and a table keyed on the first field,
		// with no autoincrement "_id".
		init();
		if (objs == null || objs.size() <= 0) {
			return false;
		}
		if (object != objs.get(0)) {
			this.object = objs.get(0);
			fields = DBAssist.sortProperty(this.object.getClass()
					.getDeclaredFields());
		}

		if (!DBBase.getInstance(mContext).tableIsExist(tableName))
			createTable(tableName);

		// Built once before the loop, because every row uses the first element's field layout.
		getColumns();
		if(objs.size()>10)
			DBBase.getInstance(mContext).beginTransaction();
		for (int measnum = 0; measnum < objs.size(); measnum++) {
			if (fields != null && fields.length > 0) {
				Object[] values = new Object[fields.length];
				String[] valueTypes = new String[fields.length];

				for (int i = 0; i < fields.length; i++) {
					if (fields[i] != null) {
						values[i] = DBAssist.getAttrValue(fields[i],
								objs.get(measnum));
						valueTypes[i] = DBAssist.checkType(fields[i].getType());

					}
				}

				DBBase.getInstance(mContext).insertValue(tableName, columns,
						values, valueTypes);
			}
		}

		if(objs.size()>10)
			DBBase.getInstance(mContext).endTransaction();
		return true;
	}

	/**
	 * 传入list集合
	 * <p>
	 * 此方法表名对应传入的obj结构
	 * </p>
	 * 
	 * @param tableName
	 * @param objs
	 * @return
	 */
	public synchronized boolean updateValue(String tableName, List<Object> objs) {
		// When the static type of the argument is ArrayList, Java picks the ArrayList overload
		// above, so only other List types reach this method.
		init();
		if (objs == null || objs.size() <= 0) {
			return false;
		}

		if (object != objs.get(0)) {
			this.object = objs.get(0);
			fields = DBAssist.sortProperty(this.object.getClass());
		}

		if (!DBBase.getInstance(mContext).tableIsExist(tableName))
			createTable(tableName, true);
		if(objs.size()>10)
			DBBase.getInstance(mContext).beginTransaction();

		for (int measnum = 0; measnum < objs.size(); measnum++) {
			if (fields != null && fields.length > 0) {
				// The key field is skipped, so "_id" is left to autoincrement and values[i-1]
				// holds field i.
				Object[] values = new Object[fields.length - 1];
				String[] valueTypes = new String[fields.length];

				for (int i = 0; i < fields.length; i++) {
					if (fields[i] != null) {
						if (i != 0) {
							values[i - 1] = DBAssist.getAttrValue(fields[i],
									objs.get(measnum));
							valueTypes[i - 1] = DBAssist.checkType(fields[i]
									.getType());
						}

					}
				}

				// Rebuilt for each row so the key-free column list matches the values array.
				getNoIdColumns();
				DBBase.getInstance(mContext).onlyInsertValue(tableName,
						columns, values, valueTypes, true);

			}
		}

		if(objs.size()>10)
			DBBase.getInstance(mContext).endTransaction();
		return true;
	}

	/**
	 * 传入数组 对应表名
	 * @param tableName
	 * @param objs
	 * @return
	 */
	public synchronized boolean updateValue(String tableName, Object[] objs) {
		// Any exception in the body is printed and turned into a false return.
		try{
		init();
		if (objs == null || objs.length <= 0) {
			return false;
		}

		if (object != objs[0]) {
			this.object = objs[0];
			fields = DBAssist.sortProperty(this.object.getClass());
		}

		if (!DBBase.getInstance(mContext).tableIsExist(tableName))
			createTable(tableName, true);

		// Built once, since every array element uses the first element's field layout.
		getNoIdColumns();
		if(objs.length>10)
			DBBase.getInstance(mContext).beginTransaction();
		for (int measnum = 0; measnum < objs.length; measnum++) {
			if (fields != null && fields.length > 0) {
				Object[] values = new Object[fields.length - 1];
				String[] valueTypes = new String[fields.length];

				for (int i = 0; i < fields.length; i++) {
					if (fields[i] != null) {
						if (i != 0) {
							values[i - 1] = DBAssist.getAttrValue(fields[i],
									objs[measnum]);
							valueTypes[i - 1] = DBAssist.checkType(fields[i]
									.getType());
						}

					}
				}

				DBBase.getInstance(mContext).onlyInsertValue(tableName,
						columns, values, valueTypes, true);

			}
		}

		if(objs.length>10)
			DBBase.getInstance(mContext).endTransaction();
		return true;
		}catch (Exception e){
			e.printStackTrace();
			return false;
		}
	}

}
