/*
 * Sends protocol requests and routes their replies back to request listeners. getProxy wraps this
 * object in a dynamic proxy, so each proxied call runs through internalInvoke. internalInvoke
 * stores each positive IntegerToken result in mListeners and reports network or login failures
 * straight to a BaseRequestListener argument. dealSkyOperation builds a DefaultSkyData from a
 * RequestSkyData, serializes its request objects when the listener is a DefaultSkyCallbackHandler,
 * and wraps SkyProcessor's int result as the token. DefaultSkyCallbackHandler matches a reply or
 * error against mListeners, drops that entry and decodes the body for the listener.
 */
package com.selmetix.sky.protocol.processor;

import com.selmetix.sky.SkyProcessor;
import com.selmetix.sky.api.BaseHandle;
import com.selmetix.sky.api.data.SkyMessage;
import com.selmetix.sky.protocol.impl.BaseRequestListListener;
import com.selmetix.sky.protocol.impl.BaseRequestObjectListener;
import com.selmetix.sky.protocol.impl.BaseRequestSerialNumListener;
import com.selmetix.sky.protocol.interf.SkySerialList;
import com.selmetix.sky.protocol.listener.BaseRequestListener;
import com.selmetix.sky.protocol.model.IntegerToken;
import com.selmetix.sky.protocol.model.request.CommonRequest;
import com.selmetix.sky.protocol.model.request.DefaultSkyData;
import com.selmetix.sky.protocol.model.request.RequestSkyData;
import com.selmetix.sky.protocol.model.request.RequestSkyData4Im;
import com.selmetix.sky.protocol.model.request.RequestSkyData4Proxy;
import com.selmetix.sky.protocol.model.util.GenericUtil;
import com.selmetix.sky.protocol.model.util.SkySerialUtil;

import app.net.NetLogger;
import sky.protocol.codec.PacketStream;
import app.sky.listener.SkyMessageListener;
import app.sky.listener.SkyErrorListener;
import app.core.util.env.AppEnvUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only calls made through getProxy register tokens in mListeners; the inner handlers read and
 * remove those entries when replies or errors arrive, and some accesses synchronize on the map.
 */
public class BaseBo {
	/**The Constant REPORT_COMMAND_SHOWALL. */
	public static final String REPORT_COMMAND_SHOWALL = " showcolumnname=all";
	
	/**The Constant REPORT_COMMAND_SHOWNAME. */
	public static final String REPORT_COMMAND_SHOWNAME = " showcolumnname=";
	
	/** The Constant REPORT_COMMAND_SORT. */
	public static final String REPORT_COMMAND_SORT = " sort=[%s]";
	
	/**
	 * Takes page size then page number, e.g. String.format(REPORT_COMMNAD_PAGE, 20, 1) gives "
	 * pagesize=[20] pageno=[1]".
	 */
	public static final String REPORT_COMMNAD_PAGE = " pagesize=[%d] pageno=[%d]";
	
	/** The Constant NETWORK_ERROR_TOKEN. */
	public static final IntegerToken NETWORK_ERROR_TOKEN=new IntegerToken(-2);
	
	/** The Constant UN_KNONW_TOKEN. */
	public static final IntegerToken UN_KNONW_TOKEN=new IntegerToken(-255);
	
	/** The m listeners. */
	public Map<IntegerToken,CommonRequest> mListeners=new HashMap<IntegerToken,CommonRequest>();

	/** The m activity. */
	public BaseHandle mActivity;

	/**
	 * Instantiates a new base bo.
	 *
	 * @param act the act
	 */
	public BaseBo(BaseHandle act) {
		super();
		// Passed as the handle argument of the onError callbacks raised by this class and its
		// handlers.
		mActivity = act;
	}

	/**
	 * The Class DefaultInvokeHandler.
	 */
	public class DefaultInvokeHandler implements InvocationHandler {

		/** The bo. */
		private BaseBo bo;

		/**
		 * Instantiates a new default invoke handler.
		 *
		 * @param p the p
		 */
		public DefaultInvokeHandler(BaseBo p) {
			// Calls are forwarded to this instance, not to the proxy, so methods it calls on
			// itself do not pass through the handler again.
			this.bo = p;
		}

		/**
		 * Invoke.
		 *
		 * @param proxy the proxy
		 * @param method the method
		 * @param args the args
		 * @return the object
		 */
		public Object invoke(

		Object proxy, Method method, Object[] args) {
			// The proxy argument is ignored; the interface method is invoked reflectively on bo.
			return internalInvoke(bo, method, args);
		}

	}

