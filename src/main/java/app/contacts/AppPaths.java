/*
 * Static locations the app reads and writes: folders under internal files and cache directories,
 * upgrade download paths, and local page URLs. Both directory roots are resolved once when the
 * class is loaded, using the application instance or, if that is null, its stored appContext.
 * Later constants are built from earlier ones, so static initialization order decides that
 * filesDir and cacheDir exist before the paths derived from them.
 */
package app.contacts;

import android.content.Context;
import android.os.Environment;

import com.selmetix.wfc.enterprise.WFCPublicApplication;

import java.io.File;

public final class AppPaths {
    /**
     * Resolved once at class load; if both the instance and appContext are null, class
     * initialization fails here.
     */
    public static final File filesDir = getAppContext(WFCPublicApplication.getInstance())
            .getFilesDir();

    private static Context getAppContext(WFCPublicApplication instance) {
        if (instance == null) {
            return WFCPublicApplication.appContext;
        } else {
            return WFCPublicApplication.getInstance();
        }
    }

    /**
     * Directory strings end with a separator so callers can append file names directly, as in
     * files/telescope/.
     */
    public static final String telescopeDir = filesDir + File.separator
            + "telescope" + File.separator;

    public static final String telescopeOnlineDir = filesDir + File.separator
            + "telescope_online" + File.separator;

    /**
     * The telescope folder nested inside telescope_online.
     */
    public static final String telescopeOnlineTelescopeDir = filesDir + File.separator
            + "telescope_online" + File.separator + "telescope" + File.separator;

    /**
     * Built by string concatenation, so a null external directory becomes the text "null" at the
     * start of the path.
     */
    public static final String getUpgradePackagePath(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator
                + "upgrade_package.zip";
    }

    public static final String getUpgradeApkPath(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator
                + "WFCUpgrade.apk";
    }

    public static final String creditUrlBase = "file:///" + telescopeDir + "credit"
            + File.separator;

    public static final String cacheDir = getAppContext(WFCPublicApplication.getInstance())
            .getCacheDir().getPath();

    public static final String loginUrl = creditUrlBase + "index.html#login";

    public static String copyAllowKey = "KEY_COPY_ALLOW";

    public static String pauseAllowKey = "KEY_PAUSE_ALLOW";

    public static boolean debugEnabled = false;

    /**
     * Same telescope layout under the cache directory instead of internal files.
     */
    public static final String cacheTelescopeDir = cacheDir + File.separator + "telescope" + File.separator;

    public static String siteUrl = "https://portal.example";
}
