package app.net.state;

public class NetState {

    /**
     * sky 网络状态
     */
    public int lastSkyStatus = -100;

    /**
     * im 网络状态
     */
    public int lastImSkyStatus = -100;

    /**
     * speed 网络状态
     */
    public int lastSpeedStatus = -100;

    /**
     * cos 网络状态
     */
    public int lastCosmosStatus = -100;

    /**
     * last net status
     */
    public int lastNetStatus = -100;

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
        return "BaseNetState{" +
                "lastSkyStatus=" + statusText(lastSkyStatus) +
                ", lastImSkyStatus=" + statusText(lastImSkyStatus) +
                ", lastSpeedStatus=" + statusText(lastSpeedStatus) +
                ", lastCosmosStatus=" + statusText(lastCosmosStatus) +
                ", lastNetStatus=" + statusText(lastNetStatus) +
                '}';
    }
}
