/*
 * Gathers server addresses, URLs, cache keys and file-system paths used across the app, most of
 * them computed once when the class is first loaded. Paths are built by joining a base directory,
 * folder names and File.separator, so each directory constant ends with a separator and can take a
 * file name directly. Static fields are set in the order written, so a field may only use fields
 * declared above it. StationMAP ties each server code to its station addresses, and the four
 * methods build download locations at call time, three of them from a Context's external Downloads
 * folder.
 */
package com.selmetix.wfc.enterprise;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;

public final class Constants {

    public static final String IP1 = "203.0.113.10";

    public static final String IP2 = "203.0.113.11";

    public static final String IP3 = "station.vendor.example";

    public static final String BASE_HTTP_URL = "https://gateway.vendor.example/";

    /**
     * Fixed to the first production address when compiled; it is not looked up in StationMAP.
     */
    public static final String CURRENT_IP = IP1;

    /**
     * Read once at class load, preferring the application instance and falling back to appContext,
     * so one of them must be set before this class is first initialised; reading a compile-time
     * constant such as IP1 does not trigger that initialisation.
     */
    public static final File FILES_DIR = WFCPublicApplication.getInstance() == null ? WFCPublicApplication.appContext.getFilesDir() : WFCPublicApplication.getInstance().getFilesDir();

    public static final String FILE_DIRECTORY_TELESCOPE = FILES_DIR + File.separator + "telescope" + File.separator;

    public static final String WEB_PLUGIN_NAME = "telescope.zip";

    /**
     * File URL for the credit folder inside the telescope directory; LOGIN_URL below appends
     * index.html#login, so that page opens with #login as its fragment.
     */
    public static final String URL_BASE = "file:///" + FILE_DIRECTORY_TELESCOPE + "credit" + File.separator;

    private static final Context APP_CONTEXT = WFCPublicApplication.getInstance() == null ? WFCPublicApplication.appContext : WFCPublicApplication.getInstance();

    /**
     * Uses the external cache directory and falls back to internal cache when getExternalCacheDir
     * returns null, as it does when shared storage is unavailable.
     */
    public static final String CACHE_PATH = APP_CONTEXT.getExternalCacheDir() == null? APP_CONTEXT.getCacheDir().getPath():APP_CONTEXT.getExternalCacheDir().getPath();

    public static final String APK_NAME = "WindEnterprise.apk";

    public static final String LOGIN_URL = URL_BASE + "index.html" + "#login";

    public static final String CACHE_KEY_STATION = "CACHE_KEY_STATION";

    public static final String CACHE_KEY_IP = "CACHE_KEY_IP";

    public static final String FILE_DIRECTORY_ONLINE_UNZIP = FILES_DIR + File.separator + "telescope_online" + File.separator;

    /**
     * The unzip root above with a nested telescope folder, e.g.
     * FILES_DIR/telescope_online/telescope/.
     */
    public static final String FILE_DIRECTORY_ONLINE = FILES_DIR + File.separator + "telescope_online" + File.separator + "telescope" + File.separator;

    public static final String DOWNLOAD_APK_PATH = CACHE_PATH + File.separator + "upgrade" + File.separator;

    public static final String DOWNLOAD_PLUGIN_PATH = CACHE_PATH + File.separator + "telescope" + File.separator;

    public static final String IP_DEV = "10.102.16.20";

    public static final String IP_EXP = "203.0.113.12";

    public static final String IP_TEST = "10.202.32.15";

    /**
     * Server codes are Strings used as StationMAP keys, so lookups must pass "0" to "3", not ints.
     */
    public static final String SERVER_PRODUCT = "0";

    public static final String SERVER_TEST = "1";

    public static final String SERVER_DEV = "2";

    public static final String SERVER_EXPR = "3";

    public static String PRIVACY_KEY = "PRIVACY_KEY";

    public static boolean debugBackDoor = false;

    public static final String DEFAULT_APK_URL = "http://gateway.vendor.example/download/package/apk/wind-gel.apk";

    /**
     * Filled with String.format: the first %s takes the native version and the second the web
     * version.
     */
    public static final String UPGRADE_URL_FORMAT = BASE_HTTP_URL + "update/info/app?localNativeVer=%s&localWebVer=%s&terminalType=gel";

    public static final String[] ARR0_STATION_IP_PRODUCT = {IP1, IP2, IP3};

    public static final String[] ARR1_STATION_IP_TEST = {IP_TEST};

    public static final String[] ARR2_STATION_IP_DEV = {IP_DEV};

    public static final String[] ARR3_STATION_IP_EXPR = {IP_EXP};

    /**
     * The product code maps to three addresses in the order IP1, IP2, IP3, and every other code
     * maps to one. A code outside "0" to "3" gets null from get.
     */
    public final static HashMap<String, String[]> StationMAP = new HashMap<>();


    /**
     * Runs after the array fields above because static initialisers run in textual order.
     */
    static
    {
        StationMAP.put(SERVER_PRODUCT, ARR0_STATION_IP_PRODUCT);
        StationMAP.put(SERVER_TEST, ARR1_STATION_IP_TEST);
        StationMAP.put(SERVER_DEV, ARR2_STATION_IP_DEV);
        StationMAP.put(SERVER_EXPR, ARR3_STATION_IP_EXPR);
    }

    /**
     * App-specific Downloads folder on external storage plus WFCUpgrade.apk; getDirTelescope and
     * getDirUpgradePackage build on the same base.
     */
    public static final String getForceDownloadAPKPath(Context context){
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "WFCUpgrade.apk";
    }

    public static final String getDownloadAPKPath(Context context){
        return "/storage/emulated/0/Download/WFCUpdate.apk";
    }

    public static final String getDirTelescope(Context context){return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "telescope" + File.separator;}

    public static final String getDirUpgradePackage(Context context){return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "upgrade_package.zip";}
}
