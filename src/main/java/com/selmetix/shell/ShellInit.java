/*
 * Registers the shell web view layer with the app's initialization framework and relays connection
 * status events. `attach` loads the "ShellWebView" config section, falling back to a built-in
 * default. `onCreate` then sets up the H5 cache, subscribes this object to network callbacks and
 * registers a factory so `WebViewCache` can create `ShellWebView` instances. Every status callback
 * is handed to `SkyStatusDispatcher` with this object as the source. A successful login with the
 * H5 URL whitelist enabled triggers an authorization-info request.
 */
package com.selmetix.shell;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.selmetix.init.config.SkyServerBlock;
import com.selmetix.init.iface.Initializer;
import com.selmetix.init.iface.ProcessSet;
import com.selmetix.shell.cache.WebViewCache;
import com.selmetix.shell.cache.WebViewFactory;
import com.selmetix.shell.h5hook.InfoAuthorizationManager;
import com.selmetix.shell.h5hook.cache.H5Cache;
import com.selmetix.sky.SkyInit;

import app.init.InitManager;
import app.jump.value.ConfigAccess;
import app.net.NetworkManager;
import app.net.state.NetState;
import app.sky.listener.SkyStatusDispatcher;
import app.sky.listener.SkyStatusListener;

import java.util.ArrayList;
import java.util.List;

public class ShellInit implements Initializer, SkyStatusListener {
    /**
     * Builds `ShellWebView` instances for `WebViewCache`; `preLoadUrl` is empty, so preloading
     * through this factory does nothing.
     */
    public static final WebViewFactory<ShellWebView> SHELL_FACTORY = new WebViewFactory<ShellWebView>() {
        @Override
        public ShellWebView createWebView(Context context) {
            return new ShellWebView(context);
        }

        @Override
        public Class<ShellWebView> getType() {
            return ShellWebView.class;
        }

        @Override
        public int getCacheMaxCount() {
            // The maximum count this factory reports to the cache for `ShellWebView` instances.
            return 3;
        }

        @Override
        public void preLoadUrl(String url) {
        }
    };
    /**
     * Shared default used before `attach` runs and as the fallback when the config section yields
     * no value.
     */
    private static final ShellConfig S_DEFAULT_SHELL_CONFIG = new ShellConfig();
    /**
     * Null until `attach` runs, so `getShellConfig` must handle that case.
     */
    private static ShellConfig sShellConfig;

    public static Application getApp() {
        return InitManager.getApplicationContext();
    }

    public static ConfigAccess getConfig() {
        return InitManager.getConfig();
    }

    public static ShellConfig getShellConfig() {
        // Callers get the shared default object until `attach` has stored a loaded config.
        return sShellConfig == null ? S_DEFAULT_SHELL_CONFIG : sShellConfig;
    }

    @Override
    public Initializer attach(Context context, ConfigAccess config) {
        // Reads the "ShellWebView" section as a `ShellConfig`, passing the default as the fallback
        // value.
        sShellConfig = InitManager.getWithDefault("ShellWebView", ShellConfig.class, S_DEFAULT_SHELL_CONFIG);
        return this;
    }

    @Override
    public List<Class<? extends Initializer>> dependencies() {
        List<Class<? extends Initializer>> result = new ArrayList<>();
        // `SkyInit` is the only dependency this initializer declares.
        result.add(SkyInit.class);
        return result;
    }

    @Override
    public void onCreate() {
        H5Cache.INSTANCE.init();
        // After this call, network changes arrive in `onNetWorKStatusChange`, which forwards them
        // to the dispatcher.
        NetworkManager.getInstance().registerListener(this);
        WebViewCache.INSTANCE.registerCacheFactory(SHELL_FACTORY);
    }

    @Override
    public void onTerminate() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void setSupportProcesses(ProcessSet processSet) {
        // Appends a process name built from the package, e.g. package "com.example.app" becomes
        // "com.example.app:webProcess".
        processSet.getSupportProcessesList().add(getApp().getPackageName() + ":webProcess");
    }

    @Override
    public boolean onInterruptFirstLoginCall(boolean express, int accountScope) {
        // Returns the dispatcher's answer unchanged.
        return SkyStatusDispatcher.notifyInterruptFirstLogin(this, express, accountScope);
    }

    /**
     * Builds a new `InfoAuthorizationManager` for each qualifying login; a nonzero code or a false
     * whitelist flag does nothing.
     */
    @Override
    public void onSkyLoginResp(int errorCode) {
        // 0 means the login succeeded
        if (errorCode == 0 && getShellConfig().isEnableH5UrlWhitelist) {
            (new InfoAuthorizationManager()).requestAuthInfoAndSave();
        }
    }

    @Override
    public void onSkySiteChanged(SkyServerBlock oldSite, SkyServerBlock newSite) {
        // All forwarding callbacks below pass `this` as the source, followed by their arguments
        // unchanged.
        SkyStatusDispatcher.notifySkySiteChanged(this, oldSite, newSite);
    }

    @Override
    public void onImSkyStatusChange(int imSkyLoginState, String skyReason) {
        SkyStatusDispatcher.notifyImSkyStatus(this, imSkyLoginState, skyReason);
    }

    @Override
    public void onCosmosStatusChange(int cosmosState, String cosmosReason) {
        SkyStatusDispatcher.notifyCosmosStatus(this, cosmosState, cosmosReason);
    }

    @Override
    public void onSkyStatusChange(int skyState, String skyReason) {
        SkyStatusDispatcher.notifySkyStatus(this, skyState, skyReason);
    }

    @Override
    public void onNetWorKStatusChange(NetState netState, int reason, int detailReason) {
        SkyStatusDispatcher.notifyNetworkStatus(this, netState, reason, detailReason);
    }

    @Override
    public void onSpeedStatusChange(int speedState, String speedReason) {
        SkyStatusDispatcher.notifySpeedStatus(this, speedState, speedReason);
    }
}
