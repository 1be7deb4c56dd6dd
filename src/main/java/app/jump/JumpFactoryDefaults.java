package app.jump;

import android.content.Context;

import com.selmetix.init.jump.interceptor.IJumpFactory;

/**
 * @see com.selmetix.init.jump.interceptor.IJumpFactory
 */
@SuppressWarnings({ "unused", "RedundantSuppression" })
public final class JumpFactoryDefaults {

    public static int priority(IJumpFactory jumpFactory) { return 0; }

    @Deprecated
    public static boolean processWithPath(IJumpFactory jumpFactory, Context context,
                                          String path, String data, BundleHolder bundleHolder) { return false; }

    @Deprecated
    public static boolean processWithFucId(IJumpFactory jumpFactory, Context context,
                                           String funcId, String title, BundleHolder bundleHolder) { return false; }

    public static void before(IJumpFactory jumpFactory,
                              String path, BundleHolder bundleHolder) {}

    public static void after(IJumpFactory jumpFactory,
                             String path, BundleHolder bundleHolder) {}

}
