// Stand-in for the Geetest OneLogin SDK (carrier one-key login, com.geetest.onelogin), which no registry serves.
package com.geetest.onelogin.listener;

import org.json.JSONObject;

/** Receives the result of a token request: status 200 with token, process_id and authcode, or an errorCode. */
public abstract class AbstractOneLoginListener {
    public abstract void onResult(JSONObject result);
}
