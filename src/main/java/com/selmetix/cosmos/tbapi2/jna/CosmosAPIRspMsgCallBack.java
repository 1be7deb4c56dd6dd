/*
 * Adapts the native subscription callback to a Java listener. It converts the native frame to an
 * ITableFrame only on success, then forwards the id, code, message and frame to IOnSubMsg. An
 * IOException from the conversion or from the listener is logged and printed here, and never
 * reaches the native caller.
 */
package com.selmetix.cosmos.tbapi2.jna;

import com.selmetix.cosmos.tbapi2.ITableFrame;

import java.io.IOException;
import java.util.logging.Logger;

public class CosmosAPIRspMsgCallBack implements ICosmosAPIRspMsgCallBack {
	
	private static final Logger LOG = Logger.getLogger(CosmosAPIRspMsgCallBack.class.getName());
	/**
	 * CosmosClient订阅查询对象
	 */
	private  IOnSubMsg cbIntf=null;
	
	public CosmosAPIRspMsgCallBack(IOnSubMsg cbIntf)
	{
		this.cbIntf=cbIntf;
	}

	@Override
	public void callback(long subId, int code, String msg, JavaTableFrame frame) {
		if(cbIntf!=null){
			ITableFrame tb =null;
			try {
				// When the code is nonzero or the frame is null, tb stays null and the listener
				// receives no data.
				if(code==0&&frame!=null)
				tb=frame.toTableFrame();
				cbIntf.OnSubMsg(subId, code, msg, tb); }catch (IOException e) {
					// tb is still null if conversion threw, or if no frame was built and the
					// listener then threw.
					if(tb==null){
						LOG.warning("C++中的TableFrme消息转换到Java中的Table象转换失败");
					}
					e.printStackTrace();
				}
				
			}
	}
	
	
	/**
	 * 订阅数据变化回调接口。
	 */
	public interface IOnSubMsg {
		/**
		 * 订阅数据变化回调
		 * 
		 * @param subId
		 *            订阅ID
		 * @param retCode
		 *            错误码，0为正常，其他为错误
		 * @param retMsg
		 *            返回码描述
		 * 
		 * @param tb
		 *            返回数据
		 * @throws IOException
		 */
		void OnSubMsg(long subId, int retCode, String retMsg, ITableFrame tb)
				throws IOException;
	}
	

}
