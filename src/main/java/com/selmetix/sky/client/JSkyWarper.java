/*
 * Wraps a native client library loaded through JNA, turning its connect and message callbacks into
 * Java listener calls and offering both asynchronous and blocking request sending. The static
 * initSkyClientEnv must succeed before any instance is built. Each instance creates and
 * initializes a native client handle, which Shutdown terminates and releases. Outgoing requests
 * are kept by serial number in the inner listener's map. An incoming message whose serial number
 * the library marks as asynchronous is matched there and routed to its callback, while other
 * messages go to the bound user listener. A timer task expires waiting entries, and a disconnect
 * fails every pending one at once.
 */
package com.selmetix.sky.client;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.selmetix.safe.SkyClientWrapper;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class JSkyWarper {
	/**
	 * Error code given to an async callback whose request outlived its wait time; sendSkyMessage
	 * returns the same number 10060 when its own wait runs out.
	 */
	public static final short CallTimeOut = 10060;
	/**
	 * Error code given to every pending async callback when the native side reports that the
	 * connection dropped.
	 */
	public static final short Disconnected = 10050;
	public static final String LibName = "Wind.Expo4.SkyClient";

	/**
	 * Set only after the native environment init returns 0; the constructor throws while it is
	 * still false.
	 */
	public static boolean beEnvInited = false;
	static private SkyClientInitParams initParams;
	/**
	 * Keeping a strong reference keeps the callback object reachable; a JNA callback object that
	 * gets garbage collected can no longer be called from native code.
	 */
	public static IOnSkyLogCallback onSkyLogCallBack;

	/**
	 * Stores the log callback in the init structure and passes it with version argument 1 to the
	 * native init; any nonzero result is thrown as an exception and leaves beEnvInited false.
	 */
	public static int initSkyClientEnv(IOnSkyLogCallback onSkyLogCallBack) throws Exception {
		JSkyWarper.onSkyLogCallBack = onSkyLogCallBack;
		initParams = new SkyClientInitParams();
		initParams.setLogCallback(onSkyLogCallBack);
		int ret = SkyClientLibrary.instance.Init4JavaSkyClientEnv(initParams, 1);
		if (ret != 0) {
			throw new Exception("failed to init env:" + ret);
		}
		beEnvInited = true;
		return ret;
	}

	/**
	 * Address id from the last connect event; disconnect events report this stored value instead
	 * of the id the native side passes.
	 */
	private int addrID;

	/**
	 * Both callback objects live as long as this wrapper, so native code can keep calling them
	 * after registration in the constructor.
	 */
	private IOnSkyConnectEventCallback onSkyConnectEvent;
	private IOnSkyMessageEventCallback onSkyMessageEvent;
	private Pointer skyClientPtr;
	/**
	 * Null until restart is called and again after releaseCallback; native callbacks and
	 * sendAsyncSkyMessage read it into a local and do nothing when it is null, so no event is
	 * delivered before restart.
	 */
	private InnerSkyClientListener defaultListener;

	/**
	 * Creates the native handle and registers both callbacks, but binds no listener; call restart
	 * to start receiving events.
	 */
	public JSkyWarper() throws Exception {
		if (!JSkyWarper.beEnvInited) {
			throw new Exception("pls call initSkyClientEnv first.");
		}
		addrID = 0;
		this.onSkyConnectEvent = new OnSkyConnectEventImpl();
		this.onSkyMessageEvent = new OnSkyMessageEventImpl();
		SkyClientLibrary lib = SkyClientLibrary.instance;
		skyClientPtr = lib.createJavaSkyClient();
		lib.InitializeJavaSkyClient(skyClientPtr, onSkyConnectEvent,onSkyMessageEvent);
	}

	public int AuthBySession(String sessionID) {
		if (skyClientPtr == null) {
			return -1;
		}
		// Pointer.nativeValue hands the handle's raw address over as a long; the result is
		// returned unchanged.
		return SkyClientWrapper.sos(Pointer.nativeValue(skyClientPtr));
	}

	public void CloseConnection() {
		if (skyClientPtr == null) {
			return;
		}
		SkyClientLibrary lib = SkyClientLibrary.instance;
		lib.CloseConnect(skyClientPtr);
	}

	/**
	 * Returns -1 after Shutdown; otherwise the native connect result is returned as is.
	 */
	public int Connect2Sky(String hostName, int port, int timeout) {
		if (skyClientPtr == null) {
			return -1;
		}
		SkyClientLibrary lib = SkyClientLibrary.instance;
		return lib.MainConnect2Sky(skyClientPtr, hostName, port, timeout);
	}

	public int ConnectAndLogin(String hostname, int port, String loginName) {
		if (skyClientPtr == null) {
			return -1;
		}
		return SkyClientWrapper.scs(Pointer.nativeValue(skyClientPtr), hostname, port);
	}

	public ISkyMessage CreateNewSkyMessage() {
		ISkyMessage msg = new SkyMessage();
		return msg;
	}

	/**
	 * Returns -3 without a handle, the same code sendSkyMessage uses for an uninitialized client.
	 * The Java message is copied into the native structure layout, and autoWrite pushes the field
	 * values to native memory before the library reads them.
	 */
	private int PostSkyMessage(ISkyMessage skyMsg, int serialNo) {
		Pointer ctx = skyClientPtr;
		if (ctx == null) {
			return -3;
		}
		CPlusPlusSkyMessage cppMsg = new CPlusPlusSkyMessage(skyMsg);
		cppMsg.autoWrite();
		SkyClientLibrary lib = SkyClientLibrary.instance;
		return lib.JavaPostMessage(ctx, cppMsg, serialNo);
	}

	public int PostSkyMessage(ISkyMessage skyMsg) {
		// Serial number 0 is used and nothing is registered, so no async callback follows this
		// send.
		return PostSkyMessage(skyMsg, 0);
	}

	/**
	 * Closes the current listener when listener is null or is the user listener bound to it; any
	 * other listener leaves it in place. The field is cleared before close so callbacks that
	 * arrive meanwhile see null and return.
	 */
	private void releaseCallback(ISkyClientListener listener) {
		if (defaultListener == null) {
			return;
		}
		if (listener == null || listener == defaultListener.getBindListener()) {
			InnerSkyClientListener old = defaultListener;
			defaultListener = null;
			try {
				old.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The listener is released before termination so native callbacks fired during it find none.
	 * Nulling the pointer makes later calls return their error codes, and a second call skips the
	 * native release.
	 */
	public void Shutdown() {
		releaseCallback(null);
		if (skyClientPtr != null) {
			SkyClientLibrary lib = SkyClientLibrary.instance;
			lib.TerminateJavaSkyClient(skyClientPtr);
			lib.releaseJavaSkyClient(skyClientPtr);
			skyClientPtr = null;
		}
	}

	@Override
	public void finalize() {
		Shutdown();
	}

	/**
	 * Gets a serial number from the library for sendAsyncSkyMessage, or -1 after Shutdown;
	 * unregisterAsyncMsgCallback hands it back through ReleaseASyncCBSNo.
	 */
	public int getSerialNum() {
		if (this.skyClientPtr == null) {
			return -1;
		}
		return SkyClientLibrary.instance.GetASyncCBSNo(this.skyClientPtr);
	}

	public boolean isConnected() {
		if (this.skyClientPtr == null) {
			return false;
		}
		return SkyClientLibrary.instance.IsConnected(this.skyClientPtr);
	}

	/**
	 * Closes any old listener, which cancels its timer and drops its pending entries without
	 * calling them, then starts a new listener with its own timeout timer.
	 */
	public void restart(ISkyClientListener listener) {
		this.releaseCallback(null);
		this.defaultListener = new InnerSkyClientListener();
		defaultListener.bindUserListener(listener);
	}

	/**
	 * The callback is registered before posting, so a reply that arrives before JavaPostMessage
	 * returns still finds its entry. Only a post result above 0 counts as sent; otherwise the
	 * entry is removed, the serial number is released and the code is appended to errInfo, which
	 * is never cleared here. exUserObj comes back to the callback through the context.
	 */
	public boolean sendAsyncSkyMessage(int serialNum, ISkyMessage msg, Object exUserObj, IAsyncSkyMsgCallback callback,
			int maxWaitInSeconds, StringBuffer errInfo) {
		if (this.skyClientPtr == null) {
			errInfo.append("SkyClient对象没有初始化");
			return false;
		}
		if (!isConnected()) {
			errInfo.append("SkyClient到SkyServer的连接已经断开");
			return false;
		}
		InnerSkyClientListener _listener = defaultListener;
		if (null == _listener) {
			errInfo.append("SkyClient 已关闭连接");
			return false;
		}
		ASyncCBContext cbCtx = new ASyncCBContext(msg, exUserObj);
		// The header serial number and the map key are the same value, which is what
		// ASyncSkyMessageProcess looks up on incoming messages.
		msg.getSkyHeader().setSerialNum(serialNum);
		_listener.registerAsyncMsgCallback(serialNum, cbCtx, callback, maxWaitInSeconds);
		int cwt = PostSkyMessage(msg, serialNum);
		if (cwt > 0) {
			return true;
		} else {
			_listener.unregisterAsyncMsgCallback(serialNum);
			errInfo.append("发送Sky消息失败，发生返回码:");
			errInfo.append(cwt);
			return false;
		}
	}

	/**
	 * Blocking form built on sendAsyncSkyMessage. A fresh lock is taken before sending, and
	 * RespMsgCB must take the same lock to signal, so its signal cannot come before await releases
	 * the lock. Codes: -3 no handle, -2 not connected, -5 send failed, 10060 wait expired, -10
	 * interrupted.
	 */
	public SkyMessageReturn sendSkyMessage(int serNo, ISkyMessage msg, int maxWaitSeconds) {
		if (this.skyClientPtr == null) {
			return new SkyMessageReturn(-3, "SkyClient对象没有初始化");
		}
		if (!isConnected()) {
			return new SkyMessageReturn(-2, "SkyClient到SkyServer的连接已经断开");
		}
		ReentrantLock lockObj = new ReentrantLock();
		Condition condObj = lockObj.newCondition();
		lockObj.lock();
		try {
			StringBuffer errInfo = new StringBuffer();
			// ret travels as the user object; RespMsgCB fills this same instance, so returning it
			// hands back what the callback wrote.
			SkyMessageReturn ret = new SkyMessageReturn();
			RespMsgCB cb = new RespMsgCB(lockObj, condObj);
			boolean bComplete = sendAsyncSkyMessage(serNo, msg, ret, cb, maxWaitSeconds, errInfo);
			if (!bComplete) {
				return new SkyMessageReturn(-5, errInfo.toString());
			}
			try {
				// The wait is two seconds longer than the async timeout: with maxWaitSeconds 10 it
				// waits up to 12 seconds.
				boolean bOK = condObj.await(maxWaitSeconds + 2, TimeUnit.SECONDS);
				if (bOK) {
					return ret;
				} else {
					return new SkyMessageReturn(10060, "同步发生Sky消息相应超时");
				}
			} catch (InterruptedException e) {
				String str = e.getMessage();
				return new SkyMessageReturn(-10, str + "");
			}
		} finally {
			lockObj.unlock();
		}
	}

	/**
	 * Acts only when listener is the one bound by restart: it closes the connection and then
	 * releases that listener.
	 */
	public void terminate(ISkyClientListener listener) {
		if (this.defaultListener == null) {
			return;
		}
		if (listener != this.defaultListener.getBindListener()) {
			return;
		}
		CloseConnection();
		this.releaseCallback(listener);
	}

	// 原生事件回调包装类
	public class OnSkyMessageEventImpl implements IOnSkyMessageEventCallback {

		private OnSkyMessageEventImpl() {
		}

		@Override
		public void callback( CPlusPlusSkyMessage cppMessage) {
			// Read once into a local because releaseCallback can null the field on another thread.
			InnerSkyClientListener _listener = defaultListener;
			if (_listener == null) {
				return;
			}
			ISkyMessage skyMsg = cppMessage.toMessageV2();
			try {
				// Exceptions from the listener are printed here and do not propagate back into the
				// native caller.
				_listener.OnSkyMessage(skyMsg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Pairs the request message with the caller's extra object and hands both back unchanged to
	 * the async callback.
	 */
	public class ASyncCBContext implements IASyncCBContext {
		private Object userExObject;
		private ISkyMessage requestMsg;

		public ASyncCBContext(ISkyMessage reqMsg, Object userExObj) {
			requestMsg = reqMsg;
			userExObject = userExObj;
		}

		public ISkyMessage getRequestMsg() {
			return requestMsg;
		}

		public Object getUserExObject() {
			return userExObject;
		}
	}

	public class InnerSkyClientListener implements ISkyClientListener, AutoCloseable {
		private ISkyClientListener userListener = null;
		/**
		 * Pending requests by serial number; a concurrent map because the timer thread removes
		 * entries while other threads register and complete them.
		 */
		private ConcurrentMap<Integer, ASyncSkyMsgCallbackState> asyncCallbackEvents = new ConcurrentHashMap<Integer, ASyncSkyMsgCallbackState>();
		/**
		 * Created in the constructor; its thread keeps running until close cancels it.
		 */
		private Timer asyncMsgTimeoutTimer;

		public class CalcSyncMsgTimeoutTask extends TimerTask {

			private CalcSyncMsgTimeoutTask() {
			}

			@Override
			public void run() {
				// Works on a copied key array, so entries removed meanwhile by a reply are skipped
				// through the null check.
				Object[] keys = asyncCallbackEvents.keySet().toArray();
				for (int i = 0; i < keys.length; i++) {
					ASyncSkyMsgCallbackState sta = asyncCallbackEvents.get(keys[i]);
					if (sta == null) {
						continue;
					}
					if (sta.isTimeOut()) {
						// Removing before invoking means a late reply for this serial number finds
						// no entry and is not delivered twice.
						unregisterAsyncMsgCallback((int) keys[i]);
						try {
							sta.cbFunc.OnSkyMsgAsyncCallCompleted(null, sta.cbCtx, false, JSkyWarper.CallTimeOut,
									"异步消息回调等待超时");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		};

		/**
		 * Returns true for any serial number the library marks as async, even if the entry already
		 * timed out, so such messages never reach the user listener. Error messages pass their own
		 * code and text; others pass code 0 and empty text. Exceptions from the callback propagate
		 * up to OnSkyMessageEventImpl.
		 */
		private boolean ASyncSkyMessageProcess(ISkyMessage skyMsg) {
			int serNo = skyMsg.getSkyHeader().getSerialNum();
			if (SkyClientLibrary.instance.isASyncCBSno(serNo)) {
				ASyncSkyMsgCallbackState cbState = this.unregisterAsyncMsgCallback(serNo);
				if (cbState != null) {
					if (cbState.cbFunc != null) {
						if (skyMsg.isErrMsg()) {
							ISkyMessage.ErrInfomation err = skyMsg.getErrInfo();
							cbState.cbFunc.OnSkyMsgAsyncCallCompleted(skyMsg, cbState.cbCtx, false, err.getErrCode(),
									err.getErrInfo());
						} else {
							cbState.cbFunc.OnSkyMsgAsyncCallCompleted(skyMsg, cbState.cbCtx, true, (short) 0, "");
						}
					}
				}
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Each pending entry is removed and completed with a null message and the Disconnected
		 * code.
		 */
		private void breakAllASyncCBEvent() {
			Object[] osNdx = asyncCallbackEvents.keySet().toArray();
			for (int i = 0; i < osNdx.length; i++) {
				ASyncSkyMsgCallbackState cbState = asyncCallbackEvents.get(osNdx[i]);
				if (cbState != null) {
					this.unregisterAsyncMsgCallback((int) osNdx[i]);
					try {
						cbState.cbFunc.OnSkyMsgAsyncCallCompleted(null, cbState.cbCtx, false, JSkyWarper.Disconnected,
								"网络连接断开");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		public InnerSkyClientListener() {
			asyncMsgTimeoutTimer = new Timer();
			// First check after 1 s, then every 5 s, and elapsed time is counted in whole seconds.
			// An entry with maxWaitTime 3 is reported between about 3 and almost 8 seconds after
			// it was sent, depending on where it falls between checks.
			asyncMsgTimeoutTimer.schedule(new CalcSyncMsgTimeoutTask(), 1000, 5000l);
		}

		@Override
		public void OnConnectedEvent(int addrID) {
			if (this.userListener != null) {
				this.userListener.OnConnectedEvent(addrID);
			}
		}

		@Override
		public void OnDisconnectEvent(int addrID) {
			// Pending callbacks are failed before the user listener hears of the disconnect.
			breakAllASyncCBEvent();
			if (this.userListener != null) {
				this.userListener.OnDisconnectEvent(addrID);
			}
		}

		@Override
		public void OnSkyMessage(ISkyMessage skyMsg) throws Exception {
			if (ASyncSkyMessageProcess(skyMsg)) {
				return;
			}
			if (this.userListener != null) {
				this.userListener.OnSkyMessage(skyMsg);
			}
		}

		public void bindUserListener(ISkyClientListener l) {
			userListener = l;
		}

		@Override
		public void close() throws Exception {
			// Entries are cleared without calling their callbacks, so a sendSkyMessage waiting on
			// one returns only when its own await expires.
			if (this.asyncMsgTimeoutTimer != null) {
				this.asyncMsgTimeoutTimer.cancel();
				this.asyncMsgTimeoutTimer = null;
			}
			this.userListener = null;
			this.asyncCallbackEvents.clear();
		}

		@Override
		public void finalize() {
			try {
				this.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public ISkyClientListener getBindListener() {
			return userListener;
		}

		public void registerAsyncMsgCallback(int serNo, IASyncCBContext cbCtx, IAsyncSkyMsgCallback cbFunc,
				int maxWaitInSeconds) {
			ASyncSkyMsgCallbackState s = new ASyncSkyMsgCallbackState();
			s.cbCtx = cbCtx;
			s.cbFunc = cbFunc;
			s.maxWaitTime = maxWaitInSeconds;
			asyncCallbackEvents.put(serNo, s);
		}

		public ASyncSkyMsgCallbackState unregisterAsyncMsgCallback(int serNo) {
			// The serial number goes back to the library whenever a handle exists, even when no
			// entry was found; returns the removed state or null.
			ASyncSkyMsgCallbackState s = asyncCallbackEvents.remove(serNo);
			if (skyClientPtr != null) {
				SkyClientLibrary.instance.ReleaseASyncCBSNo(skyClientPtr, serNo);
			}
			return s;
		}
	}

	public class OnSkyConnectEventImpl implements IOnSkyConnectEventCallback {

		private OnSkyConnectEventImpl() {
		}

		@Override
		public void callback(boolean connected, int addrID) {
			InnerSkyClientListener _listener = defaultListener;
			if (_listener == null) {
				return;
			}
			if (connected) {
				// Stored so the later disconnect can report the id of the last connect.
				JSkyWarper.this.addrID = addrID;
				_listener.OnConnectedEvent(addrID);
			} else {
				_listener.OnDisconnectEvent(JSkyWarper.this.addrID);
			}
		}

	}

	/**
	 * sendTime is set at construction, which is the moment of registration.
	 */
	public class ASyncSkyMsgCallbackState {
		public IASyncCBContext cbCtx;
		public IAsyncSkyMsgCallback cbFunc;
		public int maxWaitTime;
		public Date sendTime;

		private ASyncSkyMsgCallbackState() {
			super();
			sendTime = new Date();
		}

		/**
		 * Elapsed time is truncated to whole seconds, so 2.9 s counts as 2. A negative span from a
		 * clock moved back never times out, and maxWaitTime 0 times out at the first check.
		 */
		public boolean isTimeOut() {
			Date dtOld = sendTime;
			long s = (new Date().getTime() - dtOld.getTime()) / 1000;
			if (s < 0) {
				return false;
			}
			return s >= maxWaitTime;
		}
	}

	/**
	 * Bridges an async completion to the thread blocked in sendSkyMessage, storing the outcome in
	 * the shared result and signalling its condition.
	 */
	public class RespMsgCB implements IAsyncSkyMsgCallback {

		private ReentrantLock lockObject;
		private Condition condObj;

		public RespMsgCB(ReentrantLock lockObj, Condition cond) {
			lockObject = lockObj;
			condObj = cond;
		}

		@Override
		public void OnSkyMsgAsyncCallCompleted(ISkyMessage skyMsg, IASyncCBContext cbCtx, boolean bSucc, short errCode,
				String errInfo) {
			// The context's user object must be a SkyMessageReturn or the cast throws;
			// sendSkyMessage is what pairs this callback with such an object.
			SkyMessageReturn ret = (SkyMessageReturn) cbCtx.getUserExObject();
			lockObject.lock();
			try {
				if (bSucc) {
					ret.setSucc(true);
					ret.setErrCode((short) 0);
					ret.setSkyMsg(skyMsg);
					condObj.signal();
				} else {
					ret.setSucc(false);
					ret.setErrCode(errCode);
					// The error text is appended to the result's existing buffer.
					ret.getErrInfo().append(errInfo);
					condObj.signal();
				}
			} finally {
				lockObject.unlock();
			}
		}

	}

	public interface IOnSkyConnectEventCallback extends Callback {
		void callback(boolean connected, int addrID);
	}

	public interface IOnSkyMessageEventCallback extends Callback {
	    void callback(CPlusPlusSkyMessage msg);
	}

	/**
	 * JNA binding whose method names must match the library's exported symbols; Native.load runs
	 * once when the interface is first initialized and throws if the library cannot be found.
	 */
	public interface SkyClientLibrary extends Library {
		SkyClientLibrary instance = (SkyClientLibrary) Native.load(JSkyWarper.LibName, SkyClientLibrary.class);

		Pointer createJavaSkyClient();

		void releaseJavaSkyClient(Pointer ptr);

		void InitializeJavaSkyClient(Pointer skyClientContext, IOnSkyConnectEventCallback connEvent,
				IOnSkyMessageEventCallback msgEvent);

		void TerminateJavaSkyClient(Pointer skyClientContext);

		boolean IsConnected(Pointer skyClientContext);

		int JavaPostMessage(Pointer skyClientContext, CPlusPlusSkyMessage skyMsg, int serialNo);

		void CloseConnect(Pointer skyClientContext);

		int GetASyncCBSNo(Pointer skyClientContext);

		void ReleaseASyncCBSNo(Pointer skyClientContext, int serNo);

		boolean isASyncCBSno(int serialNo);

		int MainConnect2Sky(Pointer skyClient, String strIP, int port, int timeout);

		int MainLogin(Pointer skyClient, String id);

		int ConnectAndLogin2Sky(Pointer skyClient, String ip, int port, String userID);

		int Init4JavaSkyClientEnv(SkyClientInitParams params, int iVersion);

	}

}
