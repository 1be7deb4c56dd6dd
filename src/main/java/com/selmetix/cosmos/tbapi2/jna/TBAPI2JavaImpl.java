/*
 * Wraps a native client library, loaded through JNA, as a Java object that owns one native client
 * handle. start creates the handle, registers Java callbacks for subscriptions, connection events,
 * service status and query replies, and stores the event listener. Every other call forwards to
 * the native library, or to CosmosWrapper for auth and connect when that mode is set, and returns
 * -99 while no handle exists. Query replies are matched back to their callers through ids held in
 * a concurrent map. dispose, also run from finalize, shuts the handle down and clears it.
 */
package com.selmetix.cosmos.tbapi2.jna;

import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.selmetix.cosmos.tbapi2.CosmosClientStat;
import com.selmetix.cosmos.tbapi2.ICosmosClient;
import com.selmetix.cosmos.tbapi2.IEventListener;
import com.selmetix.cosmos.tbapi2.ITableFrame;
import com.selmetix.cosmos.tbapi2.impl.IQueryCallBackManager;
import com.selmetix.safe.CosmosWrapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class TBAPI2JavaImpl 
{
	public static final String CosmosTBAPI2LibName = "Wind.Cosmos.TBAPI2";
	
	public TBAPI2JavaImpl()
	{
		// The error map is filled per instance, so GetErrorCodeString works even before start is
		// called.
		FillErrorMap();
	}
	
	public int AuthSession(String token, boolean setKAlive)
	{
		// clientPtr is null until start succeeds and again after dispose; -99 is the shared "no
		// client" result.
		if(clientPtr != null)
		{
			if(this.isCosmosWrapper)
			{		
				// This path passes the raw native address instead of the JNA Pointer, and the
				// token argument is not forwarded.
				return CosmosWrapper.authSession(Pointer.nativeValue(clientPtr), setKAlive);
			} 
			else
			{						
				TSPluginLibrary TSPlugin = TSPluginLibrary.instance;
				return TSPlugin.CJAVAAuthSession(clientPtr, token, setKAlive);
			}
		}
		return -99;
	}
	
	public int ConnectAndAuthn(String service_name, int flag, String szDomain, boolean useGzip)
	{
		if(clientPtr != null)
		{
			if(this.isCosmosWrapper)
			{		
				// On this path szDomain is not forwarded; only service name, flag and the gzip
				// choice reach the wrapper.
				return CosmosWrapper.connectAndAuth(Pointer.nativeValue(clientPtr), service_name, flag, useGzip);
			} 
			else
			{		
				TSPluginLibrary TSPlugin = TSPluginLibrary.instance;
				return TSPlugin.CJAVAConnectAndAuth(clientPtr, service_name, flag, szDomain, useGzip);
			}
		}
		return -99;
	}
	
	public int ConnectAsTS(String service_name)
	{
		if(clientPtr != null)
		{
			TSPluginLibrary TSPlugin = TSPluginLibrary.instance;
			return TSPlugin.CJAVAConnectAsTS(clientPtr, service_name);
		}
		return -99;
	}
	
	public long CreateSubscription(String sql, boolean incrementOnly)
	{
		if(clientPtr != null)
		{
			TSPluginLibrary TSPlugin = TSPluginLibrary.instance;
			return TSPlugin.CJAVACreateSubscription(clientPtr, sql, incrementOnly);
		}
		return -99;
	}
	
	public void DisableDebugInfo()
	{
		if(clientPtr != null)
		{
			TSPluginLibrary TSPlugin = TSPluginLibrary.instance;
			TSPlugin.CJAVADisableDebugInfo(clientPtr);
		}
	}
	
	public int Disconnect()
	{
		if(clientPtr != null)
		{
			TSPluginLibrary TSPlugin = TSPluginLibrary.instance;
			return TSPlugin.CJAVADisconnect(clientPtr);
		}
		return -99;
	}
	
	public void EnableDebugInfo(boolean enabled)
	{
		if(clientPtr != null)
		{
			TSPluginLibrary TSPlugin = TSPluginLibrary.instance;
			TSPlugin.CJAVAEnableDebugInfo(clientPtr, enabled);
		}
	}
	
	public String GetErrorCodeString(long code) 
	{
		// Negative codes are folded to their magnitude, so -0x2003 and 0x2003 both give
		// "kConnectFailed"; a code with no entry yields null from the map.
		code = (code < 0 ? (-1) * code : code);
		return error_code_map.get((int)code);
	}
	
	public CosmosClientStat GetStatData() 
	{
		if(clientPtr != null)
		{
			JavaCosmosClientStat stat = new JavaCosmosClientStat();
			// Native code fills these buffers, so they are sized here: 1024 bytes each for the
			// address and connect time, 1 MiB for service info; toJavaStat then reads them into a
			// Java object.
			stat.as_addr = new Memory(1024);
			stat.con_time = new Memory(1024);
			stat.svc_info = new Memory(1024 * 1024);
			TSPluginLibrary TSPlugin = TSPluginLibrary.instance;
			TSPlugin.CJAVAGetStatData(clientPtr, stat);
			return stat.toJavaStat();
		}
		// Callers get null rather than an empty stat when no client exists.
		return null;
	}
	
	public int ModifySubscription(long subs_id, String sql) 
	{
		if(clientPtr != null)
		{
			TSPluginLibrary TSPlugin = TSPluginLibrary.instance;
			return TSPlugin.CJAVAModifySubscription(clientPtr, subs_id, sql);
		}
		return -99;
	}

	public int PauseSubscription(long subs_id)
	{
		if(clientPtr != null)
		{
			TSPluginLibrary TSPlugin = TSPluginLibrary.instance;
			return TSPlugin.CJAVAPauseSubscription(clientPtr, subs_id);
		}
		return -99;
	}
	
	public long Query(String sql, Object ctx, ICosmosClient.IOnQueryCallback cb, int timeout, boolean need_meta)
	{
		if(clientPtr != null)
		{
			long id;
			// The callback is registered under its id before the native call, so a reply that
			// arrives at once can still find it.
			IQueryCallBackManager.MsgCBObject obj = new IQueryCallBackManager.MsgCBObject(ctx, cb);
			// query_id is static, so ids start at 1 and are unique across all instances of this
			// class, not per client.
			id = query_id++;
			this.getQueryCBManager().registerASyncMsg(id, obj);
			TSPluginLibrary TSPlugin = TSPluginLibrary.instance;
			return TSPlugin.CJAVAQuery(clientPtr, id, sql, timeout, need_meta);
		}
		
		return -99;
	}
	
	public int Reconnect(String service_name, int max_timeout)
	{
		if(clientPtr != null)
		{
			TSPluginLibrary TSPlugin = TSPluginLibrary.instance;
			return TSPlugin.CJAVAReconnect(clientPtr, service_name, max_timeout);
		}
		return -99;
	}
	
	public int Reconnect(String service_name, String session, int max_timeout)
	{
		if(clientPtr != null)
		{
			TSPluginLibrary TSPlugin = TSPluginLibrary.instance;
			return TSPlugin.CJAVAReconnectWithSession(clientPtr, service_name, session, max_timeout);
		}
		return -99;
	}
	
	public int ResumeSubscription(long subs_id) 
	{
		if(clientPtr != null)
		{
			TSPluginLibrary TSPlugin = TSPluginLibrary.instance;
			return TSPlugin.CJAVAResumeSubscription(clientPtr, subs_id);
		}
		return -99;
	}
	
	public void SetLogLevel(int level)
	{
		if(clientPtr != null)
		{
			TSPluginLibrary TSPlugin = TSPluginLibrary.instance;
			TSPlugin.CJAVASetLogLevel(clientPtr, level);
		}
	}
	
	/**
	 * Unlike dispose, this leaves clientPtr set, so later calls still reach the native handle.
	 */
	public void ShutDown() 
	{
		if(clientPtr != null)
		{
			TSPluginLibrary TSPlugin = TSPluginLibrary.instance;
			TSPlugin.CJAVAShutDown(clientPtr);
		}
	}
	
	public int TerminateSubscription(long subs_id) 
	{
		if(clientPtr != null)
		{
			TSPluginLibrary TSPlugin = TSPluginLibrary.instance;
			return TSPlugin.CJAVATerminateSubscription(clientPtr, subs_id);
		}
		return -99;
	}
	
	public interface TSPluginLibrary extends Library 
	{
		/**
		 * The library is loaded once, when the interface is first initialised; a load failure
		 * surfaces on first use of instance.
		 */
		TSPluginLibrary instance = Native.load(CosmosTBAPI2LibName, TSPluginLibrary.class);
		Pointer CJAVAInit(JavaClientOptions options);
		int CJAVAAuthSession(Pointer clientPtr, String token, boolean setKAlive);
		int CJAVAConnectAndAuth(Pointer clientPtr, String service_name, int flag, String szDomain, boolean useGzip);
		int CJAVADisableDebugInfo(Pointer clientPtr);
		int CJAVADisconnect(Pointer clientPtr);
		int CJAVAEnableDebugInfo(Pointer clientPtr, boolean enabled);
		void CJAVAGetStatData(Pointer clientPtr, JavaCosmosClientStat stat);	
		int CJAVAModifySubscription(Pointer clientPtr, long subs_id, String sql);
		int CJAVAPauseSubscription(Pointer clientPtr, long subs_id);
		int CJAVAReconnect(Pointer clientPtr, String service_name, int max_timeout);
		int CJAVAReconnectWithSession(Pointer clientPtr, String service_name, String session, int max_timeout);
		int CJAVAConnectAsTS(Pointer clientPtr, String service_name);
		void CJAVAShutDown(Pointer clientPtr);
		void CJAVARegisterQueryCallBack(Pointer clientPtr, ICosmosAPIRspMsgCallBack query_cb);
		long CJAVAQuery(Pointer clientPtr, long id, String sql, int timeout, boolean need_meta);
		int CJAVATerminateSubscription(Pointer clientPtr, long subs_id);
		int CJAVAResumeSubscription(Pointer clientPtr, long subs_id);
		int CJAVASetLogLevel(Pointer clientPtr, int level);
		long CJAVACreateSubscription(Pointer clientPtr, String sql, boolean incrementOnly);
	}
	
	/**
	 * Receives every query reply from native code and routes it to the callback registered by
	 * Query under the same id.
	 */
	public class CosmosAPIQueryCallBackImpl implements ICosmosAPIRspMsgCallBack
	{
		public CosmosAPIQueryCallBackImpl(IQueryCallBackManager cb_manager)
		{
			this.cbManager = cb_manager;
		}
		private IQueryCallBackManager cbManager;
		public void callback(long id, int ret_code, String msg, JavaTableFrame JavaBeanData)
		{
			if(cbManager == null)
			{
				return;
			}
			
			// Removing the entry means each id is delivered at most once; a reply whose id is
			// unknown or already handled is dropped.
			IQueryCallBackManager.MsgCBObject obj = this.cbManager.unRegisterASyncMsg(id);
			if(obj == null)
			{
				return;
			}
			
			ICosmosClient.IOnQueryCallback cb = obj.cb;
			// Only a zero code with data counts as success; a zero code without data is passed on
			// as a failure carrying the native message.
			if(ret_code == 0 && JavaBeanData != null)
			{
				try 
				{
					cb.onCallback(JavaBeanData.toTableFrame(), obj.ctxObj, true, ret_code, msg);
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
					// A frame that cannot be converted is reported to the caller as failure code
					// -504 with a fixed message, so the caller is still answered.
					cb.onCallback(null, obj.ctxObj, false, -504, "在Java中转换C++回应消息到Java消息对象失败");
				}
			}
			else
			{
				cb.onCallback(null, obj.ctxObj, false, ret_code, msg);
			}
		}
	}
	
	public class CosmosAPISvcStatusChangeCallBack implements ICosmosAPISvcStatusChangeCallBack
	{
		private CosmosAPISvcStatusChangeCallBack()
		{
		}
		
		public void callback(String service_name, int max_instance_num, Pointer addr, int addr_number, Pointer JavaBeanData, int JavaBeanData_number) 
		{
			if(eventListener != null)
			{
				long[] addr_ip = null;
				// With a zero count the array stays null, so the listener receives null rather
				// than an empty array.
				if(addr_number>0)
				{
					addr_ip = new long[addr_number];
					// Reads addr_number 32-bit ints from native memory; each is widened to long
					// with its sign kept.
					int[] ip = (int[]) addr.getIntArray(0, addr_number);
					for(int i = 0 ; i<addr_number ; i++)
					{
						addr_ip[i] = (ip[i]);
					}
				}
				long[] instance_info = null;
				if(JavaBeanData_number>0)
				{
					instance_info = new long[JavaBeanData_number];
					
					// Same conversion as the addresses, for the instance info array.
					int[] instance_info_int = (int[]) JavaBeanData.getIntArray(0, JavaBeanData_number);
					for(int i = 0 ; i<JavaBeanData_number ; i++)
					{
						instance_info[i] = (instance_info_int[i]);
					}
				}
				// Events arriving before start stores the listener are dropped by the null check
				// above.
				eventListener.onSvcEvent(service_name, max_instance_num, addr_ip, instance_info);
			}
		}
	}
		
	
	public class CosmosClientConnEventCallBack implements ICosmosClientConnEventCallBack
	{
		private CosmosClientConnEventCallBack()
		{
		}
		
		public void callback(int code, String msg) 
		{
			if(eventListener != null)
			{
				eventListener.onConEvent(code, msg);
			}
		}
	}
	
	public class InnerOnSubMessage implements CosmosAPIRspMsgCallBack.IOnSubMsg
	{
		private InnerOnSubMessage()
		{
		}
		
		public void OnSubMsg(long id,int code, String msg, ITableFrame data) throws IOException 
		{
			if(eventListener != null)
			{
				eventListener.onSubMessage(id, code, msg, data);
			}
		}
	}
	
	/**
	 * Synchronized and null-clearing so a second call, whether direct or from finalize, does not
	 * shut the handle down twice.
	 */
	public synchronized void dispose() 
	{
		if (clientPtr != null) 
		{
			// After this, every forwarding method returns -99 or does nothing.
			TBAPI2JavaImpl.TSPluginLibrary.instance.CJAVAShutDown(clientPtr);
			clientPtr = null;
		}
	}
	
	@Override
	public void finalize() throws Throwable 
	{
		this.dispose();
	}
	
	private IEventListener eventListener;
	
	private Pointer clientPtr = null;
	/**
	 * options and query_cb keep the callback objects reachable, since JNA callbacks that are
	 * collected can no longer be called from native code.
	 */
	private JavaClientOptions options;
	private HashMap<Integer,String> error_code_map;
	private ICosmosAPIRspMsgCallBack query_cb;
	
	private static long query_id = 1;
	/**
	 * One manager per instance, shared by Query, which registers ids, and the reply callback,
	 * which removes them.
	 */
	private IQueryCallBackManager cbManager = new QueryCallBackManager();
	
	public IQueryCallBackManager getQueryCBManager() 
	{
		return this.cbManager;
	}
	
	/**
	 * Returns 0 when it creates a client and -1 when one already exists; the existing client and
	 * listener are left unchanged.
	 */
	public int start(IEventListener eventListener, String client_log_dir) 
	{
		if(clientPtr == null)
		{
			options = new JavaClientOptions();
			options.subs_callback = new CosmosAPIRspMsgCallBack(new InnerOnSubMessage());
			options.conn_cb = new CosmosClientConnEventCallBack();
			options.svc_status_change_callback = new CosmosAPISvcStatusChangeCallBack();
			options.log_path = client_log_dir;
			// The callbacks must be in options before init, because native code receives them
			// here.
			clientPtr = TSPluginLibrary.instance.CJAVAInit(options);
			query_cb = new CosmosAPIQueryCallBackImpl(getQueryCBManager());
			// The query callback is registered only after the handle exists, since it needs
			// clientPtr.
			TSPluginLibrary.instance.CJAVARegisterQueryCallBack(clientPtr, query_cb);
			// The listener is set last, so any event fired during init is ignored by the null
			// checks in the callbacks.
			this.eventListener = eventListener;
			return 0;
		}
		else
		{
			return -1;
		}
	}
	
	/**
	 * Maps positive codes to names; codes are grouped by range, 0x1000 common, 0x2000 connection,
	 * 0x3000 message processing and 0x10000 upward general status.
	 */
	private void FillErrorMap()
	{
		if(error_code_map == null)
		{
			error_code_map = new HashMap<Integer,String>();
		}
		//Cosmos
		error_code_map.put(0, "kSucceed");
		error_code_map.put(1, "kRspInnerIdError");
		error_code_map.put(2, "kRspSubVerError");
		error_code_map.put(3, "kRspDeserializeError");
		
		//common error
		error_code_map.put(0x1000, "kCommonErrorStart");
		error_code_map.put(0x1001, "kDuplicatedInit");
		error_code_map.put(0x1002, "kNotInitialized");
		error_code_map.put(0x1003, "kInitializeParmError");
		error_code_map.put(0x1004, "kClosed");
		error_code_map.put(0x1005, "kGetSvcNameError");
		error_code_map.put(0x1006, "kTSModeStartFailed");
		error_code_map.put(0x1007, "kTSModeCantReCon");
		error_code_map.put(0x1008, "kTSModeUnSupportOps");

		
		//connection error
		error_code_map.put(0x2000, "kConnErrorStart");
		error_code_map.put(0x2001, "kDuplicatedConn");
		error_code_map.put(0x2002, "kStartConnFailed");
		error_code_map.put(0x2003, "kConnectFailed");
		error_code_map.put(0x2004, "kDisconnTimeout");
		error_code_map.put(0x2005, "kNotConnected");
		error_code_map.put(0x2006, "kReConSucAuthFail");
		error_code_map.put(0x2007, "kConnectTimeout");
		error_code_map.put(0x2008, "kDisconnError");
		error_code_map.put(0x2009, "kReConnectTimeout");
		error_code_map.put(0x200a, "kRConnectFailed");
		
		//msg-process error
		error_code_map.put(0x3000, "kMsgProcErrorStart");
		error_code_map.put(0x3001, "kSubsNumberExceedsLimit");
		error_code_map.put(0x3002, "kWrongSubsId");
		error_code_map.put(0x3003, "kSqlParseError");
		error_code_map.put(0x3004, "kSubsOpBufIsFull");
		error_code_map.put(0x3005, "kSubsWithoutLatency");
		error_code_map.put(0x3006, "kFindSvcNameFromSqlFailed");
		error_code_map.put(0x3007, "kModifySvcNameChanged");
		error_code_map.put(0x3008, "kGetMergedSubsFailed");
		error_code_map.put(0x3009, "kAllocGrpFail");
		error_code_map.put(0x300a, "kSubStatusError");
		error_code_map.put(0x300b, "kCordSubCanNotAddCommSub");
		error_code_map.put(0x300c, "kSubGrpIsFull");
		error_code_map.put(0x300d, "kGrpIsFull");
		error_code_map.put(0x300e, "kSubGrpCheckError");
		error_code_map.put(0x300f, "kSessionAuthFailed");
		error_code_map.put(0x3010, "kSerializeFailed");
		error_code_map.put(0x3011, "kHandleOpsFailed");
		error_code_map.put(0x3012, "kPostRequestFailed");
		error_code_map.put(0x3013, "kVConDisConCantSendOps");
		error_code_map.put(0x3014, "kGetGrpSvNameFailed");
		error_code_map.put(12209, "kSubCreateVconFailed");
		error_code_map.put(0x3016, "kBinaryVconCreateFailed");
		error_code_map.put(0x3017, "kQuerySendMsgFailed");
		error_code_map.put(0x3018, "kQueryCreateVconFailed");
		error_code_map.put(0x3019, "kQueryCallbackFailed");
		error_code_map.put(0x301a, "kQueryDeserizlizeFailed");
		error_code_map.put(0x301b, "kQueryMsgHeaderInvalid");
		
		error_code_map.put(0xFFFF, "OK");
		error_code_map.put(0x10000, "Unreachable");
		error_code_map.put(0x10001, "Not Found");
		error_code_map.put(0x10002, "Corruption");
		error_code_map.put(0x10003, "Not implemented");
		error_code_map.put(0x10004, "Invalid argument");
		error_code_map.put(0x10005, "IO error");
		error_code_map.put(0x10006, "Syntax error");
		error_code_map.put(0x10007, "Retry");
		error_code_map.put(0x10008, "Resource not found");
		error_code_map.put(0x10009, "Table not found");
		error_code_map.put(0x1000a, "Table expired");
		error_code_map.put(0x1000b, "Unauthenticated");
		error_code_map.put(0x1000c, "Network error");
		error_code_map.put(0x1000d, "Expo error");
		error_code_map.put(0x1000e, "Database operation fail");
		error_code_map.put(0x1000f, "Protocol error");
		error_code_map.put(0x10010, "Local bus error");
		error_code_map.put(0x10011, "Out of memory");
		error_code_map.put(0x10012, "Assertion fail");
		error_code_map.put(0x10013, "BS error");
		error_code_map.put(0x10014, "Wait async result");
		error_code_map.put(0x100C7, "BS Response code");
		error_code_map.put(0x101F3, "Internal error");
		error_code_map.put(0x10192, "Bad request");
		error_code_map.put(0x10197, "Request timeout");
	}

	public class QueryCallBackManager implements IQueryCallBackManager
	{
		/**
		 * A concurrent map so registration and removal need no external locking; a duplicate id
		 * overwrites the earlier entry.
		 */
		private ConcurrentHashMap<Long, IQueryCallBackManager.MsgCBObject> ctxList = new ConcurrentHashMap<Long, IQueryCallBackManager.MsgCBObject>();
		public void registerASyncMsg(long id, IQueryCallBackManager.MsgCBObject obj) 
		{
			ctxList.put(id, obj);
		}
		public IQueryCallBackManager.MsgCBObject unRegisterASyncMsg(long id)
		{
			return ctxList.remove(id);
		}
	}
	
	/**
	 * Affects only AuthSession and ConnectAndAuthn; every other call always goes through the JNA
	 * library.
	 */
	public void setCosmosWrapper(boolean useCosmosWrapper)
	{
		this.isCosmosWrapper = useCosmosWrapper;
	}
	
	private boolean isCosmosWrapper = false;
}
