/*
 * Options structure laid out for the native library: three callbacks, a connect timeout, reconnect
 * interval and retry limit, and a log path. FieldOrder must match the native member order.
 */
package com.selmetix.cosmos.tbapi2.jna;

import com.sun.jna.Structure;

@Structure.FieldOrder({"subs_callback","svc_status_change_callback","conn_cb","conn_timemout_s",
	"auto_reconn_try_interval_ms","auto_reconn_max_try_times","log_path"})
public class JavaClientOptions extends Structure {
	
	// Lets the options be passed to native code by value instead of by pointer.
	public static class ByValue extends JavaClientOptions implements Structure.ByValue{}
	
	public ICosmosAPIRspMsgCallBack subs_callback=null;
	
	public ICosmosAPISvcStatusChangeCallBack svc_status_change_callback=null;
	
	public ICosmosClientConnEventCallBack conn_cb=null;
	
	public int conn_timemout_s=10;
	
	public int auto_reconn_try_interval_ms=2000;
	
	public int auto_reconn_max_try_times=30;
	
	// Left null unless set, and marshalled as a native string pointer.
	public String log_path;
}
