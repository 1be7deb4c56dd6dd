/*
 * Pairs a context object with a query callback, and declares how to register such a pair under a
 * sequence number and how to take it back out by that number.
 */
package com.selmetix.cosmos.tbapi2.impl;

import com.selmetix.cosmos.tbapi2.ICosmosClient;

public interface IQueryCallBackManager {

	public static class MsgCBObject {
		public Object ctxObj = null;
		public ICosmosClient.IOnQueryCallback cb = null;

		public MsgCBObject(Object ctxObj_, ICosmosClient.IOnQueryCallback cb_) {
			ctxObj = ctxObj_;
			cb = cb_;
		}
	}
	
	public void registerASyncMsg(long seqNo, MsgCBObject ctx);
	
	public MsgCBObject unRegisterASyncMsg(long seqNo);
}
