/*
 * Contract for a local key-value store of primitives, strings, byte arrays, Serializable objects
 * and lists. The typed getters take a default value or a target class for the stored type. Floats
 * are written with safeFloat and bytes with safeBytes; getBytes takes no default. Like IService,
 * it adds no behaviour beyond these declarations.
 */
package com.selmetix.init.config;

import java.io.Serializable;
import java.util.List;

public interface IKeyValLocalCache extends IService {

    void saveBoolean(String key, boolean value);

    boolean getBoolean(String key, boolean defValue);

    void saveInt(String key, int value);

    int getInt(String key, int defValue);

    void saveLong(String key, long value);

    long getLong(String key, long defValue);

    double getDouble(String key, double defValue);

    void saveDouble(String key, double value);

    float getFloat(String key, float defValue);

    public String getCache(final String key, String defaultValue);

    public <T> List<T> getCacheList(final String key, final Class<T> clazz);

    public <T extends Serializable> T getCacheObject(final String key, final Class<T> clazz);

    void saveCache(String key, String value);

    void deleteCache(String key);

    void saveCacheObject(String key, Serializable value);

    void saveCacheList(String key, List<Object> value);

    void safeFloat(String key, float value);

    void safeBytes(String key, byte[] value);

    byte[] getBytes(String key);

}
