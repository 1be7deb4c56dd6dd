/*
 * JNA callback signature for service status changes: service name, status code and two
 * pointer-and-int argument pairs.
 */
package com.selmetix.cosmos.tbapi2.jna;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

public interface ICosmosAPISvcStatusChangeCallBack extends Callback{
	void callback(String svcName_Cbutf8,int status,Pointer svcdata,int slen1,Pointer notify_data,int slen2);
}
