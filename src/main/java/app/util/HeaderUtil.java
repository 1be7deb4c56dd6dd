package app.util;

import java.util.Map;

import com.selmetix.enterprise.R;
import com.selmetix.sky.api.SkyInitApi;

import app.net.ServerListManager;
import app.net.ServerListManager.ServerGroup;

/**
 * 默认服务地址表：配置未给出服务列表时使用（地址取自设置 sky_default_server_address，指向本机的 Sky 站点）。
 */
public class HeaderUtil {

    public static void fillDefaults(Map<String, ServerGroup> map) {
        String address = SkyInitApi.context.getString(R.string.sky_default_server_address);
        put(map, ServerListManager.skyServerName, address);
        put(map, ServerListManager.skyServerImName, address);
    }

    private static void put(Map<String, ServerGroup> map, String name, String address) {
        ServerGroup group = new ServerGroup();
        group.defaultAddress = address;
        map.put(name, group);
    }
}
