package app.jump.value;

import com.selmetix.init.config.ConfigNotifyListener;

import app.callback.ValueReceiver;
import sky.client.SkyRequestInfo;

public interface ConfigAccess extends SkyRequestInfo {

    void refresh();

    void reset();

    boolean isEnabled();

    String getConfigName();

    Object getCachedValue(Object k);

    void setValue(Object k, Object v);

    <T> T getValue2(Object name, Class<T> paramType);

    <T extends ConfigNotifyListener> void registerListener(final Class<T> cls, final T listener);

    <T extends ConfigNotifyListener> void addListener(final Class<T> cls, final ValueReceiver<T> callback);

    <T> void addCallback(Object key, Provider<T> provider);

    <T> T getService(Class<T> cls);
}
