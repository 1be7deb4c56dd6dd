/*
 * Callable wrapper that runs createOrUpdateEachByKeySafe on the given CommDao for the list and
 * class, then returns that same list as its result.
 */
package db.task;

import com.selmetix.db.CommDao;

import java.util.List;
import java.util.concurrent.Callable;

public final class DeleteTask implements Callable {
    public final CommDao dao;
    public final List list;
    public final Class type;

    public DeleteTask(CommDao dao, List list, Class type) {
        this.dao = dao;
        this.list = list;
        this.type = type;
    }

    @Override
    public final Object call() {
        dao.createOrUpdateEachByKeySafe(list, type);
        return list;
    }
}
