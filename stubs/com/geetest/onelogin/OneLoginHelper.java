// Stand-in for the Geetest OneLogin SDK (carrier one-key login, com.geetest.onelogin), which no registry serves.
// There is no carrier network here: the stand-in plays the subscriber who checks the privacy box and
// taps the login button on the authorization page, and answers with a one-time token for the app id
// and the number of the SIM (simNumber): Base64 of "appId|number|nonce"; the server side checks it.
package com.geetest.onelogin;

import android.content.Context;
import android.text.TextUtils;

import com.geetest.onelogin.config.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.listener.AbstractOneLoginListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

public class OneLoginHelper {
    private static final OneLoginHelper INSTANCE = new OneLoginHelper();

    /** The phone number of the SIM in the device; none: the carrier can't tell the number. */
    public static String simNumber;

    private String appId;
    private boolean initSuccess;
    private boolean preTokenValid;
    private boolean privacyChecked;

    public static OneLoginHelper with() {
        return INSTANCE;
    }

    public OneLoginHelper setLogEnable(boolean enable) {
        return this;
    }

    public OneLoginHelper init(Context context, String appId) {
        this.appId = appId;
        this.initSuccess = !TextUtils.isEmpty(appId);
        return this;
    }

    public OneLoginHelper setRequestTimeout(int preGetTokenTimeout, int requestTokenTimeout) {
        return this;
    }

    /** Pre-fetches a token; an empty id retries with the one given before. */
    public void register(String appId) {
        if (!TextUtils.isEmpty(appId)) {
            this.appId = appId;
            this.initSuccess = true;
        }
        preTokenValid = initSuccess && !TextUtils.isEmpty(this.appId);
    }

    public boolean isInitSuccess() {
        return initSuccess;
    }

    public boolean isPreGetTokenResultValidate() {
        return preTokenValid;
    }

    public boolean isPrivacyChecked() {
        return privacyChecked;
    }

    public void addOneLoginRegisterViewConfig(String id, AuthRegisterViewConfig config) {
    }

    public void requestToken(OneLoginThemeConfig config, AbstractOneLoginListener listener) {
        JSONObject result = new JSONObject();
        try {
            if (!preTokenValid) {
                result.put("status", 500);
                result.put("errorCode", -20105);
            } else if (TextUtils.isEmpty(simNumber)) {
                result.put("status", 500);
                result.put("errorCode", -20203);
            } else {
                privacyChecked = true;
                result.put("status", 200);
                result.put("process_id", UUID.randomUUID().toString());
                String nonce = UUID.randomUUID().toString().replace("-", "");
                result.put("token", Base64.getEncoder().encodeToString(
                        (appId + "|" + simNumber + "|" + nonce).getBytes(StandardCharsets.UTF_8)));
                result.put("authcode", UUID.randomUUID().toString().substring(0, 8));
                preTokenValid = false;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onResult(result);
    }

    public void dismissAuthActivity() {
        privacyChecked = false;
    }
}
