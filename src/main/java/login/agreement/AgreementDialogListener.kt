package login.agreement

/**
 * 隐私协议弹窗回调
 */
interface AgreementDialogListener {
    // 同意协议
    fun onAgree()

    //  不同意协议
    fun onDisagree()
}
