/*
 * Initialization result callback: onSuccess receives a phone string, onFailed a code string.
 */
package cn.alrinix.ql.uniloginsdk.listeners;

/**
 * 初始化结果回调
 * 
 */
public abstract class InitCallback {

	/**
	 * 初始化成功回调
	 * 
	 * @param phone
	 */
	public abstract void onSuccess(String phone);

	public abstract void onFailed(String code);
}
