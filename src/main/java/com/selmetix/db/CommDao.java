/*
 * Wraps an ORMLite helper in a process-wide singleton that creates, updates, deletes and queries
 * rows for model classes derived from BaseOrmModel. Each call first asks createDao for the class's
 * DAO; on first use the DAO is fetched from the helper and its table is created, and it is then
 * cached by simple class name in a static map. Most lookups match rows either by the model's
 * key/value pair (plus an optional second pair) or by a caller's field-value map whose entries are
 * joined with AND. Most database errors are caught and logged, so callers see null, 0 or -1
 * instead of an exception; the Safe list methods instead rethrow whatever escapes the per-row
 * calls.
 */
package com.selmetix.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;
import com.selmetix.db.orm.model.BaseOrmModel;
import com.selmetix.db.orm.model.KeyValue;
import com.selmetix.log.log1.Logger;

import app.bridge.AppInitializer;
import db.task.BulkSaveTask;
import db.task.DeleteTask;
import db.task.InsertTask;
import db.task.UpdateTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Instances come only from getInstance, because both constructors are private.
 */
public class CommDao {

    /**
     * Read by getHelper only when it opens a helper, so a different helper subclass must be
     * assigned before the first database call; later changes take effect only after closeHelper
     * clears the cached helper.
     */
    public static Class<? extends DatabaseHelper> helperClass = DatabaseHelper.class;
    private static String TAG = "CommDao";
    /**
     * Condition codes for the switches in query(..., byte condition, ...) and deleteWhere(..., int
     * condition, ...); a code with no case there, such as operatorBetween, adds no comparison.
     */
    public static final byte operatorEquals = 0x00;
    public static final byte operatorLT = 0x01;
    public static final byte operatorLTE = 0x02;
    public static final byte operatorGT = 0x03;
    public static final byte operatorGTE = 0x04;
    public static final byte operatorIN = 0x05;
    public static final byte operatorLike = 0x06;
    public static final byte operatorBetween = 0x07;

    //记录所有变化过的模型类
    private final ArrayList<Class<?>> changedClassList = new ArrayList<Class<?>>();

    // 自行缓存table避免多次查询
    private static ConcurrentHashMap<String, Dao<BaseOrmModel, Integer>> tableMap;
    private final Context mContext;
    /**
     * Obtained lazily by getHelper, and released and set back to null by closeHelper.
     */
    private DatabaseHelper dataHelper = null;

    /**
     * volatile so the double-checked locking in getInstance never hands out a reference before the
     * constructor's writes are visible to the reading thread.
     */
    private static volatile CommDao baseDao;
    private static final Object SYCN = new Object();

    /**
     * getInstance(Context) passes the application context here, so the singleton keeps no
     * reference to the caller's own Context object.
     */
    @Deprecated
    private CommDao(Context mContext) {
        this.mContext = mContext;
        // 自行缓存table避免多次查询
        tableMap = new ConcurrentHashMap<String, Dao<BaseOrmModel, Integer>>();
    }

