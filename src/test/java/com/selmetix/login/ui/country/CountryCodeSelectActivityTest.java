package com.selmetix.login.ui.country;

import app.crash.MainLoopTrap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.login.res.IdRes;

@RunWith(RobolectricTestRunner.class)
public class CountryCodeSelectActivityTest {

    /** The picker lists the pinned countries first and answers with the area code of the tapped one. */
    @Test
    public void tappedCountryAnswersItsAreaCode() {
        MainLoopTrap.drop();
        CountryCodeSelectActivity activity = Robolectric.buildActivity(CountryCodeSelectActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(IdRes.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("0086", shadowOf(activity).getResultIntent().getStringExtra("country_code"));
    }
}
