/*
 * Describes a request's metadata: address parts, signature, version, command and app ids, tags,
 * and terminal, session and device details, with defaults for the optional ones.
 */
package sky.client;

import app.net.ServerListManager.ServerGroup;
import app.util.HeaderUtil;

import java.util.HashMap;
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

    /**
     * Returns a new map on every call, filled by HeaderUtil.fillDefaults.
     */
    default Map<String, ServerGroup> getHeaders() {
        HashMap<String, ServerGroup> map = new HashMap<>();
        HeaderUtil.fillDefaults(map);
        return map;
    }

    int getSerialCount();

    default boolean isLogEnabled() {
        return true;
    }

    /**
     * Falls back to getName when no separate unit is given.
     */
    default String getUnit() {
        return getName();
    }

    String getName();

    default int getAppClass() {
        return -1;
    }

    int getCommandId();

    List<String> getTags();

    /**
     * The index is ignored; every index yields getName().
     */
    default String getParamName(int i) {
        return getName();
    }

    default boolean isEncrypted() {
        return false;
    }

    default int getRetryLimit(int code) {
        return getCommandId();
    }

    default boolean isCached() {
        return false;
    }

    default boolean isMd5SwitchOn() {
        return false;
    }

    default boolean isRecommendEnabled() {
        return false;
    }

    default int getForceSiteTag() {
        return 0;
    }

    String getLabel();

    String getToken();

    boolean isDebugMode();

    int getAppId(int type);

    int getClientVersion();

    String getTerminalType();

    String getVersionName();

    String getTerminalCode(int type);

    String getTerminalCode();

    String getSid();

    String getSource();

    String getSourceById(int appId);

    String getPlatform();

    String getDeviceModel();
}
