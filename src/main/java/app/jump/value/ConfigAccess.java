package app.jump.value;

import com.selmetix.init.config.ConfigNotifyListener;

import app.callback.ValueReceiver;
import sky.client.SkyRequestInfo;

/**
 * Extends SkyRequestInfo, so every implementation also has to serve as request info for the sky
 * client.
 */
public interface ConfigAccess extends SkyRequestInfo {

    void refresh();

    void reset();

    boolean isEnabled();

    String getConfigName();

    /**
     * Keys are plain Objects. ConfigHelper uses a Class both as the key and as the expected value
     * type.
     */
    Object getCachedValue(Object k);

    void setValue(Object k, Object v);

    <T> T getValue(Object name, Class<T> paramType);

    <T extends ConfigNotifyListener> void registerListener(final Class<T> cls, final T listener);

    <T extends ConfigNotifyListener> void addListener(final Class<T> cls, final ValueReceiver<T> callback);

    <T> void addCallback(Object key, Provider<T> provider);

    <T> T getService(Class<T> cls);

    /** The app's id as text (the numeric id of its command type), e.g. for the defender SDK. */
    String getAppId();

    /** The key the analytics (Eagle) records carry as their type; empty switches analytics off. */
    String getAppKey();

    /** The two parts of the channel name "prefix.suffix" the analytics and defender report. */
    String getChannelPrefix();

    String getChannelSuffix();
}
