// Stand-in for the Geetest OneLogin SDK (carrier one-key login, com.geetest.onelogin), which no registry serves.
package com.geetest.onelogin.config;

import android.view.View;

/** A custom view the host adds to the authorization page; the stand-in draws no page, so it keeps none. */
public class AuthRegisterViewConfig {
    public static class Builder {
        public Builder setView(View view) { return this; }
        public Builder setRootViewId(int rootViewId) { return this; }

        public AuthRegisterViewConfig build() {
            return new AuthRegisterViewConfig();
        }
    }
}
