/*
 * Records the last status code seen on five network channels and renders them as readable labels
 * for logging.
 */
package app.net.state;

/**
 * Every field starts at -100, which statusText renders as 未登录或已登出, until it is overwritten.
 */
public class NetState {

    /**
     * sky 网络状态
     */
    public int skyStatus = -100;

    /**
     * im 网络状态
     */
    public int skyImStatus = -100;

    /**
     * speed 网络状态
     */
    public int speedStatus = -100;

    /**
     * cos 网络状态
     */
    public int cosmosStatus = -100;

    /**
     * last net status
     */
    public int lastNetStatus = -100;

    /**
     * Maps a status code to a fixed Chinese label; -1 and -2 share one label, and any code without
     * a case falls back to its digits, so 7 becomes "7".
     */
    public static String statusText(int status) {
        String text;
        switch (status) {
            case -100:
                text = "未登录或已登出";
                break;
            case -2:
            case -1:
                text = "网络断开";
                break;
            case 0:
                text = "网络已连接";
                break;
            case 1:
                text = "网络恢复";
                break;
            case 101:
                text = "网速慢";
                break;
            case -1002:
                text = "连接未断开，但网络不可用";
                break;
            case -1001:
                text = "多次重连失败";
                break;
            case -1003:
                text = "正在连接";
                break;
            default:
                text = "" + status;
                break;
        }
        return text;
    }

    @Override
    public String toString() {
        // The printed keys carry a last prefix that the field names lack; for example, skyStatus
        // is printed as lastSkyStatus.
        return "BaseNetState{" +
                "lastSkyStatus=" + statusText(skyStatus) +
                ", lastImSkyStatus=" + statusText(skyImStatus) +
                ", lastSpeedStatus=" + statusText(speedStatus) +
                ", lastCosmosStatus=" + statusText(cosmosStatus) +
                ", lastNetStatus=" + statusText(lastNetStatus) +
                '}';
    }
}
