package com.selmetix.wfc.enterprise.jsinterface;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.selmetix.init.config.DefaultConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.init.InitManager;
import app.intent.WebCallback;
import app.intent.web.JsActionHandler;
import app.web.WebFragment;

@RunWith(RobolectricTestRunner.class)
public class WFCJavaScriptBridgeTest {

    /** The page keeps a value through the "shellObj" bridge, reads it back, and removes it. */
    @Test
    public void pageKeepsItsUserData() {
        Application app = RuntimeEnvironment.getApplication();
        // the version a build gives the app (the manifest here carries none)
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.0";
        InitManager.init(app, new DefaultConfig(app), false);
        WFCJavaScriptBridge bridge = new WFCJavaScriptBridge();
        bridge.setDelegate(new JsActionHandler(new WebFragment(), new WebCallback() {
            @Override
            public String getKey() {
                return "tab0";
            }

            @Override
            public void rememberPending(String value) {
            }

            @Override
            public void evaluateScript(String script) {
            }

            @Override
            public void release() {
            }
        }));

        bridge.saveUserData("lastTab", "2");
        assertEquals("2", bridge.readUserData("lastTab"));
        bridge.removeUserData("lastTab");
        assertEquals("", bridge.readUserData("lastTab"));
    }
}