    /**
     * Returns the cached DAO for clzz, keyed by getSimpleName(), so two model classes with the
     * same simple name in different packages share one entry. On a miss, the DAO comes from the
     * helper and createTableIfNotExists runs; later hits skip both steps. Because every public
     * method goes through here first, a table exists before it is touched.
     */
    private <T> Dao<BaseOrmModel, Integer> createDao(BaseOrmModel baseORMModel, Class<?> clzz) {

        Dao<BaseOrmModel, Integer> dao = tableMap.get(clzz.getSimpleName());
        if (dao == null) {
            try {
                dao = (Dao<BaseOrmModel, Integer>) getHelper().getDao(clzz);
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), clzz);

            } catch (Throwable e) {
                e.printStackTrace();
                Logger.getInstance().logStackTrace(e);
            }
            tableMap.put(clzz.getSimpleName(), dao);
        }

        return dao;
    }

    /**
     * Same lookup and lazy table creation as the overload above, for callers that have no model
     * instance.
     */
    private <T> Dao<BaseOrmModel, Integer> createDao(Class<?> clzz) {
        Dao<BaseOrmModel, Integer> dao = tableMap.get(clzz.getSimpleName());
        if (dao == null) {
            try {
                dao = (Dao<BaseOrmModel, Integer>) getHelper().getDao(clzz);
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), clzz);

            } catch (Throwable e) {
                e.printStackTrace();
                Logger.getInstance().logStackTrace(e);
            }
            tableMap.put(clzz.getSimpleName(), dao);
        }

        return dao;
    }

    /**
     * Used by getInstance(); the Context comes from AppInitializer.getContext() and is read only
     * when getHelper opens the helper.
     */
    private CommDao() {
        this.mContext = AppInitializer.getContext();
        // 自行缓存table避免多次查询
        tableMap = new ConcurrentHashMap<String, Dao<BaseOrmModel, Integer>>();
    }

    /**
     * Opens the helper through OpenHelperManager on first use or after closeHelper, then returns
     * the same object on later calls.
     */
    public DatabaseHelper getHelper() {
        if (dataHelper == null) {
            dataHelper = OpenHelperManager.getHelper(mContext, helperClass);
        }
        return dataHelper;
    }

    /**
     * Double-checked locking: the unsynchronized read keeps later calls lock-free, and the second
     * check inside the lock stops two threads that both saw null from building two instances.
     */
    public static CommDao getInstance() {
        if (baseDao == null) {
            synchronized (SYCN) {
                if (baseDao == null) {
                    baseDao = new CommDao();
                }
            }
        }
        return baseDao;
    }

    /**
     * If the singleton already exists, the given context is ignored, whichever overload created
     * it.
     */
    @Deprecated
    public static CommDao getInstance(Context context) {
        if (baseDao == null) {
            synchronized (SYCN) {
                if (baseDao == null) {
                    baseDao = new CommDao(context.getApplicationContext());
                }
            }
        }
        return baseDao;
    }

    /**
     * Deletes each element through delete(BaseOrmModel, Class) and sums the returned counts; for
     * example, three models of which two are deleted gives 2. Every element must be a
     * BaseOrmModel, or the cast throws and ends the loop, and rows removed before that stay
     * removed.
     */
    public <T> int delete(List<T> orm, Class<?> clazz) {
        int length = orm.size();
        int count = 0;
        for (int i = 0; i < length; i++) {
            count += delete((BaseOrmModel) orm.get(i), clazz);
        }
        return count;
    }



    /**
     * Builds a field-value map from the model's key/value pair and adds the second pair only when
     * both of its parts are non-null. A model missing the first pair is skipped with 0. If a
     * stored row matches, its _id is copied onto orm and that row is deleted by id; only the first
     * match is removed, even when several rows match. With no match, it falls back to
     * dao.delete(orm), which ORMLite resolves through the model's id field.
     */
    public int delete(BaseOrmModel orm, Class<?> clazz){
        Dao<BaseOrmModel, Integer> dao = createDao(orm, clazz);
        int state = 0;
        try {
            Map<String, Object> fv = new HashMap<String, Object>();
            if (orm.getKey()==null||orm.getValue()==null){
                return state;
            }
            fv.put(orm.getKey(),orm.getValue());
            if (orm.getSecondKey()!=null&&orm.getSecondValue()!=null){
                fv.put(orm.getSecondKey(),orm.getSecondValue());
            }
            List<BaseOrmModel> list = dao.queryForFieldValues(fv);
            if (list != null && list.size() > 0) {
                orm._id = list.get(0)._id;
                state = dao.deleteById(orm._id);
            } else {
                state = dao.delete(orm);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.getInstance().logStackTrace(e);
        }
        return state;
    }

    /**
     * Same match-then-delete steps as the key-based delete, but rows are matched on the caller's
     * fv map, whose entries queryForFieldValues joins with AND.
     */
    public int delete(BaseOrmModel orm, Map<String, Object> fv, Class<?> clazz) {
        Dao<BaseOrmModel, Integer> dao = createDao(orm, clazz);
        int state = 0;
        try {
            List<BaseOrmModel> list = dao.queryForFieldValues(fv);
            if (list != null && list.size() > 0) {
                orm._id = list.get(0)._id;
                state = dao.deleteById(orm._id);
            } else {
                state = dao.delete(orm);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.getInstance().logStackTrace(e);
        }
        return state;
    }

    public <T> int delete(Class<T> clazz) {
        // -1 marks a failed delete here, while the other delete methods report failure as 0; since
        // the DeleteBuilder gets no where clause, a successful call removes every row of the table
        // and returns that count.
        int state = -1;
        Dao<BaseOrmModel, Integer> dao = createDao(clazz);
        try {
            DeleteBuilder deleteBuilder = dao.deleteBuilder();
            state = deleteBuilder.delete();
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.getInstance().logStackTrace(e);
        }
        return state;
    }

    /**
     * Removes rows whose queryColumn lies between the two bounds; SQL BETWEEN includes both ends,
     * so bounds "a" and "c" remove rows holding "a", "b" or "c".
     */
    public long deleteWhere(String queryColumn, String betweenA, String betweenB, Class<?> clazz) {
        Dao<BaseOrmModel, Integer> dao = createDao(clazz);
        int count = 0;
        try {
            DeleteBuilder<BaseOrmModel, Integer> deleteBuilder = dao.deleteBuilder();
            Where<BaseOrmModel, Integer> where = deleteBuilder.where();
            where.between(queryColumn, betweenA, betweenB);
            count = deleteBuilder.delete();
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.getInstance().logStackTrace(e);
        }
        return count;
    }

    public long deleteWhere(Map<String, Object> exist, String betweenA, String betweenB, Class<?> clazz) {
        Dao<BaseOrmModel, Integer> dao = createDao(clazz);
        int count = 0;
        try {
            DeleteBuilder<BaseOrmModel, Integer> deleteBuilder = dao.deleteBuilder();
            Where<BaseOrmModel, Integer> where = deleteBuilder.where();
            // existNum both marks the first equality, which needs no and() before it, and later
            // tells whether any equality was added before the extra clause is appended.
            int existNum = 0;
            if (exist != null) {
                for (Map.Entry<String, Object> entry : exist.entrySet()) {
                    if (existNum == 0) {
                        where.eq(entry.getKey(), entry.getValue());
                    } else {
                        where.and().eq(entry.getKey(), entry.getValue());
                    }
                    existNum++;
                }
            }
            if (existNum > 0) {
                //betweenA 列不在 betweenB 中或为空；表中必须有这一列，否则这句会报错
                where.and(where.notIn(betweenA, betweenB), where.or().isNull(betweenA));
            }
            count = deleteBuilder.delete();
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.getInstance().logStackTrace(e);
        }
        return count;
    }

    /**
     * 删除满足全部键值条件的数据，条件为空时删除全部
     */
    public long deleteWhere(Map<String, Object> fv, Class<?> clazz) {
        // Example: {type=2, uid="a"} deletes rows where type = 2 AND uid = 'a'. The map's
        // iteration order sets the clause order, which does not change the result.
        Dao<BaseOrmModel, Integer> dao = createDao(clazz);
        int count = 0;
        try {
            DeleteBuilder<BaseOrmModel, Integer> deleteBuilder = dao.deleteBuilder();

            if (fv != null && !fv.isEmpty()) {
                Where<BaseOrmModel, Integer> where = deleteBuilder.where();
                int index = 0;
                for (Map.Entry<String, Object> entry : fv.entrySet()) {
                    if (index == 0) {
                        where.eq(entry.getKey(), entry.getValue());

                    } else {
                        where.and().eq(entry.getKey(), entry.getValue());
                    }
                    index++;
                }
            }

            count = deleteBuilder.delete();
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.getInstance().logStackTrace(e);
        }
        return count;
    }

    public long deleteWhere(String queryColumn, Object anslyseValue, int condition, Class<?> clazz) {
        Dao<BaseOrmModel, Integer> dao = createDao(clazz);
        int count = 0;
        try {
            DeleteBuilder<BaseOrmModel, Integer> deleteBuilder = dao.deleteBuilder();
            Where<BaseOrmModel, Integer> where = deleteBuilder.where();
            // condition is an int compared against the byte operator codes, which widen to int.
            // For example, operatorGT with value 10 deletes rows where queryColumn > 10. Codes
            // without a case add no clause.
            switch (condition) {
                case operatorEquals: {
                    where.eq(queryColumn, anslyseValue);
                    break;
                }
                case operatorGT: {
                    where.gt(queryColumn, anslyseValue);
                    break;
                }
                case operatorGTE: {
                    where.ge(queryColumn, anslyseValue);
                    break;
                }
                case operatorLT: {
                    where.lt(queryColumn, anslyseValue);
                    break;
                }
                case operatorLTE: {
                    where.le(queryColumn, anslyseValue);
                    break;
                }
                case operatorIN: {
                    where.in(queryColumn, anslyseValue);
                    break;
                }
                case operatorLike: {
                    where.like(queryColumn, anslyseValue);
                    break;
                }
                default:
                    break;
            }

            count = deleteBuilder.delete();
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.getInstance().logStackTrace(e);
        }
        return count;
    }


    /**
     * Returns rows whose columns equal every entry of fv, cast unchecked to List<T>, or null on
     * failure.
     */
    public <T> List<T> query(Map<String, Object> fv, Class<T> clazz) {
        List<T> list = null;
        Dao<BaseOrmModel, Integer> dao = createDao(null, clazz);
        try {
            list = (List<T>) dao.queryForFieldValues(fv);
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.getInstance().logStackTrace(e);
        }
        return list;
    }

    public <T> List<T> query(Map<String, Object> exists, int limit, String queryColumn, Object anslyseValue,
                             byte condition, Class<T> clazz) {
        // Only Exception is caught in this method, unlike most others here, so an Error thrown
        // while querying reaches the caller.
        List<T> list = null;
        Dao<BaseOrmModel, Integer> dao = createDao(null, clazz);
        try {
            QueryBuilder<BaseOrmModel, Integer> queryBuilder = (QueryBuilder<BaseOrmModel, Integer>) dao.queryBuilder();
            Where<BaseOrmModel, Integer> where = queryBuilder.where();
            int existNum = 0;
            if (exists != null) {
                for (Map.Entry<String, Object> entry : exists.entrySet()) {
                    if (existNum == 0) {
                        where.eq(entry.getKey(), entry.getValue());
                    } else {
                        where.and().eq(entry.getKey(), entry.getValue());
                    }
                    existNum++;
                }
            }
            if (existNum > 0) {
                where.and();
            }
            // The operator comparison is the last clause and is joined by the and() above whenever
            // an equality came before it.
            switch (condition) {
                case operatorEquals: {
                    where.eq(queryColumn, anslyseValue);
                    break;
                }
                case operatorLT: {
                    where.lt(queryColumn, anslyseValue);
                    break;
                }
                case operatorLTE: {
                    where.le(queryColumn, anslyseValue);
                    break;
                }
                case operatorGT: {
                    where.gt(queryColumn, anslyseValue);
                    break;
                }
                case operatorGTE: {
                    where.ge(queryColumn, anslyseValue);
                    break;
                }
                case operatorIN: {
                    where.in(queryColumn, anslyseValue);
                    break;
                }
                case operatorLike: {
                    where.like(queryColumn, anslyseValue);
                    break;
                }
                default:
                    break;
            }
            //大于类条件按升序排列，其余按降序
            if (condition != operatorGT && condition != operatorGTE) {
                // Example: limit 3 with operatorLT 100 over values 40, 70, 90 and 120 returns 90,
                // 70, 40, so the rows nearest below the value come first.
                queryBuilder.orderBy(queryColumn, false);
            } else {
                // Example: limit 3 with operatorGT 50 over the same values returns 70, 90, 120, so
                // the rows nearest above the value come first.
                queryBuilder.orderBy(queryColumn, true);
            }
            // The limit is applied after ordering, so for the range operators only the rows
            // closest to the value on the chosen side are kept.
            queryBuilder.limit((long) limit);
            list = (List<T>) queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().logStackTrace(e);
        }
        return list;
    }

    public <T> List<T> query(Map<String, Object> where, int fetchStart, int fetchCount, Class<T> clazz) {
        return null;
    }

    public <T> List<T> query(Map<String, Object> exists, int limitFrom, int limitCount, int setPage, Class<T> clazz) {
        return null;
    }


    /**
     * Counts rows matching all entries of where with SQL COUNT instead of loading them; a null map
     * counts the whole table. A failure returns 0, the same as an empty match.
     */
    public long queryCount(Map<String, Object> where, Class<?> clazz) {
        long count = 0;
        Dao<BaseOrmModel, Integer> dao = createDao(null, clazz);
        try {
            QueryBuilder<BaseOrmModel, Integer> queryBuilder = (QueryBuilder<BaseOrmModel, Integer>) dao.queryBuilder();
            if (where != null) {
                int existNum = 0;
                Where<BaseOrmModel, Integer> query =  queryBuilder.where();
                for (Map.Entry<String, Object> entry : where.entrySet()) {
                    if (existNum == 0) {
                        query.eq(entry.getKey(), entry.getValue());
                    } else {
                        query.and().eq(entry.getKey(), entry.getValue());
                    }
                    existNum++;
                }
            }
            count = queryBuilder.countOf();
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.getInstance().logStackTrace(e);
        }
        return count;
    }

    /**
     * Applies the same equality filter as queryCount, then a single ORDER BY sortField; if
     * sortField does not name a column of the table, ORMLite throws and null is returned.
     */
    public <T> List<T> query(Map<String, Object> where, Class<T> clazz, String sortField,
                             boolean ascending) {
        List<T> list = null;
        Dao<BaseOrmModel, Integer> dao = createDao(null, clazz);
        try {
            QueryBuilder<BaseOrmModel, Integer> queryBuilder = (QueryBuilder<BaseOrmModel, Integer>) dao.queryBuilder();
            if (where != null) {
                int index = 0;
                Where<BaseOrmModel, Integer> query = queryBuilder.where();
                for (Map.Entry<String, Object> entry : where.entrySet()) {
                    if (index == 0) {
                        query.eq(entry.getKey(), entry.getValue());
                    } else {
                        query.and().eq(entry.getKey(), entry.getValue());
                    }
                    index++;
                }
            }
            queryBuilder.orderBy(sortField, ascending);
            list = (List<T>) queryBuilder.query();
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.getInstance().logStackTrace(e);
        }
        return list;
    }

    /**
     * Adds a LIMIT after the ordering. For example, ascending with limit 10 returns the ten rows
     * with the smallest sortField values.
     */
    public <T> List<T> query(Map<String, Object> where, Class<T> clazz, String sortField,
                             boolean ascending, long limit) {
        List<T> list = null;
        Dao<BaseOrmModel, Integer> dao = createDao(null, clazz);
        try {
            QueryBuilder<BaseOrmModel, Integer> queryBuilder = (QueryBuilder<BaseOrmModel, Integer>) dao.queryBuilder();
            if (where != null) {
                int index = 0;
                Where<BaseOrmModel, Integer> query = queryBuilder.where();
                for (Map.Entry<String, Object> entry : where.entrySet()) {
                    if (index == 0) {
                        query.eq(entry.getKey(), entry.getValue());
                    } else {
                        query.and().eq(entry.getKey(), entry.getValue());
                    }
                    index++;
                }
            }
            queryBuilder.orderBy(sortField, ascending);
            queryBuilder.limit(limit);
            list = (List<T>) queryBuilder.query();
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.getInstance().logStackTrace(e);
        }
        return list;
    }

    /**
     * Loads the whole table; returns null on failure and an empty list for an empty table.
     */
    public <T> List<T> queryForAll(Class<T> clazz) {
        List<T> list = null;
        try {
            Dao<BaseOrmModel, Integer> dao = createDao(clazz);
            list = (List<T>) dao.queryForAll();
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.getInstance().logStackTrace(e);
        }
        return list;
    }

    /**
     * Both bounds are passed as strings and, per SQL BETWEEN, both are included.
     */
    public <T> List<T> queryWhere(String queryColumn, String betweenA, String betweenB, Class<T> clazz) {
        Dao<BaseOrmModel, Integer> dao = createDao(clazz);
        List<T> list = null;
        try {
            QueryBuilder<BaseOrmModel, Integer> queryBuilder = (QueryBuilder<BaseOrmModel, Integer>) dao.queryBuilder();
            list = (List<T>) queryBuilder.where().between(queryColumn, betweenA, betweenB).query();
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.getInstance().logStackTrace(e);
        }
        return list;
    }

    /**
     * Returns a fresh builder with no exception handling, after createDao has made sure the table
     * exists; callers add conditions and can run it through execQuery.
     */
    public <T> QueryBuilder<BaseOrmModel, Integer> queryWhere(Class<T> clazz) {
        Dao<BaseOrmModel, Integer> dao = createDao(clazz);
        return dao.queryBuilder();
    }

    /**
     * Same as queryForAll(Class) but reaches the DAO through the model overload of createDao; both
     * overloads share the cache entry for the class.
     */
    public <T> List<T> queryForAll(BaseOrmModel baseORMModel,
                                   Class<T> clazz) {
        List<T> list = null;
        try {
            Dao<BaseOrmModel, Integer> dao = createDao(baseORMModel, clazz);
            list = (List<T>) dao.queryForAll();
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.getInstance().logStackTrace(e);
        }
        return list;
    }

    /**
     * Returns null without querying when the model's first key or value is null, the same result
     * as a failed query; an empty list means the query ran and matched nothing.
     */
    public <T> List<T> queryByKey(BaseOrmModel baseORMModel, Class<T> clazz) {
        List<T> list = null;
        try {
            Dao<BaseOrmModel, Integer> dao = createDao(baseORMModel, clazz);

            Map<String, Object> fv = new HashMap<String, Object>();
            if (baseORMModel.getKey()==null||baseORMModel.getValue()==null){
                return null;
            }
            fv.put(baseORMModel.getKey(),baseORMModel.getValue());
            if (baseORMModel.getSecondKey()!=null&&baseORMModel.getSecondValue()!=null){
                fv.put(baseORMModel.getSecondKey(),baseORMModel.getSecondValue());
            }

            list = (List<T>) dao.queryForFieldValues(fv);
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.getInstance().logStackTrace(e);
        }
        return list;
    }

    /**
     * Matches on the caller's fv map instead of the model's key pairs.
     */
    public <T> List<T> queryByKey(BaseOrmModel baseORMModel, Map<String, Object> fv, Class<T> clazz) {
        List<T> list = null;
        try {
            Dao<BaseOrmModel, Integer> dao = createDao(baseORMModel, clazz);
            list = (List<T>) dao.queryForFieldValues(fv);
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.getInstance().logStackTrace(e);
        }
        return list;
    }

    /**
     * Upserts each model in turn. createOrUpdateByKey catches its own Exceptions, so what can
     * escape here is a failure outside that catch, such as the cast of a non-BaseOrmModel element,
     * which stops the loop after the earlier rows were written.
     */
    private <T> List<T> createOrUpdateEachByKey(final List<T> orms, final Class type) throws Exception{
        int len = orms.size();
        for(int i=0;i<len;i++){
            createOrUpdateByKey((BaseOrmModel) orms.get(i) , type);
        }
        return orms;
    }

    /**
     * Same loop, but every element is matched against the same shared fv map instead of its own
     * keys.
     */
    private <T> List<T> createOrUpdateEachByKeys(final List<T> orms, final HashMap fv , final Class type) throws Exception{
        int len = orms.size();
        for(int i=0;i<len;i++){
            createOrUpdateByKeys((BaseOrmModel) orms.get(i) , fv, type);
        }
        return orms;
    }

    /**
     * Calls the private loop and rethrows any Throwable unchanged through sneakyThrow, so checked
     * exceptions leave without a throws clause; the final return runs only when nothing was
     * thrown.
     */
    public <T> List<T> createOrUpdateEachByKeySafe(final List<T> orms, final Class type){

        try {
            createOrUpdateEachByKey(orms , type);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
        return orms;

    }


    /**
     * Same rethrow wrapper around the shared-map loop.
     */
    public <T> List<T> createOrUpdateEachByKeysSafe(final List<T> orms, final HashMap fv , final Class type){

        try {
            createOrUpdateEachByKeys(orms , fv , type);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
        return orms;

    }

    /**
     * Same wrapper; createOrUpdateAllByKey runs the same per-row loop as createOrUpdateEachByKey.
     */
    public <T> List<T> createOrUpdateAllByKeySafe(final List<T> orms, final Class type) {
        try {
            createOrUpdateAllByKey(orms,type);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
        return orms;

    }

    private <T> List<T> createOrUpdateAllByKey(final List<T> orms,final Class type) throws Exception{
        int len = orms.size();
        for(int i=0;i<len;i++){
            createOrUpdateByKey((BaseOrmModel) orms.get(i) , type);
        }
        return orms;
    }

    /**
     * Upsert keyed on the model's key/value pairs: if a row matches, its _id is copied onto orm so
     * dao.update rewrites that row; otherwise dao.create inserts a new one. Example: a stored row
     * with _id 7 matches, so orm._id becomes 7 and the call returns update's count of 1. Returns 0
     * when the first pair is missing or an Exception is logged. synchronized on the singleton, so
     * the lookup and the write are not interleaved with another synchronized method of this
     * object.
     */
    public synchronized int createOrUpdateByKey(BaseOrmModel orm, Class<?> type){
        int create = 0;
        try {
            Dao<BaseOrmModel, Integer> dao = createDao(orm, type);

            Map<String, Object> fv = new HashMap<String, Object>();
            if (orm.getKey()==null||orm.getValue()==null){
                return create;
            }
            fv.put(orm.getKey(),orm.getValue());
            if (orm.getSecondKey()!=null&&orm.getSecondValue()!=null){
                fv.put(orm.getSecondKey(),orm.getSecondValue());
            }

            List<BaseOrmModel> list = dao.queryForFieldValues(fv);
            if (list != null && list.size() > 0) {
                orm._id = list.get(0)._id;
                create = dao.update(orm);
            } else {
                create = dao.create(orm);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().logStackTrace(e);
        }
        return create;
    }



    /**
     * Same upsert, but matched on the caller's fv map; the model's own key pairs are not
     * consulted.
     */
    public synchronized int createOrUpdateByKeys(BaseOrmModel orm, Map<String, Object> fv, Class<?> type){
        int create = 0;
        try {
            Dao<BaseOrmModel, Integer> dao = createDao(null, type);
            List<BaseOrmModel> list = dao.queryForFieldValues(fv);
            if (list != null && list.size() > 0) {
                orm._id = list.get(0)._id;
                create = dao.update(orm);
            } else {
                create = dao.create(orm);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.getInstance().logStackTrace(e);
        }
        return create;
    }

    /**
     * Static and uncached: inserts each element with the given DAO and lets the first failure
     * propagate, which stops the loop after the earlier rows were already created.
     */
    public static<T> List<T> createEachWithDao(final List<T> orms, final Dao dao) throws Exception{
        int len = orms.size();
        for(int i=0;i<len;i++){
            dao.create((BaseOrmModel) orms.get(i));
        }
        return orms;
    }

    /**
     * Runs DeleteTask, which receives this object, the list and the class, inside ORMLite's
     * callBatchTasks on the DAO of the first model's class. Java monitors are reentrant, so the
     * task can call this instance's synchronized methods on the same thread without blocking. A
     * null or empty list returns before any DAO is created.
     */
    public synchronized void createOrUpdateAll(List<BaseOrmModel> orms, final Class<?> type) {
        if (orms == null || orms.size() == 0) {
            return;
        }
        final  Dao<BaseOrmModel, Integer> dao = createDao(orms.get(0), type);


        try {
            dao.callBatchTasks(new DeleteTask(this,orms,type));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().logStackTrace(e);
        }
    }

    /**
     * Same batch pattern with InsertTask, which also receives the fv map.
     */
    public synchronized void createOrUpdateAll(List<BaseOrmModel> orms, HashMap<String, Object> fv, final Class<?> type) {
        if (orms == null || orms.size() == 0) {
            return;
        }


        final  Dao<BaseOrmModel, Integer> dao = createDao(orms.get(0), type);


        try {
            dao.callBatchTasks(new InsertTask(this,orms,fv,type));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().logStackTrace(e);
        }
    }

    /**
     * Same batch pattern with UpdateTask; the wildcard list type accepts lists declared with a
     * model subclass.
     */
    public synchronized void createUpdateAll(List<? extends BaseOrmModel> orms, final Class<?> type) {
        if (orms == null || orms.size() == 0) {
            return;
        }
        final  Dao<BaseOrmModel, Integer> dao = createDao(orms.get(0), type);


        try {
           dao.callBatchTasks(new UpdateTask(this,orms,type));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().logStackTrace(e);
        }


    }

    /**
     * Runs the statement text as given through executeRaw; type only chooses the DAO and makes
     * sure its table exists, so the caller builds the full SQL, values included.
     */
    public void insertRaw(String statement, Class<?> type) {
        Dao<BaseOrmModel, Integer> dao = createDao(type);

        try {
            dao.executeRaw(statement);
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.getInstance().logStackTrace(e);
        }


    }

    /**
     * Hands the list and the DAO to BulkSaveTask inside callBatchTasks; unlike the
     * createOrUpdateAll variants, this method is not synchronized.
     */
    public void insertAll(List<BaseOrmModel> orms, final Class<?> type) {
        if (orms == null || orms.size() == 0) {
            return;
        }
        Dao<BaseOrmModel, Integer> dao = createDao(orms.get(0), type);

        try {
            dao.callBatchTasks(new BulkSaveTask(orms , dao));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().logStackTrace(e);
        }
    }

    /**
     * Runs a builder such as one from queryWhere(Class); type only fixes T for the unchecked
     * result, and a failure gives null.
     */
    public <T> List<T> execQuery(Class<T> type, QueryBuilder queryBuilder) {
        List<T> list = null;


        try {
            list = queryBuilder.query();
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.getInstance().logStackTrace(e);
        }
        return list;
    }


    /**
     * Deletes rows where queryColumn equals betweenA and returns the count, or 0 on failure.
     */
    public long deleteWhere(String queryColumn, String betweenA, Class<?> clazz) {//删除某个字段的数据

        Dao<BaseOrmModel, Integer> dao = createDao(clazz);
        int count = 0;
        try {
            DeleteBuilder<BaseOrmModel, Integer> deleteBuilder = dao.deleteBuilder();
            Where<BaseOrmModel, Integer> where = deleteBuilder.where();
            where.eq(queryColumn, betweenA);
            count = deleteBuilder.delete();
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.getInstance().logStackTrace(e);
        }
        return count;
    }

    /**
     * Appends each class to changedClassList, keeping order and duplicates; nothing in this class
     * removes entries.
     */
    public void refreshClassChangedObject(Class<?>... clazz) {
        //刷新需要重新从数据库同步的对象
        for (Class<?> cls : clazz) {
            changedClassList.add(cls);
        }
    }

    /**
     * Returns the live list, not a copy, so callers see later additions and can modify it;
     * ArrayList does no locking of its own.
     */
    public ArrayList<Class<?>> getChangedClassList() {
        return changedClassList;
    }

    /**
     * Issues one UPDATE that sets updateK to updater on every row matching all entries of where; a
     * null map updates every row. The affected-row count from update() is not returned.
     */
    public synchronized void updateAllBykeys(Map<String, Object> where, Class<?> clazz, String updateK, Object updater) {
        Dao<BaseOrmModel, Integer> dao = createDao(null, clazz);
        try {
            UpdateBuilder<BaseOrmModel, Integer> queryBuilder = (UpdateBuilder<BaseOrmModel, Integer>) dao.updateBuilder();
            queryBuilder.updateColumnValue(updateK, updater);
            if (where != null) {
                int existNum = 0;
                Where<BaseOrmModel, Integer> query = queryBuilder.where();

                for (Map.Entry<String, Object> entry : where.entrySet()) {

                    if (existNum == 0) {
                        query.eq(entry.getKey(), entry.getValue());
                    } else {

                        query.and().eq(entry.getKey(), entry.getValue());
                    }
                    existNum++;
                }
            }

            queryBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().logStackTrace(e);
        }


    }

    /**
     * Paging: after the rows are ordered by field, offset skips rows and limit caps the page. For
     * example, limit 20 with offset 40 returns rows 41 to 60 of the sorted table.
     */
    public <T> List<T> queryByLimit(Class<T> clazz, long limit, long offset, String field, boolean ascending) {
        List<T> list = null;
        try {
            Dao<BaseOrmModel, Integer> dao = createDao(clazz);
            QueryBuilder<BaseOrmModel, Integer> queryBuilder = (QueryBuilder<BaseOrmModel, Integer>) dao.queryBuilder();
            queryBuilder.limit(limit);
            queryBuilder.offset(offset);
            queryBuilder.orderBy(field, ascending);
            list = (List<T>) queryBuilder.query();
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.getInstance().logStackTrace(e);
        }

        return list;
    }

    /**
     * Releases the helper obtained in getHelper and clears the field, so the next database call
     * opens one again; DAOs already in tableMap stay cached.
     */
    public void closeHelper() {
        if (dataHelper != null) {
            OpenHelperManager.releaseHelper();
            dataHelper = null;
        }
    }//最后要关闭这个连接.

    /**
    设置一个指定key-value
     */
    public void updateKeyValue(String sid, String svalue) {
        // A null key is ignored; the KeyValue row is upserted through createOrUpdateByKey, so
        // matching uses whatever pairs KeyValue's getKey and getValue report.
        if (sid == null) {
            return;
        }
        KeyValue km = new KeyValue();
        km.sign_key = sid;
        km.sign_value = svalue;
        createOrUpdateByKey(km, KeyValue.class);
    }

    /**
    获取指定key对应的value
     */
    public String getValueByKey(String sign_key) {
        // Only sign_key is set before queryByKey, so the lookup relies on KeyValue's key pair.
        // Returns the first matching row's sign_value, or null for a null key, no match or a
        // failed query.
        String value = null;
        if (sign_key == null) {
            return value;
        }
        KeyValue km = new KeyValue();
        km.sign_key = sign_key;

        List<KeyValue> list = queryByKey(km, KeyValue.class);
        if (list != null && !list.isEmpty()) {
            value = list.get(0).sign_value;
        }
        return value;
    }

    //不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // E is inferred as RuntimeException at each call site, so no throws clause is required;
        // erasure makes the cast a no-op at run time. Callers write throw sneakyThrow(e) so the
        // compiler knows that path ends, though this method never returns.
        throw (E) thrown;
    }
}
