package app.sky.protocol.defaults;

import com.selmetix.sky.protocol.interf.SkySerialList;

public final class SkySerialListDefaults {
    public static String getMockKey(SkySerialList skySerialList) {
        return "";
    }

    @Deprecated
    public static boolean isFromProtocal(SkySerialList skySerialList) {
        return true;
    }

    public static boolean toCacheClazz(SkySerialList skySerialList) {
        return false;
    }
}
