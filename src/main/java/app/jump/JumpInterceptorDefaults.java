package app.jump;

import android.content.Context;

import com.selmetix.init.jump.interceptor.IJumpInterceptor;

/**
 * @see com.selmetix.init.jump.interceptor.IJumpInterceptor
 */
@SuppressWarnings({ "unused", "RedundantSuppression" })
public final class JumpInterceptorDefaults {

    public static boolean jumpWithPath(IJumpInterceptor jumpInterceptor, Context context,
                                       String path, String data, BundleHolder bundleHolder) { return false; }

    public static boolean jumpWithFunction(IJumpInterceptor jumpInterceptor, Context context,
                                           String funcId, String title, BundleHolder bundleHolder) { return false; }

}
