/*
 * Turns a numeric result code into text for display. Most known codes map to localized strings
 * through ResourceUtils, and several codes share one text, such as 1, 2 and 622 for a wrong
 * account or password, and 5 and 7 for another. The 7xx, 8xx and 1000xx codes use fixed Chinese
 * literals instead of resources.
 */
package sky.protocol.codec;

import app.net.StringResourceIds;
import app.util.ResourceUtils;

public class ErrorMessages {

    /**
     * 获取错误信息
     */
    public static String getErrorMessage(int errorCode) {
        String errorMessage;
        switch (errorCode) {
            // Code 0 also returns text, a success message, so a non-null result does not by itself
            // mean failure.
            case 0:
                // 登录成功
                errorMessage = ResourceUtils.getString(StringResourceIds.login_success);
                break;
            case 1:
                errorMessage = ResourceUtils.getString(StringResourceIds.account_password_error);
                break;
            case 2:
                errorMessage = ResourceUtils.getString(StringResourceIds.account_password_error);
                break;
            case 3:
                errorMessage =ResourceUtils.getString(StringResourceIds.account_disabled_tip);
                break;
            case 4:
                errorMessage =ResourceUtils.getString(StringResourceIds.account_expired_tip);
                break;
            case 7:
            case 5:
                errorMessage = ResourceUtils.getString(StringResourceIds.account_unable_record);
                break;
            case 27:
                errorMessage =ResourceUtils.getString(StringResourceIds.account_not_bound);
                break;
            case 28:
                errorMessage = ResourceUtils.getString(StringResourceIds.terminal_account_tip);
                break;
            case 701:
                // The text asks the user to retry after a 60-second countdown; the cooldown itself
                // is not run here.
                errorMessage = "密码或验证码错误，请稍后再试，冷却60s，进行倒计时";
                break;
            case 702:
                errorMessage = "验证码连续校验失败，验证码已失效";
                break;
            case 622:
                errorMessage = ResourceUtils.getString(StringResourceIds.account_password_error);
                break;
            case 801:
                errorMessage = "请输入正确的验证码";
                break;
            case 802:
                errorMessage = "输入参数无效";
                break;
            case 803:
                errorMessage = "注册账号失败";
                break;
            case 804:
                errorMessage = "一键登录获取手机号失败";
                break;
            case 100006:
                errorMessage = "应用签名异常";
                break;
            case 100008:
                errorMessage = "";
                break;
            case 100007:
                errorMessage = "当前应用在不安全的环境下运行，请联系您的客户经理";
                break;
            default:
                // Unknown codes fall back to the relogin prompt with the code in parentheses, so
                // 999 yields the prompt followed by "(999)" and the raw code stays visible to the
                // user.
                errorMessage = ResourceUtils.getString(StringResourceIds.error_check_relogin)+"("+errorCode+")";
                break;
        }

        return errorMessage;
    }
}
