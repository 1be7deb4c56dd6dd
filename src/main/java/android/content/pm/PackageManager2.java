/*
 * Wraps a platform PackageManager and forwards nearly every call to it, changing only
 * getPackageInfo(String, int). That method answers only when the isEnableGetPackageInfo switch is
 * on or the name is in whitePackages; otherwise it throws NameNotFoundException without consulting
 * pm. Allowed lookups go through LazyValueCache under a key built by PackageInfo2.buildCacheKey.
 * Their loader is queryPackageInfo, which asks pm and turns a missing package into an empty
 * PackageInfo2. getPackageInfo then treats a PackageInfo2 or a null from the cache as not found,
 * so misses and denials look the same to callers. All fields are set once at construction, and the
 * whitelist is kept by reference, not copied.
 */
package android.content.pm;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.UserHandle;

import com.selmetix.init.iface.IData;

import helper.util.cache.lazy.LazyValueCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PackageManager2 extends PackageManager implements IData {

    /**
     * Delegate that receives every forwarded call, plus the real lookups made by queryPackageInfo.
     */
    private final PackageManager pm;
    private final String description;
    /**
     * When true, every package name passes the gate in getPackageInfo(String, int), and
     * whitePackages is never read for that method.
     */
    private final boolean isEnableGetPackageInfo;
    /**
     * Exact, case-sensitive package names that pass the gate when isEnableGetPackageInfo is false;
     * isWhiteList scans it linearly.
     */
    private final ArrayList<String> whitePackages;

    /**
     * Only assigns fields and checks no argument. A null pm therefore fails with
     * NullPointerException on its first use. A null whitePackages fails the same way, but only
     * once a lookup runs with the switch off.
     */
    public PackageManager2(String description, boolean isEnableGetPackageInfo, ArrayList<String> whitePackages, PackageManager pm) {
        this.description = description;
        this.pm = pm;
        // The caller's list is stored as is, so names it adds or removes later change the gate's
        // answer for subsequent calls.
        this.whitePackages = whitePackages;
        this.isEnableGetPackageInfo = isEnableGetPackageInfo;
    }

    /**
     * Steps run as gate, then cache, then unwrap. A denied name throws before any cache or pm
     * access. Example: with the switch off and whitePackages ["com.a"], asking for "com.b" throws
     * at the bottom of the method. Asking for "com.a" with flags 0 goes to the cache entry keyed
     * "getPackageInfo$packageName:com.a$flags:0".
     */
    @Override
    public PackageInfo getPackageInfo(String packageName, int flags) throws NameNotFoundException {
        // Short-circuit evaluation means isWhiteList runs only when the switch is off.
        if (isEnableGetPackageInfo || isWhiteList(packageName)) {
            // Flags are part of the key, so the same package requested with flags 0 and with flags
            // 64 gets two separate entries, each loaded by its own pm query.
            String buildCacheKey = PackageInfo2.buildCacheKey(packageName, flags);
            // The lambda hands queryPackageInfo to LazyValueCache as the loader, so pm is reached
            // only through the cache here. While the cache keeps an entry, a package installed or
            // removed afterwards is not seen under that key; this class clears no entries itself.
            PackageInfo packageInfo = LazyValueCache.getOrLoad(buildCacheKey, PackageInfo.class, () -> queryPackageInfo(packageName, flags));
            // A PackageInfo2 is the stored miss from queryPackageInfo and must not reach callers.
            // A null result is handled the same way, so either outcome becomes
            // NameNotFoundException.
            if (packageInfo == null || packageInfo instanceof PackageInfo2) {
                throw new NameNotFoundException(" no package " + packageName);
            }
            return packageInfo;
        }
        // Denied names get the same exception and message as real misses, so callers cannot tell
        // the two apart.
        throw new NameNotFoundException(" no package " + packageName);
    }

    // Missing packages yield an empty PackageInfo2 marker so the miss is cached too.
    private PackageInfo queryPackageInfo(String packageName, int flags) {
        // Only NameNotFoundException is converted. Any other exception from pm propagates out of
        // this loader.
        try {
            return pm.getPackageInfo(packageName, flags);
        } catch (NameNotFoundException e) {
        }
        // A fresh empty instance is made for each miss. getPackageInfo recognises it by its type,
        // not its content, so its fields never matter.
        return new PackageInfo2();
    }


    /**
     * Compares packageName with each entry by equals and stops at the first match; duplicate
     * entries are harmless, and an empty list denies every name. A null packageName throws
     * NullPointerException on the first comparison, but with an empty list the method returns
     * false without error.
     */
    private boolean isWhiteList(String packageName) {
        boolean match = false;
        for (String pkg : whitePackages) {
            if (packageName.equals(pkg)) {
                match = true;
                break;
            }
        }
        return match;
    }

    /**
     * From here to the end, each override forwards its arguments to pm unchanged and returns pm's
     * result. Any exception pm throws, NameNotFoundException included, reaches the caller as is.
     * None of these methods consult whitePackages, isEnableGetPackageInfo or the cache.
     */
    @Override
    public void addPackageToPreferred(String packageName) {
        pm.addPackageToPreferred(packageName);
    }

    @Override
    public boolean addPermission(PermissionInfo info) {


        return pm.addPermission(info);
    }

    @Override
    public boolean addPermissionAsync(PermissionInfo info) {


        return pm.addPermissionAsync(info);
    }

    @Override
    public void addPreferredActivity(IntentFilter filter, int match, ComponentName[] set, ComponentName activity) {


        pm.addPreferredActivity(filter, match, set, activity);
    }

    @Override
    public boolean addWhitelistedRestrictedPermission(String packageName, String permName, int whitelistFlags) {


        return pm.addWhitelistedRestrictedPermission(packageName, permName, whitelistFlags);
    }

    @Override
    public boolean canRequestPackageInstalls() {


        return pm.canRequestPackageInstalls();
    }

    @Override
    public String[] canonicalToCurrentPackageNames(String[] packageNames) {


        return pm.canonicalToCurrentPackageNames(packageNames);
    }

    @Override
    public int checkPermission(String permName, String pkgName) {
        return pm.checkPermission(permName, pkgName);
    }

    @Override
    public int checkSignatures(String pkg1, String pkg2) {

        return pm.checkSignatures(pkg1, pkg2);
    }

    @Override
    public void clearInstantAppCookie() {


        pm.clearInstantAppCookie();
    }

    @Override
    public void clearPackagePreferredActivities(String packageName) {


        pm.clearPackagePreferredActivities(packageName);
    }

    @Override
    public String[] currentToCanonicalPackageNames(String[] packageNames) {
        return pm.currentToCanonicalPackageNames(packageNames);
    }

    @Override
    public void extendVerificationTimeout(int id, int verificationCodeAtTimeout, long millisecondsToDelay) {


        pm.extendVerificationTimeout(id, verificationCodeAtTimeout, millisecondsToDelay);
    }

    @Override
    public Drawable getActivityBanner(ComponentName activityName) throws NameNotFoundException {
        return pm.getActivityBanner(activityName);
    }

    @Override
    public Drawable getActivityIcon(ComponentName activityName) throws NameNotFoundException {
        return pm.getActivityIcon(activityName);
    }

    @Override
    public ActivityInfo getActivityInfo(ComponentName className, int flags) throws NameNotFoundException {

        return pm.getActivityInfo(className, flags);
    }

    @Override
    public Drawable getActivityLogo(ComponentName activityName) throws NameNotFoundException {


        return pm.getActivityLogo(activityName);
    }


    @Override
    public List<PermissionGroupInfo> getAllPermissionGroups(int flags) {


        return pm.getAllPermissionGroups(flags);
    }

    @Override
    public Drawable getApplicationBanner(ApplicationInfo info) {


        return pm.getApplicationBanner(info);
    }

    @Override
    public int getApplicationEnabledSetting(String packageName) {


        return pm.getApplicationEnabledSetting(packageName);
    }

    @Override
    public Drawable getApplicationIcon(ApplicationInfo info) {


        return pm.getApplicationIcon(info);
    }

    /**
     * Looks up a package by name, like getPackageInfo, but is neither gated by the whitelist nor
     * cached. It therefore resolves every package pm can find.
     */
    @Override
    public ApplicationInfo getApplicationInfo(String packageName, int flags) throws NameNotFoundException {


        return pm.getApplicationInfo(packageName, flags);
    }

    @Override
    public CharSequence getApplicationLabel(ApplicationInfo info) {
        return pm.getApplicationLabel(info);
    }

    @Override
    public Drawable getApplicationLogo(ApplicationInfo info) {


        return pm.getApplicationLogo(info);
    }

    @Override
    public CharSequence getBackgroundPermissionOptionLabel() {


        return pm.getBackgroundPermissionOptionLabel();
    }

    @Override
    public ChangedPackages getChangedPackages(int sequenceNumber) {


        return pm.getChangedPackages(sequenceNumber);
    }

    @Override
    public int getComponentEnabledSetting(ComponentName componentName) {


        return pm.getComponentEnabledSetting(componentName);
    }

    @Override
    public Drawable getDefaultActivityIcon() {


        return pm.getDefaultActivityIcon();
    }

    @Override
    public Drawable getDrawable(String packageName, int resid, ApplicationInfo appInfo) {


        return pm.getDrawable(packageName, resid, appInfo);
    }

    @Override
    public InstallSourceInfo getInstallSourceInfo(String packageName) throws NameNotFoundException {


        return pm.getInstallSourceInfo(packageName);
    }

    /**
     * The list comes straight from pm, with no filtering against whitePackages.
     */
    @Override
    public List<ApplicationInfo> getInstalledApplications(int flags) {


        return pm.getInstalledApplications(flags);
    }

    @Override
    public List<ModuleInfo> getInstalledModules(int flags) {


        return pm.getInstalledModules(flags);
    }

    /**
     * Returns pm's full list unfiltered, so packages that getPackageInfo(String, int) reports as
     * missing can still appear here.
     */
    @Override
    public List<PackageInfo> getInstalledPackages(int flags) {


        return pm.getInstalledPackages(flags);
    }

    @Override
    public String getInstallerPackageName(String packageName) {


        return pm.getInstallerPackageName(packageName);
    }

    @Override
    public byte[] getInstantAppCookie() {


        return pm.getInstantAppCookie();
    }

    @Override
    public int getInstantAppCookieMaxBytes() {


        return pm.getInstantAppCookieMaxBytes();
    }

    @Override
    public InstrumentationInfo getInstrumentationInfo(ComponentName className, int flags) throws NameNotFoundException {


        return pm.getInstrumentationInfo(className, flags);
    }

    /**
     * A per-package lookup that skips the gate. pm's answer is returned as is, including null when
     * the package has no launcher entry.
     */
    @Override
    public Intent getLaunchIntentForPackage(String packageName) {


        return pm.getLaunchIntentForPackage(packageName);
    }

    @Override
    public Intent getLeanbackLaunchIntentForPackage(String packageName) {


        return pm.getLeanbackLaunchIntentForPackage(packageName);
    }

    @Override
    public Set<String> getMimeGroup(String groupName) {


        return pm.getMimeGroup(groupName);
    }

    /**
     * Also takes a package name and flags, but goes straight to pm rather than through the
     * PackageInfo cache and its keys.
     */
    @Override
    public ModuleInfo getModuleInfo(String packageName, int flags) throws NameNotFoundException {


        return pm.getModuleInfo(packageName, flags);
    }

    @Override
    public String getNameForUid(int uid) {
        return pm.getNameForUid(uid);
    }

    /**
     * Works from an archive file path rather than an installed package name, so neither the gate
     * nor the PackageInfo cache is involved.
     */
    @Override
    public PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {


        return pm.getPackageArchiveInfo(archiveFilePath, flags);
    }

    @Override
    public int[] getPackageGids(String packageName) throws NameNotFoundException {


        return pm.getPackageGids(packageName);
    }



    @Override
    public PackageInstaller getPackageInstaller() {


        return pm.getPackageInstaller();
    }

    /**
     * Not gated, so a name rejected by getPackageInfo(String, int) may still resolve to a uid
     * here.
     */
    @Override
    public int getPackageUid(String packageName, int flags) throws NameNotFoundException {


        return pm.getPackageUid(packageName, flags);
    }

    /**
     * pm's array of names for the uid is returned unchanged, without whitelist filtering.
     */
    @Override
    public String[] getPackagesForUid(int uid) {


        return pm.getPackagesForUid(uid);
    }

    /**
     * The PackageInfo objects come straight from pm and never pass through the cache, so cached
     * misses and denials have no effect on this result.
     */
    @Override
    public List<PackageInfo> getPackagesHoldingPermissions(String[] permissions, int flags) {


        return pm.getPackagesHoldingPermissions(permissions, flags);
    }

    @Override
    public PermissionGroupInfo getPermissionGroupInfo(String groupName, int flags) throws NameNotFoundException {


        return pm.getPermissionGroupInfo(groupName, flags);
    }

    @Override
    public PermissionInfo getPermissionInfo(String permName, int flags) throws NameNotFoundException {


        return pm.getPermissionInfo(permName, flags);
    }

    @Override
    public int getPreferredActivities(List<IntentFilter> outFilters, List<ComponentName> outActivities, String packageName) {


        return pm.getPreferredActivities(outFilters, outActivities, packageName);
    }

    @Override
    public List<PackageInfo> getPreferredPackages(int flags) {


        return pm.getPreferredPackages(flags);
    }

    @Override
    public ProviderInfo getProviderInfo(ComponentName className, int flags) throws NameNotFoundException {


        return pm.getProviderInfo(className, flags);
    }

    @Override
    public ActivityInfo getReceiverInfo(ComponentName className, int flags) throws NameNotFoundException {


        return pm.getReceiverInfo(className, flags);
    }

    @Override
    public Resources getResourcesForActivity(ComponentName activityName) throws NameNotFoundException {


        return pm.getResourcesForActivity(activityName);
    }

    @Override
    public Resources getResourcesForApplication(ApplicationInfo app) throws NameNotFoundException {


        return pm.getResourcesForApplication(app);
    }

    @Override
    public ServiceInfo getServiceInfo(ComponentName className, int flags) throws NameNotFoundException {


        return pm.getServiceInfo(className, flags);
    }

    @Override
    public List<SharedLibraryInfo> getSharedLibraries(int flags) {


        return pm.getSharedLibraries(flags);
    }

    @Override
    public Bundle getSuspendedPackageAppExtras() {


        return pm.getSuspendedPackageAppExtras();
    }

    @Override
    public boolean getSyntheticAppDetailsActivityEnabled(String packageName) {


        return pm.getSyntheticAppDetailsActivityEnabled(packageName);
    }

    @Override
    public FeatureInfo[] getSystemAvailableFeatures() {


        return pm.getSystemAvailableFeatures();
    }

    @Override
    public String[] getSystemSharedLibraryNames() {


        return pm.getSystemSharedLibraryNames();
    }

    @Override
    public CharSequence getText(String packageName, int resid, ApplicationInfo appInfo) {


        return pm.getText(packageName, resid, appInfo);
    }

    @Override
    public Drawable getUserBadgedDrawableForDensity(Drawable drawable, UserHandle user, Rect badgeLocation, int badgeDensity) {


        return pm.getUserBadgedDrawableForDensity(drawable, user, badgeLocation, badgeDensity);
    }

    @Override
    public Drawable getUserBadgedIcon(Drawable drawable, UserHandle user) {


        return pm.getUserBadgedIcon(drawable, user);
    }

    @Override
    public CharSequence getUserBadgedLabel(CharSequence label, UserHandle user) {


        return pm.getUserBadgedLabel(label, user);
    }

    @Override
    public Set<String> getWhitelistedRestrictedPermissions(String packageName, int whitelistFlag) {


        return pm.getWhitelistedRestrictedPermissions(packageName, whitelistFlag);
    }

    @Override
    public XmlResourceParser getXml(String packageName, int resid, ApplicationInfo appInfo) {


        return pm.getXml(packageName, resid, appInfo);
    }

    @Override
    public boolean hasSigningCertificate(int uid, byte[] certificate, int type) {


        return pm.hasSigningCertificate(uid, certificate, type);
    }

    @Override
    public boolean hasSystemFeature(String name) {


        return pm.hasSystemFeature(name);
    }

    @Override
    public boolean isAutoRevokeWhitelisted() {


        return pm.isAutoRevokeWhitelisted();
    }

    @Override
    public boolean isDefaultApplicationIcon(Drawable drawable) {
        return pm.isDefaultApplicationIcon(drawable);
    }

    @Override
    public boolean isDeviceUpgrading() {


        return pm.isDeviceUpgrading();
    }

    @Override
    public boolean isInstantApp() {


        return pm.isInstantApp();
    }

    @Override
    public boolean isPackageSuspended() {


        return pm.isPackageSuspended();
    }

    @Override
    public boolean isPermissionRevokedByPolicy(String permName, String pkgName) {


        return pm.isPermissionRevokedByPolicy(permName, pkgName);
    }

    @Override
    public boolean isSafeMode() {


        return pm.isSafeMode();
    }

    @Override
    public List<ResolveInfo> queryBroadcastReceivers(Intent intent, int flags) {


        return pm.queryBroadcastReceivers(intent, flags);
    }

    @Override
    public List<ProviderInfo> queryContentProviders(String processName, int uid, int flags) {


        return pm.queryContentProviders(processName, uid, flags);
    }

    @Override
    public List<InstrumentationInfo> queryInstrumentation(String targetPackage, int flags) {


        return pm.queryInstrumentation(targetPackage, flags);
    }

    /**
     * Results can name any package pm resolves for the intent; no whitelist filtering is applied.
     */
    @Override
    public List<ResolveInfo> queryIntentActivities(Intent intent, int flags) {


        return pm.queryIntentActivities(intent, flags);
    }

    @Override
    public List<ResolveInfo> queryIntentActivityOptions(ComponentName caller, Intent[] specifics, Intent intent, int flags) {


        return pm.queryIntentActivityOptions(caller, specifics, intent, flags);
    }

    @Override
    public List<ResolveInfo> queryIntentContentProviders(Intent intent, int flags) {


        return pm.queryIntentContentProviders(intent, flags);
    }

    @Override
    public List<ResolveInfo> queryIntentServices(Intent intent, int flags) {


        return pm.queryIntentServices(intent, flags);
    }

    @Override
    public List<PermissionInfo> queryPermissionsByGroup(String group, int flags) throws NameNotFoundException {


        return pm.queryPermissionsByGroup(group, flags);
    }

    @Override
    public void removePackageFromPreferred(String packageName) {


        pm.removePackageFromPreferred(packageName);
    }

    @Override
    public void removePermission(String permName) {


        pm.removePermission(permName);
    }

    @Override
    public boolean removeWhitelistedRestrictedPermission(String packageName, String permName, int whitelistFlags) {


        return pm.removeWhitelistedRestrictedPermission(packageName, permName, whitelistFlags);
    }

    @Override
    public ResolveInfo resolveActivity(Intent intent, int flags) {


        return pm.resolveActivity(intent, flags);
    }

    @Override
    public ProviderInfo resolveContentProvider(String name, int flags) {


        return pm.resolveContentProvider(name, flags);
    }

    @Override
    public ResolveInfo resolveService(Intent intent, int flags) {
        return pm.resolveService(intent, flags);
    }

    @Override
    public void setApplicationCategoryHint(String packageName, int categoryHint) {


        pm.setApplicationCategoryHint(packageName, categoryHint);
    }

    /**
     * State changes are forwarded at once. No cached PackageInfo is cleared here, so entries
     * loaded earlier may still reflect the state before the change.
     */
    @Override
    public void setApplicationEnabledSetting(String packageName, int newState, int flags) {


        pm.setApplicationEnabledSetting(packageName, newState, flags);
    }

    @Override
    public boolean setAutoRevokeWhitelisted(String packageName, boolean whitelisted) {


        return pm.setAutoRevokeWhitelisted(packageName, whitelisted);
    }

    @Override
    public void setComponentEnabledSetting(ComponentName componentName, int newState, int flags) {


        pm.setComponentEnabledSetting(componentName, newState, flags);
    }

    @Override
    public void setInstallerPackageName(String targetPackage, String installerPackageName) {


        pm.setInstallerPackageName(targetPackage, installerPackageName);
    }

    @Override
    public void setMimeGroup(String group, Set<String> mimeTypes) {
        pm.setMimeGroup(group, mimeTypes);
    }

    @Override
    public void updateInstantAppCookie(byte[] cookie) {


        pm.updateInstantAppCookie(cookie);
    }

    @Override
    public void verifyPendingInstall(int id, int verificationCode) {


        pm.verifyPendingInstall(id, verificationCode);
    }

    /**
     * uid-based overload of checkSignatures(String, String). Each version forwards to the pm
     * method with the same signature, so Java overload resolution alone decides which one runs.
     */
    @Override
    public int checkSignatures(int uid1, int uid2) {


        return pm.checkSignatures(uid1, uid2);
    }

    /**
     * This and the following Intent- and String-based overloads mirror the ComponentName and
     * ApplicationInfo versions above. Each forwards to the pm method with the same parameter
     * types.
     */
    @Override
    public Drawable getActivityBanner(Intent intent) throws NameNotFoundException {
        return pm.getActivityBanner(intent);
    }

    @Override
    public Drawable getActivityIcon(Intent intent) throws NameNotFoundException {


        return pm.getActivityIcon(intent);
    }

    @Override
    public Drawable getActivityLogo(Intent intent) throws NameNotFoundException {


        return pm.getActivityLogo(intent);
    }

    @Override
    public Drawable getApplicationBanner(String packageName) throws NameNotFoundException {
        return pm.getApplicationBanner(packageName);
    }

    @Override
    public Drawable getApplicationIcon(String packageName) throws NameNotFoundException {


        return pm.getApplicationIcon(packageName);
    }

    @Override
    public Drawable getApplicationLogo(String packageName) throws NameNotFoundException {


        return pm.getApplicationLogo(packageName);
    }

    /**
     * The flags overload of getPackageGids is forwarded separately, and like the one-argument
     * version it is not gated.
     */
    @Override
    public int[] getPackageGids(String packageName, int flags) throws NameNotFoundException {
        return pm.getPackageGids(packageName, flags);
    }

    @Override
    public Resources getResourcesForApplication(String appPackageName) throws NameNotFoundException {


        return pm.getResourcesForApplication(appPackageName);
    }

    @Override
    public boolean hasSigningCertificate(String packageName, byte[] certificate, int type) {
        return pm.hasSigningCertificate(packageName, certificate, type);
    }

    @Override
    public boolean hasSystemFeature(String featureName, int version) {
        return pm.hasSystemFeature(featureName, version);
    }

    @Override
    public boolean isAutoRevokeWhitelisted(String packageName) {
        return pm.isAutoRevokeWhitelisted(packageName);
    }

    @Override
    public boolean isInstantApp(String packageName) {
        return pm.isInstantApp(packageName);
    }

    /**
     * Any NameNotFoundException here comes from pm itself; the whitelist denial used by
     * getPackageInfo(String, int) does not apply.
     */
    @Override
    public boolean isPackageSuspended(String packageName) throws NameNotFoundException {
        return pm.isPackageSuspended(packageName);
    }

    /**
     * Shares the name getPackageInfo but takes a VersionedPackage, so it skips the gate and the
     * cache entirely. Only the (String, int) overload applies isEnableGetPackageInfo and
     * whitePackages.
     */
    @Override
    public PackageInfo getPackageInfo(VersionedPackage versionedPackage, int flags) throws NameNotFoundException {
        return pm.getPackageInfo(versionedPackage, flags);
    }
}
