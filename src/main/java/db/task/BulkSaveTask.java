/*
 * Callable wrapper that passes the list and ORMLite Dao to CommDao.createEachWithDao and returns
 * the same list; exceptions from the save propagate out of call.
 */
package db.task;

import com.j256.ormlite.dao.Dao;
import com.selmetix.db.CommDao;

import java.util.List;
import java.util.concurrent.Callable;

public final class BulkSaveTask implements Callable {
    public final List list;
    public final Dao dao;

    public BulkSaveTask(List list, Dao dao) {
        this.list = list;
        this.dao = dao;
    }

    @Override
    public final Object call() throws Exception {
        CommDao.createEachWithDao(list, dao);
        return list;
    }
}
