/*
 * Mutable holder for the result of a verification step: a third-party code, success and email-mode
 * flags, error code and message, account id, ticket, phone or email, a password digest and a
 * device id.
 */
package app.login.state

class VerifyState {
    var thirdCode: String = ""
    /**
     * Lists every field except deviceId.
     */
    override fun toString(): String {
        return "@VerifyState:thirdCode=$thirdCode, isSuccess=$isSuccess, isEmailMode=$isEmailMode, errorCode=$errorCode,responseMsg=$responseMsg,accountId=$accountId,ticket=$ticket,phoneOrEmail=$phoneOrEmail,passwordMd5=$passwordMd5"
    }

    var isSuccess = false
    var isEmailMode = false
    var errorCode: Int = 0
    var responseMsg: String = ""

    var accountId: Long = 0L

    var ticket : String = ""

    var phoneOrEmail : String = ""

    var passwordMd5 : String = ""

    var deviceId : String = ""
}
