/*
 * Holds switches for how the shell handles H5 pages, plus a URL cache blacklist that
 * isHttpCacheBlackUrl checks.
 */
package com.selmetix.shell;

import com.selmetix.init.iface.IData;

import app.util.TextUtil;

/**
 * H5 和Native的通讯
 */
public class ShellConfig implements IData {

    /**
     * 是否改成从API URL发起
     */
    public boolean isEnableH5hook = true;

    /**
     * 是否启用H5资源压缩包
     */
    public boolean isEnableH5ResCache = true;

    /**
     * 是否使用URL白名单
     */
    public boolean isEnableH5UrlWhitelist = true;

    /**
     * 是否使用Native直接发UA
     */
    public boolean isEnableNativeHttpsAddHeaders = true;

    public boolean isEnableWebViewCache = false;

    public boolean isEnablePreLoadUrl = false;

    public boolean isRepeatUseWebView = false;

    /**
     * 缓存黑名单
     */
    public String[] httpCacheBlackList = new String[0];

    /**
     * Returns true when the URL matches any blacklist entry under TextUtil.containsWithCase; a
     * null list, an empty list or no match returns false.
     */
    public boolean isHttpCacheBlackUrl(String httpUrl) {
        if (httpCacheBlackList == null) {
            return false;
        }

        for (String blackUrl : httpCacheBlackList) {
            // Entries that fail the containsWithCase test against "/" are skipped, so they never
            // cause a match.
            if (!TextUtil.containsWithCase(blackUrl, "/", true)) {
                continue;
            }
            if (TextUtil.containsWithCase(httpUrl, blackUrl, true)) {
                return true;
            }
        }
        return false;
    }
}
