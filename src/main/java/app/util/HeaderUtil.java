package app.util;

import java.util.Map;

import app.net.ServerListManager;
import app.net.ServerListManager.ServerGroup;

/**
 * 默认服务地址表：配置未给出服务列表时使用（Sky 服务指向本机站点，与 sky_recommend_sites_rsq.json 一致）。
 */
public class HeaderUtil {

    public static final String DEFAULT_SKY_ADDRESS = "127.0.0.1:9443";

    public static void fillDefaults(Map<String, ServerGroup> map) {
        put(map, ServerListManager.skyServerName, DEFAULT_SKY_ADDRESS);
        put(map, ServerListManager.skyServerImName, DEFAULT_SKY_ADDRESS);
    }

    private static void put(Map<String, ServerGroup> map, String name, String address) {
        ServerGroup group = new ServerGroup();
        group.defaultAddress = address;
        map.put(name, group);
    }
}
