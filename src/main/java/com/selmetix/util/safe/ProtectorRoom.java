/*
 * Exposes native key-and-tag message lookup and checking as static methods, with overloads that
 * fill in the app context from Utils.getApp().
 */
package com.selmetix.util.safe;

import android.content.Context;

import com.selmetix.init.iface.IData;

import com.blankj.utilcode.util.Utils;

public class ProtectorRoom implements IData {
	static{
		// Loading comes first because init() is native; both run once, when the class is first
		// used.
		System.loadLibrary("easyprotector");
		init();
	}
	
	public static native void init();  

	public native static boolean release();
	
	public native static String getTargetMessage(Context context,String key,String tag);
	
	public native static boolean checkTargetMessage(Context context,String key,String tag);
	
	// Empty key or tag falls back to "DEFAULT" before the native call
	public static boolean checkTargetMessage(String key,String tag){
		// A null key or tag throws NullPointerException here instead of falling back.
		if(key.equals("")){
			key = "DEFAULT";
		}
		if(tag.equals("")){
			tag = "DEFAULT";
		}
		return checkTargetMessage(Utils.getApp(),key, tag);
	}
	
	/**
	 * Applies the same empty-to-DEFAULT fallback as the check overload.
	 */
	public static String getTargetMessage(String key,String tag){
		if(key.equals("")){
			key = "DEFAULT";
		}
		if(tag.equals("")){
			tag = "DEFAULT";
		}
		return getTargetMessage(Utils.getApp(),key, tag);
	}
	
}
