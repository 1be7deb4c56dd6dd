/*
 * JNA callback signature reporting client connection events as a code and a message.
 */
package com.selmetix.cosmos.tbapi2.jna;

import com.sun.jna.Callback;

public interface ICosmosClientConnEventCallBack extends Callback{
	void callback(int eventCode,String msg_Cbutf8);
}