	/**
	 * Internal invoke.
	 *
	 * @param target the target
	 * @param method the method
	 * @param args the args
	 */
	private Object internalInvoke(Object target, Method method, Object[] args) {
		try {
			// An exception thrown inside the target arrives as InvocationTargetException and ends
			// in UN_KNONW_TOKEN below.
			Object result = method.invoke(target, args);
			if (result instanceof IntegerToken) {
				IntegerToken token = (IntegerToken) result;
				CommonRequest request=new CommonRequest(target,method,token,args);
				synchronized (mListeners) {
					request.setSendTime(System.currentTimeMillis());
					// If an equal request is already pending, its old token entry is removed
					// first, so only the newest token maps to it.
					if (mListeners.containsValue(request))
						removeRequest(request);

					// Error tokens such as -2 or -255, and 0, are never stored, so no reply can be
					// matched to them.
					if (token.tokenValue() > 0) {
						mListeners.put((IntegerToken) result, request);
					}
				}
				// Only the first BaseRequestListener argument is considered, and the method
				// returns once it is found, whether or not an error was reported.
				if (args!=null&&args.length>0) {
					for (int i = 0; i < args.length; i++) {
						Object obj=args[i];
						if (obj instanceof BaseRequestListener) {
							BaseRequestListener listener=(BaseRequestListener)obj;
							// Identity comparison means only the shared constant instances trigger
							// these callbacks; a positive token reaches neither branch.
							if (token == BaseBo.NETWORK_ERROR_TOKEN || token==DefaultSkyData.SKY_NETWORK_ERROR_TOKEN) {
								listener.onError(com.selmetix.sky.protocol.model.Error.NetDisconnected, token, mActivity, null);
							}else if (token==DefaultSkyData.SKY_UN_LOGIN) {
								listener.onError(com.selmetix.sky.protocol.model.Error.SKYUNLOGIN, token, mActivity, null);
							}
							return result;
						}
					}
				}
			}
			return result;
		} catch (InvocationTargetException e) {
			if (e.getTargetException() != null) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception; -255 is not positive, so this token was never
		// registered.
		return UN_KNONW_TOKEN;
	}

	/**
	 * Removes the request.
	 *
	 * @param request the request
	 */
	private void removeRequest(CommonRequest request) {
		// Scans every entry and keeps the last one whose value equals the request; only that
		// single entry is removed.
		Map.Entry<IntegerToken, CommonRequest> entry=null;
		for (Map.Entry<IntegerToken, CommonRequest> iterable_element : mListeners.entrySet()) {
			if (iterable_element.getValue().equals(request)) {
				entry=iterable_element;
			}
		}
		if (entry!=null) {
			removeMyOperation(entry.getKey());
		}
	}

	/**
	 * Gets the proxy.
	 *
	 * @return the proxy
	 */
	public Object getProxy() {
		// getInterfaces returns only the interfaces declared directly on the runtime class, so a
		// subclass must name its business interface itself for calls to go through internalInvoke.
		return Proxy.newProxyInstance(getClass().getClassLoader(),
				getClass().getInterfaces(), new DefaultInvokeHandler(this));
	}

	/**
	 * Removes the my operation.
	 *
	 * @param operation the operation
	 */
	public void removeMyOperation(IntegerToken operation) {
		// Not synchronized itself; removeRequest calls it while already holding the mListeners
		// lock.
		mListeners.remove(operation);
	}
	
	
	
	
	/**
	 * Deal sky operation.
	 *
	 * @param skydata the skydata
	 * @return the int token
	 */
	public IntegerToken dealSkyOperation(RequestSkyData skydata) {
		// Delegates with a default timeout of 10000.
		return dealSkyOperation(skydata, 10000);
	}

	public IntegerToken dealSkyOperation(RequestSkyData skydata, int timeout) {
		// Checked before anything is built, so without a network the caller gets
		// NETWORK_ERROR_TOKEN, which internalInvoke reports as NetDisconnected.
		if (!AppEnvUtils.isNetworkAvailable()) {
			return BaseBo.NETWORK_ERROR_TOKEN;
		}

		DefaultSkyData skyData = new DefaultSkyData();
		skyData.setAppClass(skydata.getAppClass());
		skyData.setCommandId(skydata.getCommandId());

		// set listerner
		SkyMessageListener listener = skydata.getListener();
		skyData.setReceiver(skydata.getListener());
		skyData.setSkylog(skydata.getSkylog());
		PacketStream pStream = new PacketStream();
		StringBuilder mockKey=new StringBuilder();
		try {
			// The mock key is the getMockKey values of each SkySerialList in the request list,
			// joined in list order; other elements add nothing.
			List<?> mList=skydata.reqeustData(); 
			if (mList!=null) {
				for (int i = 0; i < mList.size(); i++) {
					if (mList.get(i) instanceof SkySerialList) {
						mockKey.append(((SkySerialList)(mList.get(i))).getMockKey());
					}
				}
				skyData.mockKey=mockKey.toString();;
			}
			// Request data is written into the body only for a DefaultSkyCallbackHandler listener;
			// for any other listener nothing is written to pStream.
			if (listener instanceof DefaultSkyCallbackHandler) {
				SkySerialUtil.writeStreamData(pStream, skydata.reqeustData(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		skyData.setBody(pStream.toByteArray(), pStream.toByteArray().length);
		
		int result;
		// Proxy and IM requests go through the plugin path, all others through sendWithTimeout,
		// both with the same timeout.
		if (skydata instanceof RequestSkyData4Proxy 
				|| skydata instanceof RequestSkyData4Im) {
			result = SkyProcessor.getInstance().sendWithPlugin(skyData, timeout);
		} else {
			result = SkyProcessor.getInstance().sendWithTimeout(skyData, timeout);
		}
		// internalInvoke registers this token only if the value is positive.
		return new IntegerToken(result);
	}
	
	/**
	 * The Class DefaultSkyCallbackHandler.
	 */
	public abstract class DefaultSkyCallbackHandler<T> extends SkyMessage implements SkyErrorListener {
		/**
		 * Resolved lazily from the runtime class by getGenericClass.
		 */
		public Class<T> mClass;
		/**
		 * Class passed to serialClass when decoding an object reply; null when a constructor
		 * without a class is used.
		 */
		public Class<?> mGenericClass;
		/**
		 * Set to null after each unSerializeBody, so later errors or replies for this handler
		 * reach no listener.
		 */
		public BaseRequestListener mListener;
		/**
		 * Header serial number of the last received message, passed to
		 * BaseRequestSerialNumListener.render.
		 */
		public int serialNum;
		public int serialCode;

		/**
		 * Instantiates a new default sky callback handler.
		 *
		 * @param listener the listener
		 */
		public DefaultSkyCallbackHandler(BaseRequestListener listener) {
			this(listener, null);
		}

		/**
		 * Instantiates a new default sky callback handler.
		 *
		 * @param listener the listener
		 */
		public DefaultSkyCallbackHandler(BaseRequestListener listener, Class<?> subClass) {
			this(listener, 0, subClass);
		}
		
		/**
		 * Instantiates a new default sky callback handler.
		 *
		 * @param listener the listener
		 * @param serialCode the serial code
		 */
		public DefaultSkyCallbackHandler(BaseRequestListener listener, int serialCode) {
			this(listener, serialCode, null);
		}
		
		/**
		 * Instantiates a new default sky callback handler.
		 *
		 * @param listener the listener
		 * @param serialCode the serial code
		 */
		public DefaultSkyCallbackHandler(BaseRequestListener listener, int serialCode, Class<?> subClass) {
			// Every constructor ends here; an omitted serialCode defaults to 0 and an omitted
			// subClass to null.
			this.mListener = listener;
			this.serialCode = serialCode;
			this.mGenericClass = subClass;
		}
		
		/**
		 * Looked up once through GenericUtil on the handler's runtime class, then cached in
		 * mClass.
		 */
		private Class<T> getGenericClass() {
			if (null == mClass) {
				mClass = GenericUtil.getSuperClassGenricType(getClass());
			}
			return mClass;
		}

		/**
		 * Gets the serial code.
		 *
		 * @return the serial code
		 */
		public int getSerialCode() {
			return serialCode;
		}

		/**
		 * commandid -9999 maps to RequestTimeout and 1073741825 to NetDisconnected; any other
		 * value is ServerError. The listener is told first, then the mListeners entry keyed by
		 * errorcode is removed.
		 */
		public void onSkyError(int commandid, int errorcode) {
			if (mListener==null) {
				return;
			}
			com.selmetix.sky.protocol.model.Error error;
			if (commandid == -9999) {
				error = com.selmetix.sky.protocol.model.Error.RequestTimeout;
			}else if (commandid == 1073741825) {
				error = com.selmetix.sky.protocol.model.Error.NetDisconnected;
			}else {
				error=com.selmetix.sky.protocol.model.Error.ServerError;
			}
			mListener.onError(error,new IntegerToken(errorcode),mActivity, null);
			
			IntegerToken token = new IntegerToken(errorcode);
			CommonRequest request = mListeners.get(token);
			boolean isExist = false;
			synchronized (mListeners){				
				isExist = mListeners.containsKey(token);
			}
			if (isExist) {				
				mListeners.remove(token);
			}
		}

		/**
		 * A reply is decoded only while its serial number is still registered; serial -1, or one
		 * already removed by an error or an earlier reply, is ignored.
		 */
		public void onSkyMessageReceive(SkyMessage skyMsg) {
			// Stored before the check so the serial number is available to unSerializeBody.
			this.serialNum = skyMsg.getSkyHeader().getSerialNum();
			if (skyMsg.getSkyHeader().getSerialNum() != -1) {
				IntegerToken token = new IntegerToken(skyMsg.getSkyHeader().getSerialNum());
				CommonRequest request = mListeners.get(token);
				if (request != null) {
					request.setReceiveTime(System.currentTimeMillis());
				}
				boolean isExist = false;
				synchronized (mListeners){				
					isExist = mListeners.containsKey(token);
				}
				if (isExist) {
					mListeners.remove(token);
					unSerialize(skyMsg.getSerializedData(), skyMsg.getLength());
				}
			}

		}
		
		/**
		 * 过滤器
		 * @param stream
		 */
		public void filterStream(PacketStream stream) {
		}
		
		/**
		 * Always returns true; a failure surfaces as an exception from serialClass instead.
		 */
		public boolean serialList(Object object, PacketStream ps, int serialCode, Class<?> genericClass) throws Exception  {
			SkySerialUtil.serialClass(object, ps, genericClass, serialCode);
			return true;
		}
		//parse the body and hand the result to the listener
		public boolean unSerializeBody(byte[] arr, int i, int j) {
			// filterStream runs before decoding, so a subclass can adjust the stream first.
			PacketStream ps = new PacketStream(arr, i, j, false);
			filterStream(ps);
			try {
				Class<T> genericClass = getGenericClass();
				// The listener type chooses the shape: serial-number and list listeners get a
				// List<T> filled by serialClass, object listeners get one new T.
				if (mListener instanceof BaseRequestSerialNumListener) {
					List<T> serialList = new ArrayList<T>();
					serialList = (List<T>) SkySerialUtil.serialClass(serialList, ps, genericClass, serialCode);
					((BaseRequestSerialNumListener<T>) mListener).render(serialList, serialNum);
				} else if (mListener instanceof BaseRequestObjectListener) {
					BaseRequestObjectListener<T> objectListener = (BaseRequestObjectListener<T>) mListener;
					T t = (T) SkySerialUtil.newInstance(genericClass);
					// A SkySerialList instance is filled in place and kept; otherwise the object
					// returned by serialClass replaces it. This branch uses mGenericClass, the
					// list branches genericClass.
					if (t instanceof SkySerialList) {
						SkySerialUtil.serialClass(t, ps, mGenericClass, serialCode);
					}else {
						t = (T) SkySerialUtil.serialClass(t, ps, mGenericClass, serialCode);
					}
					objectListener.render(t);
				} else if (mListener instanceof BaseRequestListListener) {
					List<T> serialList = new ArrayList<T>();
					serialList = (List<T>) SkySerialUtil.serialClass(serialList, ps, genericClass, serialCode);
					((BaseRequestListListener<T>) mListener).render(serialList);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A decode failure is logged with the command, then reported to the listener as
				// ParseError with a null token.
				NetLogger.INSTANCE.recordEntry(String.valueOf(getCommand()), "error", "BaseBo unSerializeBody >>> "+toCommandString());
				if (mListener!=null) {
					mListener.onError(com.selmetix.sky.protocol.model.Error.ParseError, null, mActivity, null);
				}
			} finally {
				ps.close();
				// The listener is dropped after one body, parsed or not, so each handler serves a
				// single reply.
				mListener = null;
			}

			// Returns true even after a parse error.
			return true;
		}
	}

}
