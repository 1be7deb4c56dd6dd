package sky.client;

import sky.protocol.codec.SkyRequest;
import sky.protocol.codec.SkyResponse;

public final class SkyChannelDefaults {
    public static int defaultResolve(SkyChannel skyChannel, String host) {
        return -1;
    }

    public static SkyResponse defaultRequest(SkyChannel skyChannel, SkyRequest skyRequest) {
        return null;
    }

    public static int defaultNextSerial(SkyChannel skyChannel, boolean async) {
        return -1;
    }
}
