/*
 * A process-wide singleton facade for the client SDK. The private constructor creates one
 * TBAPI2JavaImpl, and every public method forwards its arguments to that single instance and
 * returns its result unchanged. All callers of getInstance therefore share one connection, one set
 * of subscriptions and one log setting. The wrappers add no checks or state of their own, so any
 * call ordering is enforced only inside the implementation.
 */
package com.selmetix.cosmos.tbapi2;

import com.selmetix.cosmos.tbapi2.jna.TBAPI2JavaImpl;

public class ICosmosClient {
    /**
     * These values are passed to SetLogLevel. The value 5 is not used: kError is 4 and kFatal is
     * 6.
     */
    public static final int kTrace = 0;    ///< Trace级别
    public static final int kDebug = 1;    ///< Debug级别
    public static final int kInfo = 2;    ///< Info级别
    public static final int kWarning = 3;    ///< Waning级别
    public static final int kError = 4;    ///< Error级别
    public static final int kFatal = 6;    ///< Fatal级别

    /**
     * Assigned once in the private constructor and never reassigned.
     */
    private TBAPI2JavaImpl client_impl = null;

    public interface IOnQueryCallback {
        public void onCallback(ITableFrame tb, Object pUserParams,
                               boolean bEof,
                               int nErrCode, String strErrText);
    }

    /**
     * Eagerly created when the class initialises, so the native implementation object exists
     * before the first getInstance call returns.
     */
    private static final ICosmosClient instance = new ICosmosClient();

    private ICosmosClient() {
        client_impl = new TBAPI2JavaImpl();
    }

    public static ICosmosClient getInstance() {
        return instance;
    }

    /**
     * 连接aas
     */
    public int ConnectAndAuth(String pszAASAddr, int port, String pszUser, boolean bEncrypt) {
        // Forwards to the implementation's ConnectAndAuthn; the int result is returned unchanged,
        // and GetErrorCodeString can turn a code into text.
        return client_impl.ConnectAndAuthn(pszAASAddr, port, pszUser, bEncrypt);
    }

    /**
     * 断开该次连接
     */
    public int Disconnect() {
        return client_impl.Disconnect();
    }

    /*!
     * 启动客户端的内部线程
     */
    public int Init(IEventListener pListener, String strDataType) {
        int nRet = client_impl.start(pListener,strDataType);
        return nRet;
    }

    /*!
     * 通过AAS认证获得的session连接到TS
     * @param strSession AAS返回的Session信息
     * @param bCheck：是否需要检测所需的服务均存在
     */
    public int AuthSession(String strSession, boolean bCheck) {
        return client_impl.AuthSession(strSession, bCheck);
    }

    /*!
     * 设置日志级别
     * 日志级别见常量定义
     */
    public void SetLogLevel(int lv) {
        client_impl.SetLogLevel(lv);
    }

    /*!
     * 退出客户端内部线程
     */
    public void ShutDown() {
        client_impl.ShutDown();
    }

    /*!
     * 通知客户端，是一个Cosmos客户端
     */
    public void setCosmosWrapper(boolean bCosmos) {
        client_impl.setCosmosWrapper(bCosmos);
    }

    /*!
     * 开启客户端SDK的日志打印功能
     */
    public void EnableDebugInfo(boolean isConsole) {
        client_impl.EnableDebugInfo(isConsole);
    }

    /*!
     * 关闭客户端SDK的日志打印功能
     */
    public void DisableDebugInfo() {
        client_impl.DisableDebugInfo();
    }

    /*! Query接口用于发送远程过程调用
     * pUserParam 由客户端自己定义，回调时原样返回
     */
    public long Query(String svcSql, Object pUserParams,
                      IOnQueryCallback pCallback, int nTimeOutMilSecs, boolean bNeedCosmos) {
        // pUserParams is passed to the implementation with the callback, and per the method's own
        // note it is handed back in IOnQueryCallback.onCallback. The long result is whatever the
        // implementation returns.
        return client_impl.Query(svcSql, pUserParams, pCallback, nTimeOutMilSecs, bNeedCosmos);
    }

    /*!
     * 订阅一个服务的请求
     * 如果需要修改或者终结这个订阅，应该记住这个返回值
     */
    public long CreateSubscription(String pszSubReq, boolean bNeedCosmosWrapper) {
        // The returned ID is the handle that PauseSubscription, ResumeSubscription,
        // TerminateSubscription and ModifySubscription expect.
        long nSubID = client_impl.CreateSubscription(pszSubReq, bNeedCosmosWrapper);
        return nSubID;
    }

    /*! Pause
     * 暂停订阅
     */
    public int PauseSubscription(long nSubID) {
        return client_impl.PauseSubscription(nSubID);
    }

    /*! Resume
     * 恢复订阅
     */
    public int ResumeSubscription(long nSubID) {
        return client_impl.ResumeSubscription(nSubID);
    }

    /*!
     * 退出一个订阅
     */
    public int TerminateSubscription(long nSubID) {
        return client_impl.TerminateSubscription(nSubID);
    }

    /*! 修改订阅参数
     */
    public int ModifySubscription(long nSubID, String pszSubReq) {
        return client_impl.ModifySubscription(nSubID, pszSubReq);
    }

    /*!获得当前Client连接的信息
     */
    public CosmosClientStat GetStatData() {
        return client_impl.GetStatData();
    }

    /*! Reconnect,根据错误码
     */
    public int Reconnect(String tsAddr, int iCode) {
        // Two Reconnect overloads exist: this one takes an address and a code, and the next one
        // also takes a session ID.
        return client_impl.Reconnect(tsAddr,iCode);
    }

    /*! 连接TS
     */
    public int Reconnect(String tsAddr, String pSessionID, int nRetCode) {
        return client_impl.Reconnect(tsAddr, pSessionID, nRetCode);
    }

    /*! 获得指定错误码的错误信息
     */
    public String GetErrorCodeString(long nErrCode) {
        // Takes a long, so the int codes returned by the other methods widen implicitly when
        // passed in.
        return client_impl.GetErrorCodeString(nErrCode);
    }

    /*! 以给定地址方式连接上一个TS
     * @param tsAddr IP + 端口
     */
    public int ConnectAsTS(String tsAddr) {
        return client_impl.ConnectAsTS(tsAddr);
    }
}
