package sky.client;

import sky.protocol.codec.SkyRequest;
import sky.protocol.codec.SkyResponse;

public interface SkyChannel {
    int connect(String host, int port);

    boolean isTerminated();

    boolean post(SkyRequest skyRequest);

    boolean postMessage(SkyRequest skyRequest);

    int resolveHost(String host);

    SkyResponse sendSync(SkyRequest skyRequest);

    int nextSerial(boolean async);

    boolean isConnected();

    void terminate();
}
