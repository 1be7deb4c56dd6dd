package com.selmetix.login.ui.country;

import app.crash.MainLoopTrap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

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

    /** Search results are shown without the letter headers; clearing the search brings them back on the full list. */
    @Test
    public void headersOnlyOnTheFullList() throws Exception {
        MainLoopTrap.drop();
        CountryCodeSelectActivity activity = Robolectric.buildActivity(CountryCodeSelectActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(IdRes.recyclerView);
        EditText search = activity.findViewById(IdRes.ed_search);
        assertEquals(1, list.getItemDecorationCount());

        // the search box is watched from an io thread; type until the result arrives
        for (int i = 0; i < 50 && list.getAdapter().getItemCount() != 1; i++) {
            search.setText("Japan");
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(0, list.getItemDecorationCount());

        search.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getAdapter().getItemCount() > 1);
        assertEquals(1, list.getItemDecorationCount());
    }
}
