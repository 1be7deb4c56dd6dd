package com.selmetix.wfc.enterprise.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.contacts.ShotFlagStore;
import login.hide.list.CheckItem;

/** The hidden setting turns the anti-screenshot flag off and on by the key of the clicked item. */
@RunWith(RobolectricTestRunner.class)
public class DevHideSettingsActivityTest {

    @Test
    public void clickedItemSetsShotFlag() {
        CheckItem off = new CheckItem();
        off.setKey("0");
        DevHideSettingsActivity.createClickListener().onItemClick(new View(RuntimeEnvironment.getApplication()), off);
        assertEquals(0, ShotFlagStore.shotFlag);

        CheckItem on = new CheckItem();
        on.setKey("1");
        DevHideSettingsActivity.createClickListener().onItemClick(new View(RuntimeEnvironment.getApplication()), on);
        assertEquals(1, ShotFlagStore.shotFlag);
    }
}
