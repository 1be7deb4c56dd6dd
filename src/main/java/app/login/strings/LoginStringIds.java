/*
 * Gathers the login module's Android string resource ids under static names, letting login code
 * choose a message id without naming R directly.
 */
package app.login.strings;

import com.selmetix.enterprise.R;

/**
 * Holds only static int ids; each value is a resource identifier to pass to a Resources or Context
 * lookup, not the message text itself.
 */
public final class LoginStringIds {
    public static final int authorization_fail = R.string.authorization_fail;
    /**
     * The password and SMS paths each have their own cooldown message.
     */
    public static final int cooled_fail_pwd = R.string.cooled_fail_pwd;
    public static final int cooled_fail_sms = R.string.cooled_fail_sms;
    /**
     * Device-check messages cover the double check, session init, an empty token and a token
     * error.
     */
    public static final int device_double_check_error = R.string.device_double_check_error;
    public static final int device_init_session_error = R.string.device_init_session_error;
    public static final int device_token_empty = R.string.device_token_empty;
    public static final int device_token_error = R.string.device_token_error;
    public static final int login_error_group_account = R.string.login_error_group_account;
    public static final int login_error_version_too_old = R.string.login_error_version_too_old;
    public static final int login_new_deviceve_verify_tips = R.string.login_new_deviceve_verify_tips;
    public static final int login_phone_number_invalid = R.string.login_phone_number_invalid;
    public static final int login_success = R.string.login_success;
    /**
     * Six numbered one-key login messages, onekey_login_error_1 through onekey_login_error_6, each
     * mapped to a distinct resource.
     */
    public static final int onekey_login_error_1 = R.string.onekey_login_error_1;
    public static final int onekey_login_error_2 = R.string.onekey_login_error_2;
    public static final int onekey_login_error_3 = R.string.onekey_login_error_3;
    public static final int onekey_login_error_4 = R.string.onekey_login_error_4;
    public static final int onekey_login_error_5 = R.string.onekey_login_error_5;
    public static final int onekey_login_error_6 = R.string.onekey_login_error_6;
    public static final int signatures_fail = R.string.signatures_fail;
    public static final int unsafe_tips = R.string.unsafe_tips;
    /**
     * Verification-code failures are split into a wrong code and an expired code.
     */
    public static final int verifycode_error = R.string.verifycode_error;
    public static final int verifycode_expired = R.string.verifycode_expired;
    public static final int visa_auth_login_fail = R.string.visa_auth_login_fail;
    public static final int visa_openid_unbound = R.string.visa_openid_unbound;
}
