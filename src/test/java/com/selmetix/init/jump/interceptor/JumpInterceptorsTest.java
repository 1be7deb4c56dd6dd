package com.selmetix.init.jump.interceptor;

import static org.junit.Assert.assertEquals;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.jump.router.JumpRequest;

@RunWith(RobolectricTestRunner.class)
public class JumpInterceptorsTest {
    private final List<String> stopped = new ArrayList<>();

    /** A page opened again after a while passes once; a second tap right after it is stopped as a duplicate. */
    @Test
    public void quickRepeatOfALaterJumpIsStopped() {
        JumpInterceptors.INSTANCE.init();
        jump("first");
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        jump("later");
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        jump("repeat");
        assertEquals("[repeat]", stopped.toString());
    }

    private void jump(String name) {
        JumpRequest request = new JumpRequest().openPage("/test/page", null);
        request.setCallback(new NavigationCallback() {
            @Override
            public void onFound(Postcard postcard) {
            }

            @Override
            public void onLost(Postcard postcard) {
            }

            @Override
            public void onArrival(Postcard postcard) {
            }

            @Override
            public void onInterrupt(Postcard postcard) {
                stopped.add(name);
            }
        });
        JumpInterceptors.INSTANCE.getDispatcher().dispatchWithPath(RuntimeEnvironment.getApplication(), request);
    }
}
