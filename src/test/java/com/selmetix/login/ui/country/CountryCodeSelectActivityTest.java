package com.selmetix.login.ui.country;

import app.crash.MainLoopTrap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.selmetix.login.constant.model.CommonConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bridge.AppContext;
import app.login.res.IdRes;
import app.login.res.LoginApi;
import login.model.CountryState;

@RunWith(RobolectricTestRunner.class)
public class CountryCodeSelectActivityTest {

    /** The picker lists the pinned countries first and answers with the area code of the tapped one. */
    @Test
    public void tappedCountryAnswersItsAreaCode() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.INSTANCE.setApplication(app);
        LoginApi.INSTANCE.setContext(app);
        LoginApi.INSTANCE.setCommonConfig(new CommonConfig());
        LoginApi.INSTANCE.setCountryCodeConfig(new CountryState());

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
