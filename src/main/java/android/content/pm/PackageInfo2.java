/*
 * A PackageInfo subtype whose static helper joins package name and flags into a lookup key.
 */
package android.content.pm;

public final class PackageInfo2 extends PackageInfo {
    public static String buildCacheKey(String packageName, int flags) {
        return "getPackageInfo$packageName:" + packageName + "$flags:" + flags;
    }
}
