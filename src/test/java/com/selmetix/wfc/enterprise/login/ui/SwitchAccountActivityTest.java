package com.selmetix.wfc.enterprise.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.selmetix.wfc.enterprise.WFCPublicApplication;
import com.selmetix.wfc.enterprise.activity.DevHideSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.crash.MainLoopTrap;
import app.login.switchaccount.SwitchAccountFragment;
import app.login2.LoginEntry;
import com.selmetix.enterprise.R;

/** The web bridge's "switch account" opens SwitchAccountActivity with the user type the page asked for. */
@RunWith(RobolectricTestRunner.class)
public class SwitchAccountActivityTest {

    @Test
    public void switchAccountOpensItsPageWithTheUserType() {
        ((WFCPublicApplication) RuntimeEnvironment.getApplication()).initX5Environment(false);
        MainLoopTrap.drop();
        ShadowLooper.idleMainLooper();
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
        activity.findViewById(R.id.login_top_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
