package app.intent.web;

import com.selmetix.wfc.enterprise.WFCPublicApplication;

import h.a.a.c.k_2;
import app.intent.web.bridge.WebActions;

public abstract class BaseWebActions implements WebActions {

    public int pageMode = 1;

    @Override
    public void setPageMode(int pageMode){
        this.pageMode = pageMode;
    }
    @Override
    public void clearCache(){
        k_2.a();
    }
    @Override
    public boolean hasWebView(String str){
        return WFCPublicApplication.webViews != null && WFCPublicApplication.webViews.containsKey(str);
    }

    @Override
    public void setOrientation(int i){
    }

    @Override
    public void onResume(){

    }

    @Override
    public String getTitle(){
        return "";
    }
    @Override
    public void setUrl(String s) {

    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public void setLoadingState(int state) {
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
    public void onEvent(String s, String s1) {

    }
}
