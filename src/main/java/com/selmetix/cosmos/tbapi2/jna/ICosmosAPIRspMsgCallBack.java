/*
 * JNA callback signature for subscription results: id, result code, message and native frame.
 */
package com.selmetix.cosmos.tbapi2.jna;

import com.sun.jna.Callback;

public interface ICosmosAPIRspMsgCallBack extends Callback{
	void callback(long subId,int retCode,String retMsg,JavaTableFrame tf);
}
