/*
 * Forwards native log lines to the application logger, keeping only messages containing "conn" and
 * adding their level.
 */
package com.selmetix.sky.client;

import com.selmetix.log.log1.Logger;

import app.util.StringUtil;

public class OnSkyLogCallbackImpl implements IOnSkyLogCallback{
    @Override
    public void invoke(int iLevel, String msg){
	    if(StringUtil.containsText(msg, "conn")){
	    	Logger.getInstance().logInfo("sky_connect_native", "level="+iLevel+", msg="+ msg);
	    }
	}
}
