/*
 * Stores arbitrary objects as JSON strings in CommonCacheModel rows keyed by a cache id, writing
 * through CommDao's key-based upsert and reading through its key-based lookup.
 */
package com.selmetix.db;

import com.selmetix.db.orm.model.CommonCacheModel;

import app.util.JsonUtil;

import java.util.List;

public class CommonCacheUtil {

    /**
     * Deletes every cache row; returns the count, or -1 when the delete fails.
     */
    public static int cleanCache(){
        return CommDao.getInstance().delete(CommonCacheModel.class);
    }

    public static void saveCache(String cacheId,Object dataObj){
        // Exceptions from serializing or saving are printed and dropped; if serialization fails,
        // the upsert is never reached and the old entry stays.
        try {
            CommonCacheModel cache=new CommonCacheModel();
            cache.id=cacheId;
            cache.data=JsonUtil.toJson(dataObj);
            CommDao.getInstance().createOrUpdateByKey(cache,CommonCacheModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void saveCacheString(String cacheId,String json){
        CommonCacheModel cache=new CommonCacheModel();
        cache.id=cacheId;
        cache.data=json;
        CommDao.getInstance().createOrUpdateByKey(cache,CommonCacheModel.class);
    }
    public static Object getCacheObject(String cacheId,Class<?> cls){
        try {
            CommonCacheModel cache=new CommonCacheModel();
            cache.id=cacheId;
            List<CommonCacheModel> list = CommDao.getInstance().queryByKey(cache, CommonCacheModel.class);
            // A stored row is used only when exactly one matches; otherwise the data of the
            // freshly built model is checked, which this code never assigned.
            if (list!=null&&list.size()==1){
                cache = list.get(0);
            }
            if (cache.data!=null){
                return JsonUtil.fromJson(cache.data, cls);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public static List<?> getCacheList(String cacheId, Class<?> cls){
        CommonCacheModel cache=new CommonCacheModel();
        cache.id=cacheId;
        List<CommonCacheModel> list = CommDao.getInstance().queryByKey(cache, CommonCacheModel.class);
        if (list!=null&&list.size()==1){
            cache = list.get(0);
        }

        // Same single-match rule as getCacheObject, but without a try block, so any exception
        // reaches the caller.
        if (cache.data!=null){
            return JsonUtil.fromJsonList(cache.data, cls);
        }
        return null;
    }
}
