/*
 * Mutable data holder for the Android part of an update check, reached through
 * EnterpriseUpdateResp.DataBean. It stores download addresses, version strings, integer flags, an
 * MD5 string, a title, a description and a release time. It only holds values; no method here
 * compares versions, checks a hash or downloads anything.
 */
package com.selmetix.wfc.enterprise.models;

public class AndroidBean implements IData {

    /**
     * IosBean declares the same field names but types apkUrl and iosUrl as Object instead of
     * String.
     */
    private String apkUrl;
    private String desc;
    /**
     * force, isNative and isWeb are plain ints, not booleans, so any number is accepted; this
     * class gives no meaning to particular values.
     */
    private int force;
    private String iosUrl;
    private int isNative;
    private int isWeb;
    /**
     * Kept as a plain string; nothing in this class compares it with a downloaded file.
     */
    private String md5;
    private String releaseTime;
    private String terminalType;
    private String title;
    /**
     * Both versions are strings, so any ordering between them is left to the caller.
     */
    private String versionNative;
    private String versionWeb;
    /**
     * A separate address from apkUrl; the caller chooses which one to use.
     */
    private String zipUrl;


    public String getApkUrl() {
        return apkUrl;
    }

    public String getDesc() {
        return desc;
    }

    public int getForce() {
        return force;
    }

    public String getIosUrl() {
        return iosUrl;
    }

    public int getIsNative() {
        return isNative;
    }

    public int getIsWeb() {
        return isWeb;
    }

    public String getMd5() {
        return md5;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public String getTitle() {
        return title;
    }

    public String getVersionNative() {
        return versionNative;
    }

    public String getVersionWeb() {
        return versionWeb;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public void setIosUrl(String iosUrl) {
        this.iosUrl = iosUrl;
    }

    public void setIsNative(int isNative) {
        this.isNative = isNative;
    }

    public void setIsWeb(int isWeb) {
        this.isWeb = isWeb;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVersionNative(String versionNative) {
        this.versionNative = versionNative;
    }

    public void setVersionWeb(String versionWeb) {
        this.versionWeb = versionWeb;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }
}
