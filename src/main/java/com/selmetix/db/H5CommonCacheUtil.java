/*
 * Stores, reads and deletes H5 cache entries, each addressed by the pair (id, ip), through the
 * CommDao singleton. Each keyed method builds a throwaway H5CommonCacheModel whose getKey and
 * getSecondKey supply the column names for a two-entry filter map.
 */
package com.selmetix.db;

import com.selmetix.db.orm.model.H5CommonCacheModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class H5CommonCacheUtil {

  /**
   * 清除公共缓存数据库的内容
   */
  public static int cleanCache(){
    // Deletes every row of the H5 cache table and returns the count that CommDao reports.
    int count = CommDao.getInstance().delete(H5CommonCacheModel.class);
    return count;
  }

  public static int cleanCacheByKey(String id, String ip){
    H5CommonCacheModel model = new H5CommonCacheModel();
    model.id = id;
    model.ip = ip;

    HashMap<String, Object> hashMap = new HashMap<String, Object>();
    // The filter becomes {"id": id, "ip": ip}, so only rows matching both columns are affected.
    hashMap.put(model.getKey(), model.getValue());
    hashMap.put(model.getSecondKey(), model.ip);

    int count = CommDao.getInstance().delete(model, hashMap, H5CommonCacheModel.class);
    return count;
  }

  /**
   * 根据id 和 ip 获取公共数据库缓存内容
   */
  public static String getCacheString(String id, String ip){
    H5CommonCacheModel model = new H5CommonCacheModel();
    model.id = id;
    model.ip = ip;

    HashMap<String, Object> hashMap = new HashMap<String, Object>();
    hashMap.put(model.getKey(), model.getValue());
    hashMap.put(model.getSecondKey(), model.ip);

    List<?> list = CommDao.getInstance().queryByKey(model, hashMap, H5CommonCacheModel.class);
    String returnStr = "";
    // The stored row is used only when exactly one row matches. With zero or several matches, the
    // probe model is kept, and its data was never set, so the method returns null rather than "".
    model = list != null && list.size() == 1 ? (H5CommonCacheModel)list.get(0) : model;
    returnStr = model.data;
    return returnStr;
  }

  /**
   * 保存数据到数据库
   */
  public static void saveCacheString(String id, String ip, String data){
    H5CommonCacheModel model = new H5CommonCacheModel();
    model.id = id;
    model.ip = ip;
    model.data = data;

    HashMap<String, Object> hashMap = new HashMap<String, Object>();
    hashMap.put(model.getKey(), model.getValue());
    hashMap.put(model.getSecondKey(), model.ip);

    // Uses the same two-column filter, so the row for this exact (id, ip) pair is the one created
    // or updated.
    CommDao.getInstance().createOrUpdateByKeys(model, hashMap, H5CommonCacheModel.class);
  }
}
