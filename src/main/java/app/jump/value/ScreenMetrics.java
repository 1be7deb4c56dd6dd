/*
 * Works out screen sizes in pixels and dp for each Context and caches them in a static map keyed
 * by the context's toString. getScreenSize resolves the context, then returns the cached
 * ScreenSize or computes one through initScreenSize and cacheScreenSize, which also refresh the
 * shared density. The application context is sized from max bounds, from window bounds or from its
 * old entry turned to the new orientation. Other contexts are sized from their configuration dp
 * and may replace the application entry.
 */
package app.jump.value;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.selmetix.log.log1.Logger;

import java.util.HashMap;
import java.util.Map;

import app.init.InitManager;
import app.startup.ActivityStack;
import kotlin.ExceptionsKt;
import kotlin.Pair;

public class ScreenMetrics {

    /**
     * Keyed by Context.toString(), so each context instance keeps its own entry until it is
     * overwritten or removed.
     */
    public static final Map<String, ScreenSize> screenCache = new HashMap<>();

    /**
     * Shared by all contexts: the last density read, which callers pass on to cacheScreenSize.
     */
    public static float density;

    /**
     * This field and the other statics below are set only when a non-Application context is sized.
     */
    @Deprecated
    public static int pixelWidth;

    @Deprecated
    public static int pixelHeight;

    public static int dpWidth, dpHeight;

    static {

        // Sizes the application context when the class loads, so InitManager must already return
        // that context.
        initScreenSize(InitManager.getApplicationContext());
    }

    /**
     * The available size drops the top and bottom insets.
     */
    public static int getScreenHeight(Context context, boolean available) {

        if (available) {

            return getScreenSize(context).getAvailableHeight();
        }

        return getScreenSize(context).getHeightPx();
    }

    public static int getScreenWidth(Context context, boolean available) {

        if (available) {

            return getScreenSize(context).getAvailableWidth();
        }

        return getScreenSize(context).getWidthPx();
    }

    public static int getStatusBarHeight(Resources res) {

        int result = 0;

        // getIdentifier yields 0 for a missing resource, and the result then stays 0.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {

            result = res.getDimensionPixelSize(resourceId);
        }

