/*
 * Binds Java calls to functions of a native login library through JNA, with each method mapped by
 * its own name to an exported native function. Strings are converted to native strings, and byte
 * arrays are passed as pointers for the length of the call. Results come back as int codes,
 * through Pointer and IntByReference outputs, or later through ICallbackFun callbacks.
 * WindLoginInit takes the two request callbacks and the log callback.
 */
package com.selmetix.sky.login.loginndk;

import com.selmetix.init.iface.IData;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.selmetix.sky.login.loginndk.callback.ICallbackFun;
import com.selmetix.sky.login.loginndk.callback.ICosmosRequest;
import com.selmetix.sky.login.loginndk.callback.ILogCallback;
import com.selmetix.sky.login.loginndk.callback.ISkyRequest;

public interface IWindLoginNdk extends Library, IData {

    //日志级别
    int WINDLOG_OFF = 0;
    /**
     * Interface fields are implicitly public static final; the levels rise from 0 for off to 8 for
     * trace.
     */
    int WINDLOG_FATAL = 1;
    int WINDLOG_CRIT = 2;
    int WINDLOG_ERR = 3;
    int WINDLOG_WARN = 4;
    int WINDLOG_NOTICE = 5;
    int WINDLOG_INFO  = 6;
    int WINDLOG_DEBUG = 7;
    int WINDLOG_TRACE = 8;
    /**
     * Its value is -255, not zero, so compare returned codes with this constant rather than with a
     * literal.
     */
    int WIND_SUCCESS = -255;

    /**
     * Native.load runs when the interface is first initialized and throws UnsatisfiedLinkError if
     * the library cannot be found, so the first use of INSTANCE fails then.
     */
    IWindLoginNdk INSTANCE =
            Native.load("Wind.Base.Login", IWindLoginNdk.class);


    /**
     * JNA does not keep callback objects alive for native code. The caller must keep a reference
     * for as long as the library may call them, or they can be garbage collected.
     */
    void WindLoginInit(ISkyRequest skyRequest,ICosmosRequest cosmosRequest,ILogCallback logCallback);
    void SetLogLevel(int logLevel);

    int AutoLogin(String userAccount, String deviceID,String osVersion, int userAccountType,String appID, int loginType, ICallbackFun callbackFun);

    /**
     * Each byte array reaches native code as a bare pointer, so the int after it gives the number
     * of bytes to use.
     */
    int Login(String userAccount, String userToken, int loginType,int authorityAppId, String deviceID, String machineCode, String osVersion, String macAddress,
                    String appID,byte[] longToken, int longTokenLength,byte[] certsn, int certsnLength,byte[] localPara, int localParaLenth,String simulate,ICallbackFun callbackFun);
    int OneKeyLogin(String userAccount,String userToken,int loginType,String deviceID,int autoRegister,String machineCode,String phoneBrand,ICallbackFun callbackFun);
    int RegisterLogin(int loginType,String setAccount,String setPassword,String setMobilePhone,byte[] setAccountLongTokenID, int setAccountLongTokenIDLen,String setMail,int needMailVerify,String setRegisterDevID,
                                int userAccountType,byte[] extendInformation,int extendInformationLen,
                                String userToken, ICallbackFun callbackFun);

    /**
     * IntByReference passes an int by address so native code can update it; read the new value
     * with getValue after the call returns.
     */
    int SendVerifyCode(long verifyType,String args,int useAccountType,Pointer data,IntByReference dataLength,ICallbackFun callbackFun);

    int SendVerifyCodeBySMS(String userAccount,String deviceID,String machineCode,int userAccountType,String countryCode,String authCode,int loginType,ICallbackFun callbackFun);
    int SendVerifyCodeByMail(String  userAccount,  String deviceID,int userAccountType,String requestAutoLogin,String constant_login_server_id,int needVerify,String appKey,int osType,String osVersion, String machineCode, int needAutoLogin, ICallbackFun callbackFun);

    int SMSVerifyCodeLogin(String userAccount,String deviceID,String machineCode,String localPara,int userAccountType,String smsVerifyCode,ICallbackFun callbackFun);
    int MailVerifyCodeLogin( String userAccount,String machineCode,String mailVerifyCode,int clientID ,String cpuHash,ICallbackFun callbackFun);

    int GetPrivacyAgreement(int useless, String clientLanguage, int uselessAndroid6, String appVersionCode, String machineCode, String authLocation, Pointer data, IntByReference dataLenth, Pointer localCookies,IntByReference localCookiesLen, ICallbackFun callbackFun);

    int CheckVerifyCode(long verifyType, String authCode, int authLocation,Pointer authConfirmationFlag,IntByReference authConfirmationFlagLen,Pointer authParamters,IntByReference authParatersLen,Pointer authAdditional,IntByReference authAdditionalLen,ICallbackFun callbackFun);
    int CheckMobileVerifyCodeV2(long verifyType, String codeValue, String uuid, String machineCode, String macAddress, Pointer imsi, IntByReference imsiLenth, Pointer bootID, IntByReference bootIDLenth, ICallbackFun callbackFun);
    int FingerprintLogin(String userAccount,int loginType,ICallbackFun callbackFun);
    int IsNewEquipment();
    int NewEquipmentVerify(String mobilePhone,String authCode);

    int FindMatchAccount(String mobilePhone,String mail,Pointer data,IntByReference dataLenth,ICallbackFun callbackFun );
    int ResetNewPassword(long verifyType,String mobilePhone,String password,Pointer authParamters,IntByReference authParatersLen,ICallbackFun callbackFun );
    int ThirdPartLogin(String clientID,String access_token,String login_tping,String machineCode,String localpara,int verifyType,Pointer data,IntByReference dataLenth,Pointer extraFlag,int loginBySoftToken,ICallbackFun callbackFun);
    void clearAllSettings();
    //返回结果成员变量清0
    void clearAllResults();
    /**
     * JNA maps a Java boolean return to a native int and treats any nonzero value as true.
     */
    boolean isInteriorAccount(int accountType);



}
