// Stand-in for the WeChat sign-in of the share SDK (com.selmetix.share), which no registry serves.
package com.selmetix.share.listener;

/** Result of a third-party authorization. */
public interface AuthResultListener {
    void onAuthSuccess(String platform, String code);

    void onAuthFailed(String platform, int errorCode, String message);
}
