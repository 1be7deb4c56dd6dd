package app.pinyin;

import android.content.Context;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.NetworkUtils;

/**
 * 网络状态。网络类型：0 无网络，1 2G，2 3G，3 4G，4 WiFi/有线，5 5G，-1 未知。
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isConnected();
    }

    public static int getNetworkType(Context context) {
        return NetworkTypes.getNetworkType(context);
    }

    public static final class NetworkTypes {
        private NetworkTypes() {
        }

        public static int getNetworkType(Context context) {
            switch (NetworkUtils.getNetworkType()) {
                case NETWORK_NO:
                    return 0;
                case NETWORK_2G:
                    return 1;
                case NETWORK_3G:
                    return 2;
                case NETWORK_4G:
                    return 3;
                case NETWORK_WIFI:
                case NETWORK_ETHERNET:
                    return 4;
                case NETWORK_5G:
                    return 5;
                default:
                    return -1;
            }
        }
    }

    public static final class FileSizeFormatter {
        private FileSizeFormatter() {
        }

        /** 字节数转为易读的大小，如 1.5MB */
        public static String format(long bytes) {
            return ConvertUtils.byte2FitMemorySize(bytes);
        }
    }
}
