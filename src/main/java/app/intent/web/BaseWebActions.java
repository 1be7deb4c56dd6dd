/*
 * Default implementation of the web bridge actions for subclasses to extend. It stores the page
 * mode, clears the internal cache and checks the application's static web-view map. The remaining
 * actions shown here do nothing or return empty values, and the rest of the interface is left to
 * subclasses.
 */
package app.intent.web;

import com.selmetix.wfc.enterprise.WFCPublicApplication;

import com.blankj.utilcode.util.CleanUtils;
import app.intent.web.bridge.WebActions;

public abstract class BaseWebActions implements WebActions {

    public int pageMode = 1;

    @Override
    public void setPageMode(int pageMode){
        this.pageMode = pageMode;
    }
    @Override
    public void clearCache(){
        CleanUtils.cleanInternalCache();
    }
    @Override
    public boolean hasWebView(String str){
        // Gives false when the map has not been created yet, so callers need no null check.
        return WFCPublicApplication.wkWebViews != null && WFCPublicApplication.wkWebViews.containsKey(str);
    }

    @Override
    public void setUpgradeTestFlag(int i){
    }

    @Override
    public void afterLogin(){

    }

    @Override
    public String releasePending(){
        return "";
    }
    @Override
    public void startLocate(String id) {

    }

    @Override
    public String getUpgradeTestFlag() {
        return null;
    }

    @Override
    public void setStation(int state) {
    }

    @Override
    public String getUserAgent() {
        return "";
    }

    @Override
    public String getPageValue(String key){
        return "";
    }

    @Override
    public void saveImage(String imgData, String fileName) {

    }
}