        return result;
    }

    public static int getScreenHeight(Context context) {

        return getScreenHeight(context, false);
    }

    public static int getScreenWidth(Context context) {

        return getScreenWidth(context, false);
    }

    public static ScreenSize getScreenSize(Context context) {

        // A null context falls back to the top activity, then to the application context.
        if (context == null) {

            context = ActivityStack.getInstance().getTopActivity();

            if (context == null) {

                context = InitManager.getApplicationContext();
            }
        }

        // A wrapper whose direct base is an Activity shares that Activity's cache entry.
        if (!(context instanceof Activity) && context instanceof ContextWrapper) {

            Context base = ((ContextWrapper) context).getBaseContext();

            if (base instanceof Activity) {

                context = base;
            }
        }

        ScreenSize screenSize = screenCache.get(context.toString());

        if (screenSize != null) {

            return screenSize;
        }

        return initScreenSize(context);
    }

    public static ScreenSize initScreenSize(Context context) {

        density = context.getResources().getDisplayMetrics().density;

        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

        int statusBar = getStatusBarHeight(context.getResources());

        return cacheScreenSize(context, context.getResources().getConfiguration(), ScreenMetrics.density);
    }

    /**
     * An Application is stored on its own; other contexts update the statics and may replace the
     * application entry.
     */
    public static ScreenSize cacheScreenSize(Context context, Configuration res, float density) {

        if (context instanceof Application) {

            ScreenSize info = screenCache.get(context.toString());

            int newWidthPx;

            int newHeightPx;

            // Parsed max bounds take priority and count as pixels, which are divided by density
            // below.
            Pair<Integer, Integer> maxBoundsDp = getMaxBoundsDp(res);

            if (maxBoundsDp != null) {

                newWidthPx = maxBoundsDp.getFirst();

                newHeightPx = maxBoundsDp.getSecond();

            } else {

                int dpWidth = res.screenWidthDp;

                int dpHeight = res.screenHeightDp;

                // Recomputes when there is no entry, when the entry is narrow, when its area is
                // under 80% of the new dp area, or when the configuration reports dynamic device
                // characteristics.
                if (info == null || info.isNarrow() || info.isSmallerThan(dpWidth, dpHeight, 0.8F)
                        || isDynamicDevice(res)) {

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {

                        // 411 dp at density 2.625 truncates to 1078 px.
                        newWidthPx = (int) (res.screenWidthDp * density);

                        newHeightPx = (int) (res.screenHeightDp * density);

                    } else {

                        WindowManager window = context.getSystemService(WindowManager.class);

                        WindowMetrics metr = window.getCurrentWindowMetrics();

                        if (InitManager.isDebug()) {

                            Logger.getInstance().logInfo("UIScreen", " Application metrics.getBounds : " + metr.getBounds());
                        }

                        // From R on, window bounds compete, with their right and bottom taken as
                        // width and height.
                        int cw = (int) (res.screenWidthDp * density);

                        int ch = (int) (res.screenHeightDp * density);

                        int maxPx = metr.getBounds().right;

                        int maxPy = metr.getBounds().bottom;

                        // The larger area wins and a tie keeps the window bounds: a configuration
                        // size of 1080×2400 against bounds of 1080×2340 picks 1080×2400.
                        boolean changenum = cw * ch > maxPx * maxPy;

                        if (changenum) {

                            newWidthPx = cw;

                            newHeightPx = ch;

                        } else {

                            newWidthPx = maxPx;

                            newHeightPx = maxPy;
                        }

                    }
                } else {

                    // Otherwise the old pixels are kept and turned: an old 1080×2400 px entry with
                    // a new 914×411 dp size of the same area is landscape, giving 2400×1080.
                    boolean changenum = isShrunk(info.widthDp * info.heightDp, dpWidth * dpHeight);

                    boolean isHor = changenum || dpWidth > dpHeight;

                    if (isHor) { //横向

                        newWidthPx = Math.max(info.widthPx, info.heightPx);

                        newHeightPx = Math.min(info.widthPx, info.heightPx);
                    } else {

                        newWidthPx = Math.min(info.widthPx, info.heightPx);

                        newHeightPx = Math.max(info.widthPx, info.heightPx);
                    }

                }
            }

            // 2400 px at density 2.625 truncates to 914 dp.
            int widthDp = (int) (newWidthPx / density);

            int heightDp = (int) (newHeightPx / density);

            info = new ScreenSize(newWidthPx, newHeightPx, widthDp, heightDp);

            screenCache.put(context.toString(), info);

            Logger.getInstance().logInfo("UIScreen", context + ": saveScreenDp screenWidthDp = " + widthDp + ",  screenHeightDp = " + heightDp);

            return info;
        }

        // Other contexts use their configuration directly and rewrite the shared pixel and dp
        // statics.
        pixelWidth = (int) (res.screenWidthDp * density);

        pixelHeight = (int) (res.screenHeightDp * density);

        dpWidth = res.screenWidthDp;

        dpHeight = res.screenHeightDp;

        ScreenSize info = new ScreenSize(pixelWidth, pixelHeight, res.screenWidthDp, res.screenHeightDp);

        screenCache.put(context.toString(), info);

        // An existing application entry is replaced unless this area is under 80% of it; a
        // 1080×1200 split half of a 1080×2400 screen (ratio 0.5) leaves it in place.
        ScreenSize config = screenCache.get(InitManager.getApplicationContext().toString());

        if (config != null) {

            if (!isShrunkSize(config, info)) {

                screenCache.put(InitManager.getApplicationContext().toString(), info);
            }
        }

        Logger.getInstance().logInfo("UIScreen", context + ": saveScreenDp screenWidthDp = " + dpWidth + ",  screenHeightDp = " + dpHeight);


        return info;
    }

    public static boolean isDynamicDevice(Configuration configuration) {

        return configuration.toString().contains("dynamic_device_characteristics");
    }

    /**
     * A null configuration means no change; a missing activity entry still counts as changed when
     * the static dp size differs.
     */
    public static boolean isScreenSizeChanged(Activity activity, Configuration newCf) {

        if (newCf == null) {

            return false;
        }

        ScreenSize info = screenCache.get(activity.toString());

        boolean changed = (info != null && (info.widthDp != newCf.screenWidthDp || info.heightDp != newCf.screenHeightDp)) || (dpWidth != newCf.screenWidthDp || dpHeight != newCf.screenHeightDp);

        if (changed) {

            density = activity.getResources().getDisplayMetrics().density;

            float scaledDensity = activity.getResources().getDisplayMetrics().scaledDensity;

            int statusBar = getStatusBarHeight(activity.getResources());

            Logger.getInstance().logInfo("UIScreen", " newConfig : " + newCf + "\n App.Config = " + InitManager.getApplicationContext().getResources().getConfiguration());

            // The application entry comes first, so the activity pass compares against the fresh
            // entry and may replace it.
            cacheScreenSize(InitManager.getApplicationContext(), newCf, ScreenMetrics.density);

            cacheScreenSize(activity, newCf, ScreenMetrics.density);
        }

        return changed;
    }

    public static boolean isShrunkSize(ScreenSize current, ScreenSize old) {

        return isShrunk(current.getWidthPx() * current.getHeightPx(), old.getWidthPx() * old.getHeightPx());
    }

    /**
     * True when cur is under 80% of max: 1,296,000 over 2,592,000 is 0.5; isShrunkSize passes the
     * reference size first.
     */
    public static boolean isShrunk(double max, double cur) {

        return cur / max < 0.8;
    }

    /**
     * Returns right minus left and bottom minus top of mMaxBounds, or null when the value is
     * absent, malformed or fails to parse.
     */
    public static Pair<Integer, Integer> getMaxBoundsDp(Configuration res) {

        try {

            String configStr = res.toString();

            // reads the max bounds rectangle from the configuration's text form
            if (configStr.contains("mMaxBounds=Rect(")) {

                // 16 is the length of the marker, so lo points just past the bracket; a missing
                // ')' throws into the catch.
                int lo = configStr.indexOf("mMaxBounds=Rect(") + 16;

                String nkPair = configStr.substring(lo, configStr.indexOf(")", lo));

                if (nkPair.contains("-")) {

                    // "0, 0 - 1080, 2400" splits into four parts, giving 1080×2400; a negative
                    // coordinate adds an empty part, so the result is null.
                    String[] pairs = nkPair.trim().replace("-", ",").replace("(", "").split(",");

                    if (pairs.length == 4) {

                        int l = Integer.parseInt(pairs[0].trim());

                        int t = Integer.parseInt(pairs[1].trim());

                        int r = Integer.parseInt(pairs[2].trim());

                        int b = Integer.parseInt(pairs[3].trim());

                        int screenWidthDp = r - l;

                        int screenHeightDp = b - t;

                        return new Pair<>(screenWidthDp, screenHeightDp);
                    }
                }
            }

        } catch (Exception e) {

            e.printStackTrace();

            Logger.getInstance().logInfo("UIScreen", "getNewMaxBounds error=" + ExceptionsKt.stackTraceToString(e));
        }

        return null;
    }

    /**
     * A null context is ignored; the next getScreenSize for that context recomputes its entry.
     */
    public static void removeScreenCache(Context context) {

        if (context == null) {

            return;
        }

        screenCache.remove(context.toString());
    }

    /**
     * Insets start at 0, so available sizes equal full sizes until the insets are set.
     */
    public static final class ScreenSize {

        public int topInset;

        public int bottomInset;

        public int leftInset;

        public int rightInset;

        public int widthPx, heightPx;

        public int widthDp, heightDp;

        public ScreenSize(int widthPx, int heightPx, int widthDp, int heightDp) {

            this.widthPx = widthPx;

            this.heightPx = heightPx;

            this.widthDp = widthDp;

            this.heightDp = heightDp;
        }

        public int getHeightPx() {

            return heightPx;
        }

        public int getAvailableHeight() {

            return heightPx - topInset - bottomInset;
        }

        public int getWidthPx() {

            return widthPx;
        }

        public int getAvailableWidth() {

            return widthPx - leftInset - rightInset;
        }

        /**
         * Near-square sizes count as narrow: 400×420 dp is narrow because 420 × 0.8 = 336 < 400.
         */
        public boolean isNarrow() {

            return Math.max(heightDp, widthDp) * 0.8F < Math.min(heightDp, widthDp);
        }

        /**
         * 400×800 dp against 600×800 at scale 0.8 gives 320,000 < 384,000, so true.
         */
        public boolean isSmallerThan(int widthDp, int heightDp, float scale) {

            return this.widthDp * this.heightDp < widthDp * heightDp * scale;
        }
    }
}
