/*
 * Stores the user's app language in preferences under KEY_LOCALE and applies it to resources and
 * contexts. A choice is saved as "language$country" or as VALUE_FOLLOW_SYSTEM. saveAndApplyLocale
 * writes it, and updateLocaleWithRetry pushes it into the application resources and polls until it
 * takes. The callback then shows a toast and, two seconds later, relaunches the app or recreates
 * every activity. Readers such as wrapContext, getLocale and getSavedLanguage parse the stored
 * value with parseSavedLocale, which deletes a value it cannot parse so the next read sees
 * follow-system.
 */
package app.pinyin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.selmetix.enterprise.R;

import app.util.AppContext;
import app.startup.ActivityStack;
import app.base.common.util.AppInfo;
import app.bridge.AppInitializer;
import app.callback.ValueReceiver;
import app.util.SpUtil;
import app.util.StringUtils;

import java.util.Locale;

public class LanguageUtils {

    public static void restartApp(boolean logout) {
        restartOrRecreate(logout);
    }

    public static void setLanguage(String itemKey) {
        // "auto" saves follow-system and recreates activities without logging out; any other key
        // maps through getLocaleByLanguage and relaunches the app.
        if ("auto".equals(itemKey)) {
            applyLocale(null, false);
        } else {
            Locale locale = getLocaleByLanguage(itemKey);
            applyLocale(locale, true);
        }
    }

    /**
     * Saves the locale (null follows the system), applies it and then relaunches the app
     * or recreates the running activities.
     */
    public static void applyLocale(final Locale locale, final boolean logout) {
        saveAndApplyLocale(locale, logout);
    }

