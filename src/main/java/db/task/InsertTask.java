/*
 * Callable wrapper that runs createOrUpdateEachByKeysSafe on the given CommDao with the list, the
 * extra HashMap and the class, then returns that same list as its result.
 */
package db.task;

import com.selmetix.db.CommDao;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public final class InsertTask implements Callable {
    public final CommDao dao;
    public final List list;
    public final HashMap map;
    public final Class type;

    public InsertTask(CommDao dao, List list, HashMap map, Class type) {
        this.dao = dao;
        this.list = list;
        this.map = map;
        this.type = type;
    }

    @Override
    public final Object call() {
        dao.createOrUpdateEachByKeysSafe(list, map, type);
        return list;
    }
}
