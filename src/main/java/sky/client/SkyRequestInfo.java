package sky.client;

import app.net.ServerGroup;

import java.util.List;
import java.util.Map;

public interface SkyRequestInfo {
    String getScheme();

    String getHost();

    String getPath();

    String getQuery();

    String getSignature();

    String getVersion();

    String getDescription();

    Map<String, ServerGroup> getHeaders();

    int getSerialCount();

    boolean isLogEnabled();

    String getUnit();

    String getName();

    int getAppClass();

    int getCommandId();

    List<String> getTags();

    String getParamName(int i);

    boolean isEncrypted();

    int getRetryLimit(int code);

    boolean isCached();

    String getLabel();

    String getToken();
}
