package app.core.util.env;

import android.content.Context;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;

import java.util.List;

/**
 * 运行环境：网络是否可用，应用签名。
 */
public final class AppEnvUtils {

    private AppEnvUtils() {
    }

    public static boolean isNetworkAvailable() {
        return NetworkUtils.isConnected();
    }

    /** 环境就绪（网络可用）时才连接服务器 */
    public static boolean isReady() {
        return isNetworkAvailable();
    }

    public static boolean isEnvReady() {
        return isReady();
    }

    public static String getQuery(Context context) {
        return context.getPackageName();
    }

    /** 应用签名的 MD5，取不到时为空串 */
    public static String getSignature(Context context) {
        List<String> md5 = AppUtils.getAppSignaturesMD5(context.getPackageName());
        return md5 == null || md5.isEmpty() ? "" : md5.get(0);
    }
}
