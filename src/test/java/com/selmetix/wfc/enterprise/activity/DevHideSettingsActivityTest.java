package com.selmetix.wfc.enterprise.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.selmetix.wfc.enterprise.login.ui.LoginActivityNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.contacts.ShotFlagStore;
import app.crash.MainLoopTrap;
import login.hide.list.CheckItem;

/** The hidden setting turns the anti-screenshot flag off and on by the key of the clicked item; each screen opened after applies it. */
@RunWith(RobolectricTestRunner.class)
public class DevHideSettingsActivityTest {

    @Test
    public void clickedItemSetsShotFlag() {
        MainLoopTrap.drop();
        CheckItem off = new CheckItem();
        off.setKey("0");
        DevHideSettingsActivity.createClickListener().onItemClick(new View(RuntimeEnvironment.getApplication()), off);
        assertEquals(0, ShotFlagStore.shotFlag);
        assertEquals(0, secure(Robolectric.buildActivity(LoginActivityNative.class).setup().get()));

        CheckItem on = new CheckItem();
        on.setKey("1");
        DevHideSettingsActivity.createClickListener().onItemClick(new View(RuntimeEnvironment.getApplication()), on);
        assertEquals(1, ShotFlagStore.shotFlag);
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE, secure(Robolectric.buildActivity(LoginActivityNative.class).setup().get()));
    }

    private static int secure(Activity screen) {
        return screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE;
    }
}
