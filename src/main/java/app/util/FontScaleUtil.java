package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class FontScaleUtil {
    public static float appFontScale;

    public static Resources wrapResources(Context context, Resources baseResources) {
        return applyFontScale(context, baseResources);
    }

    public static Resources applyFontScale(Context context, Resources resources) {
        Configuration config = resources.getConfiguration();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        if (appFontScale == -1.0f) {
            appFontScale = SpUtil.getDefault().getFloat("APP_FONT_SCALE", 1.0f);
        }
        if (appFontScale != 0.9f && appFontScale != 1.0f && appFontScale != 1.15f) {
            appFontScale = 1.0f;
        }
        if (config.fontScale != appFontScale) {
            config.fontScale = appFontScale;
            metrics.scaledDensity = metrics.density * appFontScale;
            return context.createConfigurationContext(config).getResources();
        }
        metrics.scaledDensity = metrics.density * config.fontScale;
        return resources;
    }

    static {
        appFontScale = -1.0f;
    }
}
