/*
 * Contract for a connection that connects to a host, posts requests, reports connected and
 * terminated state and can be terminated; resolveHost, sendSync and nextSerial default to -1, null
 * and -1.
 */
package sky.client;

import sky.protocol.codec.SkyRequest;
import sky.protocol.codec.SkyResponse;

public interface SkyChannel {
    int connect(String host, int port);

    boolean isTerminated();

    boolean post(SkyRequest skyRequest);

    boolean postMessage(SkyRequest skyRequest);

    default int resolveHost(String host) {
        return -1;
    }

    default SkyResponse sendSync(SkyRequest skyRequest) {
        return null;
    }

    default int nextSerial(boolean async) {
        return -1;
    }

    boolean isConnected();

    void terminate();
}