    public static void saveAndApplyLocale(final Locale locale, final boolean logout) {
        if (locale == null) {
            // Every reader below treats this marker, like an empty value, as follow-system.
            SpUtil.getInstance(AppInitializer.getApp()).putString("KEY_LOCALE", "VALUE_FOLLOW_SYSTEM");
        } else {
            SpUtil.getInstance(AppInitializer.getApp()).putString("KEY_LOCALE", localeToString(locale));
        }
        // With no locale chosen, the locale currently on the system configuration is pushed into
        // the app resources.
        updateLocale(locale == null ? getLocaleFromConfig(Resources.getSystem().getConfiguration()) : locale, new ValueReceiver<Boolean>() {
            @Override
            public void accept(Boolean normal) {
                ToastUtils.showShort(AppContext.getString(R.string.app_restart_tips));
                // The delay lets the toast show before the restart; normal is false when the
                // locale never took after all retries, and then the app is relaunched whatever
                // logout was.
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    if (normal) {
                        LanguageUtils.restartApp(logout);
                    } else {
                        AppInfo.relaunchApp(true);
                    }
                }, 2000);
            }
        });
    }

    public static Context wrapContext(Context context) {
        String savedLanguage = SpUtil.getDefault().getString("KEY_LOCALE", "");

        // When the setting is unset or follows the system, the context comes back untouched, so
        // the system locale applies.
        if (TextUtils.isEmpty(savedLanguage) || "VALUE_FOLLOW_SYSTEM".equals(savedLanguage)) {
            return context;
        }
        Locale locale = parseSavedLocale(savedLanguage);
        if (locale == null) return context;

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // setConfigLocale changes the configuration object held by these resources.
        setConfigLocale(configuration, locale);

        // From API 17 a new context carrying the configuration is returned; older versions update
        // the existing resources in place and return the same context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            context = context.createConfigurationContext(configuration);
        } else {
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return context;
    }

    public static Locale getLocale() {
        String savedLanguage = SpUtil.getDefault().getString("KEY_LOCALE", "");
        if (TextUtils.isEmpty(savedLanguage) || "VALUE_FOLLOW_SYSTEM".equals(savedLanguage)) {
            return getSystemLocale();
        } else {
            Locale locale = parseSavedLocale(savedLanguage);
            // parseSavedLocale has already removed an unparseable value, and the system locale is
            // used instead.
            if (locale == null) locale = getSystemLocale();
            return locale;
        }
    }

    public static String getSavedLanguage() {
        String savedLanguage = SpUtil.getDefault().getString("KEY_LOCALE", "");

        if (TextUtils.isEmpty(savedLanguage) || "VALUE_FOLLOW_SYSTEM".equals(savedLanguage)) {
            return "auto";
        } else {
            Locale locale = parseSavedLocale(savedLanguage);
            if (locale == null) return "auto";
            // Only the language part is returned, so a stored "zh$TW" gives "zh".
            return locale.getLanguage();
        }
    }

    public static String getAppLanguage() {
        String appLanguage = getSavedLanguage();
        if ("auto".equalsIgnoreCase(appLanguage)) {
            appLanguage = getSystemLanguage();
            // A system language other than English or Chinese is replaced by Chinese; for example,
            // a French system gives "zh".
            if (!appLanguage.contains("en") && !appLanguage.contains("zh")) {
                appLanguage = "zh";
            }
        }
        return appLanguage;
    }

    public static Locale getLocaleFromConfig(Configuration configuration) {
        // From API 24 the first entry of the locale list is used; earlier versions have a single
        // locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        } else {
            return configuration.locale;
        }
    }

    public static Locale getLocaleByLanguage(String savedLanguage) {

        // Simplified and traditional Chinese share the language code "zh", so the key "zh"
        // resolves here to simplified Chinese.
        if (TextUtils.equals(savedLanguage, Locale.SIMPLIFIED_CHINESE.getLanguage()))
            return Locale.SIMPLIFIED_CHINESE;
        if (TextUtils.equals(savedLanguage, Locale.TRADITIONAL_CHINESE.getLanguage()))
            return Locale.TRADITIONAL_CHINESE;
        if (TextUtils.equals(savedLanguage, Locale.ENGLISH.getLanguage())) return Locale.ENGLISH;
        if (TextUtils.equals(savedLanguage, Locale.FRANCE.getLanguage())) return Locale.FRANCE;
        if (TextUtils.equals(savedLanguage, Locale.GERMAN.getLanguage())) return Locale.GERMAN;
        if (TextUtils.equals(savedLanguage, Locale.ITALIAN.getLanguage())) return Locale.ITALIAN;

        // Any key not listed above, including null, yields the system locale.
        return getSystemLocale();
    }

    public static Locale getSystemLocale() {
        return getLocaleFromConfig(Resources.getSystem().getConfiguration());
    }

    public static String getSystemLanguage() {
        return getLocaleFromConfig(Resources.getSystem().getConfiguration()).getLanguage();
    }

    public static boolean isSimplifiedChinese() {
        return getLocale().getLanguage().equals(Locale.SIMPLIFIED_CHINESE.getLanguage());
    }

    /** 用户选定了语言（不跟随系统） */
    public static boolean isLanguageFixed() {
        // True only when a parseable locale is stored.
        return !"auto".equals(getSavedLanguage());
    }

    public static boolean isEnglish() {
        return getLocale().getLanguage().equals(Locale.ENGLISH.getLanguage());
    }

    public static boolean isSameLocale(Locale locale1, Locale locale2) {
        // Compares language and country only, so locales differing just in variant or script count
        // as the same.
        return StringUtils.equals(locale2.getLanguage(), locale1.getLanguage()) && StringUtils.equals(locale2.getCountry(), locale1.getCountry());
    }

    public static String localeToString(final Locale locale) {
        // Gives "zh$CN" for simplified Chinese and "en$" for English, whose country is empty.
        return locale.getLanguage() + "$" + locale.getCountry();
    }

    public static void updateLocaleWithRetry(final Locale locale, final int retryCount, final ValueReceiver<Boolean> callback) {
        Resources resources = AppInitializer.getApp().getResources();
        Configuration config = resources.getConfiguration();
        Locale oldLocale = getLocaleFromConfig(config);
        setConfigLocale(config, locale);
        // The update is applied before the null-callback check, so a call without a callback still
        // changes the locale.
        AppInitializer.getApp().getResources().updateConfiguration(config, resources.getDisplayMetrics());

        if (null == callback) return;

        // oldLocale was read before this pass set the locale, so a match means an earlier pass
        // already took effect; a first call that changes the language normally misses here and
        // retries.
        if (isSameLocale(oldLocale, locale)) {
            callback.accept(true);
        } else {
            // Retries every 16 ms on the UI thread; retryCount starts at 0, so there are up to
            // twenty retries, about 320 ms, before giving up with false.
            if (retryCount < 20) {
                ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateLocaleWithRetry(locale, retryCount + 1, callback);
                    }
                }, 16);
            } else {
                Log.e("LanguageUtils", "appLocal didn't update.");
                callback.accept(false);
            }
        }
    }

    public static void restartOrRecreate(final boolean logout) {
        if (logout) {
            AppInfo.relaunchApp(true);
        } else {
            // Recreates each activity in ActivityStack's list in place, without restarting the
            // process.
            for (Activity activity : ActivityStack.getActivityList()) {
                activity.recreate();
            }
        }
    }

    public static void setConfigLocale(Configuration configuration, Locale locale) {
        // setLocale is used from API 17; older versions assign the public field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
    }

    public static Locale parseSavedLocale(String savedLanguage) {
        Locale locale = parseLocale(savedLanguage);

        if (locale == null) {
            // Removing the key makes later reads treat the language as follow-system.
            SpUtil.getInstance(AppInitializer.getApp()).remove("KEY_LOCALE");
        }
        return locale;
    }

    public static Locale parseLocale(String savedLanguage) {
        int index = savedLanguage.indexOf('$');
        // index > 0 requires a non-empty language before '$'; the country after it may be empty,
        // as in "en$".
        if (index > 0) {
            return new Locale(savedLanguage.substring(0, index), savedLanguage.substring(index + 1));
        }
        // Values without '$' are matched by substring, and "en" is tried before "zh".
        if (savedLanguage.contains("en")) return Locale.ENGLISH;
        if (savedLanguage.contains("zh")) return Locale.SIMPLIFIED_CHINESE;

        // null tells parseSavedLocale to remove the stored value.
        return null;
    }

    public static void updateLocale(final Locale locale, final ValueReceiver<Boolean> callback) {
        // Starts polling at attempt zero.
        updateLocaleWithRetry(locale, 0, callback);
    }
}
