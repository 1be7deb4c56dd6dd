/*
 * Sets up the process: it attaches a locale-adjusted base context and initialises routing and the
 * init manager with a fixed configuration. Once the user has agreed to the privacy agreement, it
 * also starts the X5 web engine and a network status listener. The config object's onInit picks
 * the server site from a stored station index and starts login and Sky components, and onRelease
 * tears login down. initX5Environment is guarded by a flag, so its setup runs once per application
 * instance, whether it is reached from onCreate or called later after consent.
 */
package com.selmetix.wfc.enterprise;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.safe.SdkSafeContext;
import com.tencent.smtt.sdk.QbSdk;
import com.selmetix.init.config.BaseConfig;
import com.selmetix.init.config.DefaultConfig;
import com.selmetix.init.config.SkyServerBlock;
import com.selmetix.log.crash.CrashReportService;
import com.selmetix.shell.h5hook.H5HookJavascriptInterface;
import com.selmetix.wfc.enterprise.widgets.GELX5WebView;

import app.contacts.AgreementStore;
import app.contacts.AppPaths;
import app.contacts.UrlConfig;
import app.login2.LoginEntry;
import app.privacy.sky.SkyInitHolder;
import sky.init.SkyInitializer;
import app.log.LogHelper;
import app.pinyin.DeviceUtils;
import app.pinyin.LanguageUtils;
import app.util.SpUtil;
import app.init.InitManager;
import app.jump.value.ConfigHelper;
import app.crash.CrashHandler;
import app.net.NetworkManager;
import app.sky.listener.SkyStatusDispatcher;
import app.sky.listener.SkyStatusListener;
import app.net.state.NetState;
import app.core.util.ServiceLauncher;
import app.bridge.AppInitializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class WFCPublicApplication extends Application {
    /**
     * Assigned in onCreate, so it is null before then.
     */
    public static Context appContext;

    /**
     * Process-wide map from string key to web view; because it is static, entries outlive any
     * activity that holds them.
     */
    public static HashMap<String, GELX5WebView> wkWebViews = new HashMap<>();

    /**
     * Set true on the first initX5Environment call; later calls skip the engine setup.
     */
    public boolean x5InitStarted= false;

    public static WFCPublicApplication instance;
    public static WFCPublicApplication getInstance(){
        return instance;
    }

    /**
     * Applies the locale to the Configuration taken from base's resources and builds a new context
     * from it. On API 24+ it also installs a one-entry LocaleList as the process default. The
     * result is returned inside a plain ContextWrapper.
     */
    public static Context wrapContextWithLocale(Context base, Locale locale) {
        Configuration config = base.getResources().getConfiguration();
        Context newBase;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
            newBase = base.createConfigurationContext(config);
        } else {
            config.setLocale(locale);
            newBase = base.createConfigurationContext(config);
        }
        return new ContextWrapper(newBase);
    }

    public MutableContextWrapper getMutableBaseContext() {
        // The cast holds only because attachBaseContext always wraps the incoming base in a
        // MutableContextWrapper.
        return (MutableContextWrapper)super.getBaseContext();
    }
    @Override
    public void attachBaseContext(Context base) {
        // Attaching a mutable wrapper first lets the localized context be swapped in afterwards,
        // since a ContextWrapper's base can only be attached once.
        super.attachBaseContext(new MutableContextWrapper(base));
        AppInitializer.init(this);
        // The locale is read after AppInitializer.init runs, and the localized context then
        // replaces the original base inside the wrapper.
        Locale currentLocale = LanguageUtils.getLocale();
        Context newBase = wrapContextWithLocale(base, currentLocale);
        getMutableBaseContext().setBaseContext(newBase);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ARouter.init(this);
        // Must run before anything reads appContext or getInstance. config is a field initializer,
        // so it already exists here because field initializers run during construction.
        appContext = this.getApplicationContext();
        instance=this;
        InitManager.init(this, config, true);
        CrashHandler.setLogOnlyHandler();
        //用户已同意隐私协议时，直接进行后续初始化
        if(AgreementStore.INSTANCE.hasAgreed(this)){
            initX5Environment(false);
        }
        //进行java 崩溃的捕获。
        CrashHandler.getInstance().install();
    }

    /**
     * Supplies fixed identity values to InitManager: app id 2 for any type, client version 42 and
     * terminal type "GEL.M_Android". It also supplies the onInit and onRelease steps. onInit
     * resolves the server URL first, then registers the component and starts login and the Sky
     * components.
     */
    public final BaseConfig config = new DefaultConfig(WFCPublicApplication.this) {

        @Override
        public void onInit() {
            super.onInit();
            updateServerUrl();
            registerComponent("SafeApplication", SafeApplicationImpl.class.getName());

            LoginEntry.INSTANCE.init(getContext(), this);
            SkyInitHolder.Companion.start();
            SkyInitializer.INSTANCE.init();
            //启动httpheader的管理器
            H5HookJavascriptInterface.enableHeadersForAll(true);
        }

        @Override
        public void onRelease() {
            ConfigHelper.init(this);
            LoginEntry.INSTANCE.destroy();
        }

        @Override
        public boolean isDebugMode() {
            return false;
        }

        @Override
        public int getAppId(int type) {
            return 2;
        }

        @Override
        public int getClientVersion() {
            return 42;
        }

        @Override
        public String getTerminalType() {
            return "GEL.M_Android";
        }

        @Override
        public String getVersionName() {
            return "S23";
        }

        @Override
        public String getTerminalCode(int type) {
            if (type == 5)
                return "S23";
            return "312";
        }

        @Override
        public String getTerminalCode() {
            return "312";
        }
    };

    public int getStationIndex() {
        // Reads the same preference key as updateServerUrl, defaulting to 0.
        return SpUtil.getInstance().getInt("CACHE_KEY_STATION", 0);
    }

    public void updateServerUrl() {
        // Only indices 0, 1 and 2 select their own entry; anything else, such as a stored 5 or -1,
        // falls back to sites[0]. The array must hold at least three entries for index 2 to work.
        final int stationIndex = SpUtil.getInstance().getInt("CACHE_KEY_STATION", 0);
        // the stations' addresses are settings (res/values/strings_sites.xml)
        final String[] sites = getResources().getStringArray(com.selmetix.enterprise.R.array.station_sites);
        if (stationIndex == 0) {
            AppPaths.siteUrl = sites[0];
        } else if (stationIndex == 1) {
            AppPaths.siteUrl = sites[1];
        }else if (stationIndex == 2) {
            AppPaths.siteUrl = sites[2];
        }else {
            AppPaths.siteUrl = sites[0];
        }

        // Called on every path, after siteUrl has been assigned.
        UrlConfig.initUrls();
    }

    //x5浏览器初始化，整个App只需要初始化一次即可。延迟初始化，用户同意隐私协议最初后初始化
    public void initX5Environment(boolean b) {
        // Runs on every call, outside the once-only guard.
        DeviceUtils.getDeviceId(this);
        // The flag is set before the work starts, so a second call, from onCreate or after
        // consent, skips everything below.
        if(!x5InitStarted){
            x5InitStarted= true;

            // Registers an empty initializer list, then attaches this application to the instance
            // InitManager returns.
            InitManager.addInitializers(new ArrayList<>());

            InitManager.requireInstance().attachApplication(this);

            QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
                @Override
                public void onViewInitFinished(boolean b) {
                    LogHelper.debug("x5log", "onViewInitFinished is " + b);
                }

                @Override
                public void onCoreInitFinished() {

                }
            };
            // These settings are passed to QbSdk before either of the init calls below.
            HashMap<String, Object> map = new HashMap<>();
            map.put("use_private_classloader", true);
            map.put("use_speedy_classloader", true);
            map.put("use_dexloader_service", true);
            QbSdk.initTbsSettings(map);
            //允许在无wifi的情况下下载
            QbSdk.setDownloadWithoutWifi(true);
            SdkSafeContext sdkSafeContext = SdkSafeContext.c(this);
            sdkSafeContext.d("x5浏览器");
            sdkSafeContext.b(false);
            sdkSafeContext.a(new String[]{getPackageName()});
            // true requests only QbSdk.preInit; onCreate passes false, which runs the full
            // initX5Environment.
            if(b){
                QbSdk.preInit(sdkSafeContext, cb);
            }else{
                QbSdk.initX5Environment(sdkSafeContext, cb);
            }

            //sky登录成功后启动异常文件上报
            NetworkManager.getInstance().registerListener(new SkyStatusListener() {
                @Override
                public void onSkyLoginResp(int i) {
                    // Only a response code of 0 starts the crash report service, with the intent
                    // restricted to this app's own package.
                    if (0 == i) {
                        /*
                         * 启动异常文件上报
                         */
                        Intent intent = new Intent(InitManager.getApplicationContext(), CrashReportService.class);
                        intent.setPackage(InitManager.getApplicationContext().getPackageName());
                        ServiceLauncher.startService(InitManager.getApplicationContext(), intent,false);
                    }
                }

                @Override
                public void onCosmosStatusChange(int i, String s) {
                    // This and the remaining callbacks forward their arguments unchanged to
                    // SkyStatusDispatcher, passing this listener as the source.
                    SkyStatusDispatcher.notifyCosmosStatus(this, i, s);
                }

                @Override
                public void onImSkyStatusChange(int i, String s) {
                    SkyStatusDispatcher.notifyImSkyStatus(this, i, s);
                }

                @Override
                public boolean onInterruptFirstLoginCall(boolean b, int i) {
                    return SkyStatusDispatcher.notifyInterruptFirstLogin(this, b, i);
                }

                @Override
                public void onNetWorKStatusChange(NetState netState, int i, int i1) {
                    SkyStatusDispatcher.notifyNetworkStatus(this, netState, i, i1);

                }

                @Override
                public void onSkySiteChanged(SkyServerBlock skyServerBlock, SkyServerBlock skyServerBlock1) {
                    SkyStatusDispatcher.notifySkySiteChanged(this, skyServerBlock, skyServerBlock1);

                }

                @Override
                public void onSkyStatusChange(int i, String s) {
                    SkyStatusDispatcher.notifySkyStatus(this, i, s);
                }

                @Override
                public void onSpeedStatusChange(int i, String s) {
                    SkyStatusDispatcher.notifySpeedStatus(this, i, s);
                }



            });
        }
    }

}
