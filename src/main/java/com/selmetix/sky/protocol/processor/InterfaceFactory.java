/*
 * Caches one proxy per interface and handle class. getInterface checks that the requested type is
 * an interface. getEntity then looks up a shared static map keyed by the module
 * MODULE.registerModule returns for that interface plus the handle's class name. On a miss it
 * builds the implementation through its BaseHandle constructor and stores the implementation's
 * proxy beside it. destoryInstance removes every module entry for a handle's class, and the map is
 * created lazily on the first lookup.
 */
package com.selmetix.sky.protocol.processor;

import com.selmetix.sky.api.BaseHandle;
import com.selmetix.sky.protocol.interf.IBaseBo;
import com.selmetix.sky.protocol.model.Entity;
import com.selmetix.sky.protocol.model.IntegerToken;
import com.selmetix.sky.protocol.model.MODULE;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class InterfaceFactory {
    /**
     * Maps (module, handle class name) to (proxy, implementation), so two handles of the same
     * class share the same entries.
     */
    private static Map<Entity<MODULE, String>, Entity<IBaseBo, BaseBo>> mBos;
    public static final IntegerToken SPEED_TOKEN = new IntegerToken(0);

    /**
     * Needs a public constructor taking exactly one BaseHandle; any reflective failure is printed
     * and yields null.
     */
    private static BaseBo buildBaseBo(Class<? extends BaseBo> clazz,BaseHandle handle) {
        try {
            Constructor<? extends BaseBo> constructor = clazz.getConstructor(BaseHandle.class);
            return constructor.newInstance(handle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void destoryInstance(BaseHandle handle) {
        if(handle == null || mBos == null){
            return;
        }
        String str = handle != null ? handle.getClass().getName():null;
        // The map has no index by handle, so a key is built for every MODULE value and removed;
        // keys that were never stored are simply absent.
        for (MODULE module:MODULE.values()){
            Entity<MODULE,String> entity = new Entity<MODULE, String>(module,str);
            mBos.remove(entity);
        }
    }

    private static Entity<IBaseBo, BaseBo> getEntity(Class<? extends IBaseBo> ifcClazz, Class<? extends BaseBo> clazz, BaseHandle handle) {
        if (mBos == null) {
            mBos = new HashMap<Entity<MODULE, String>, Entity<IBaseBo, BaseBo>>();
        }
        Entity<MODULE, String> entity = new Entity<MODULE, String>(
                MODULE.registerModule(ifcClazz),
                handle != null ? handle.getClass().getName():null);
        // A freshly built key can find an earlier entry only through Entity's equals and hashCode,
        // not by identity.
        Entity<IBaseBo, BaseBo> entityBo = mBos.get(entity);
        if (entityBo == null) {
            BaseBo bo = buildBaseBo(clazz,handle);
            IBaseBo ibo = (IBaseBo) bo.getProxy();
            entityBo = new Entity<IBaseBo, BaseBo>(ibo, bo);
            mBos.put(entity, entityBo);
        }
        return entityBo;
    }

    public static <T extends IBaseBo> T getInterface(Class<T> ifcClazz, Class<? extends BaseBo> clazz, BaseHandle handle) {
        if (!ifcClazz.isInterface()) {
            throw new IllegalArgumentException("class must be interface");
        }
        Entity<IBaseBo, BaseBo> entityBo = getEntity(ifcClazz, clazz, handle);
        // The first half of the stored entity is the proxy returned by getProxy, not the
        // implementation itself.
        return (T) entityBo.getK();
    }
}
