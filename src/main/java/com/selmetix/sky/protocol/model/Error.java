package com.selmetix.sky.protocol.model;

/**
 * 请求失败的种类
 */
public enum Error {
    NetDisconnected,
    SKYUNLOGIN,
    RequestTimeout,
    ServerError,
    ParseError,
    DataError;

    public static class ErrorParse {
        public static String parse2Str(Error error) {
            if (error == null) {
                return "请求失败";
            }
            switch (error) {
                case NetDisconnected:
                    return "网络连接已断开";
                case SKYUNLOGIN:
                    return "未登录";
                case RequestTimeout:
                    return "请求超时";
                case ServerError:
                    return "服务器错误";
                case ParseError:
                    return "数据解析错误";
                case DataError:
                default:
                    return "数据错误";
            }
        }
    }
}
