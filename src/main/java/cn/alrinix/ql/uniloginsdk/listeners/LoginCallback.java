package cn.alrinix.ql.uniloginsdk.listeners;

/**
 * <p>
 * 描述:登录回调结果
 * </p>
 */
public abstract class LoginCallback {

	/**
	 * 请求结果回调,onSuccess：成功,onFailed：失败
	 * 
	 * @param phone
	 */
	public abstract void onSuccess(String phone);

	/**
	 * Failure counterpart of onSuccess; code is passed through exactly as the caller reports it.
	 */
	public abstract void onFailed(String code);
}
