/*
 * Static shortcuts over ConfigAccess: one reads a value keyed and typed by a single class, another
 * stores a value wrapped in a ValueHolder provider.
 */
package app.jump.value;

public final class ConfigHelper {

    public static Object getConfigValue(ConfigAccess provider, Class<?> cls) {

        return provider.getValue(cls, cls);
    }

    public static void init(ConfigAccess provider) {

    }

    public static void setConfigValue(ConfigAccess provider, Object name, Object value) {

        provider.addCallback(name, new ValueHolder<>(value));
    }
}
