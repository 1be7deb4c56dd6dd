package com.selmetix.wfc.enterprise.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.selmetix.wfc.enterprise.activity.DevHideSettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.login.fragment.PhoneLoginFragmentTest;
import app.util.SpUtil;
import skyserver.LocalSky;
import skyserver.SkyServer;
import app.login.switchaccount.SwitchAccountFragment;
import app.login2.LoginEntry;
import com.selmetix.enterprise.R;

/**
 * The web bridge's "switch account" opens SwitchAccountActivity with the user type the page asked for; the
 * logged-in user's phone logs in again by SMS code under that type.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchAccountActivityTest {
    private SkyServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void switchAccountLogsInAgainUnderTheUserType() throws Exception {
        server = LocalSky.start(true);
        LocalSky.passwordLogin();
        Activity page = Robolectric.buildActivity(DevHideSettingsActivity.class).setup().get();

        LoginEntry.INSTANCE.startSwitchAccountAsync("VIP");
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(SwitchAccountActivity.class.getName(), intent.getComponent().getClassName());

        SwitchAccountActivity activity = Robolectric.buildActivity(SwitchAccountActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        SwitchAccountFragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SwitchAccountFragment) fragment = (SwitchAccountFragment) f;
        }
        assertNotNull(fragment);
        assertEquals("VIP", fragment.getArguments().getString("userType"));

        String code = PhoneLoginFragmentTest.requestCode(activity, server, "13800000001");
        ((EditText) activity.findViewById(R.id.login_phone_verifycode)).setText(code);
        Thread.sleep(3100);   // past the button's double-click filter
        activity.findViewById(R.id.login_action).performClick();
        PhoneLoginFragmentTest.await(() -> !SpUtil.getInstance().getString("userType", "").isEmpty());
        assertEquals("VIP", SpUtil.getInstance().getString("userType", ""));
        assertEquals("13800000001", SpUtil.getInstance().getString("userTypePhone", ""));
    }
}
