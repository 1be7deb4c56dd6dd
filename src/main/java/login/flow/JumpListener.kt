/*
 * Page-jump callbacks; both methods default to no-ops, so implementers override only what they
 * need.
 */
package login.flow

import login.page.LoginParams

/**
 * 用来跳转页面
 */
interface JumpListener {
	fun onJumpPage(extras: LoginParams, nowPage: Int){}
	fun onJumpFinished(jumpParam: LoginParams) {}

}
