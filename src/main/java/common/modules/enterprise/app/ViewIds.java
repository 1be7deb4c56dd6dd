package common.modules.enterprise.app;

import com.selmetix.enterprise.R;

// Ids of the views the account-login screen and the upgrade dialog look up.
public final class ViewIds {
    public static final int account_clear = R.id.account_clear;
    public static final int agree_upgrade = R.id.agree_upgrade;
    public static final int close_btn = R.id.close_btn;
    public static final int forget_password = R.id.forget_password;
    public static final int login = R.id.login;
    public static final int other_login = R.id.other_login;
    public static final int password = R.id.password;
    public static final int password_clear = R.id.password_clear;
    public static final int password_view = R.id.password_view;
    public static final int reject_upgrade = R.id.reject_upgrade;
    public static final int user_privacy_tv = R.id.user_privacy_tv;
    public static final int user_protocol_hint = R.id.user_protocol_hint;
    public static final int user_protocol_tv = R.id.user_protocol_tv;
    public static final int username = R.id.username;
}
