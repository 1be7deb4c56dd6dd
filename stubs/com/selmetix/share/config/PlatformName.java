// Stand-in for the WeChat sign-in of the share SDK (com.selmetix.share), which no registry serves.
package com.selmetix.share.config;

/** Platforms the share SDK can authorize with. */
public final class PlatformName {
    public static final String WeChat = "WeChat";

    private PlatformName() {
    }
}
