package app.http;

public class UrlUtil {

    /**
     * 判断是否为一个网络url
     *
     * @param url url地址
     */
    public static boolean isHttpUrl(String url) {
        boolean isHttpUrl = false;
        if (null == url) {
            return isHttpUrl;
        }
        String lowUrl = url.toLowerCase();
        if (lowUrl.startsWith("http://") || lowUrl.startsWith("https://")) {
            isHttpUrl = true;
        }
        return isHttpUrl;
    }
}
