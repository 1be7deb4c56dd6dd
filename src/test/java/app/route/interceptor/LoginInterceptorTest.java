package app.route.interceptor;

import static org.junit.Assert.assertEquals;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.routes.ARouter$$Interceptors$$BasePlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class LoginInterceptorTest {

    /**
     * The interceptor ARouter's table registers: while no one is logged in, a jump marked 10086
     * (login required) is stopped and any other jump goes on.
     */
    @Test
    public void loginJumpIsStoppedWhileLoggedOut() throws Exception {
        TreeMap<Integer, Class<? extends IInterceptor>> table = new TreeMap<>();
        new ARouter$$Interceptors$$BasePlatform().loadInto(table);
        IInterceptor interceptor = table.get(1).newInstance();
        interceptor.init(RuntimeEnvironment.getApplication());

        List<String> seen = new ArrayList<>();
        InterceptorCallback callback = new InterceptorCallback() {
            @Override
            public void onContinue(Postcard postcard) {
                seen.add("continue " + postcard.getPath());
            }

            @Override
            public void onInterrupt(Throwable exception) {
                seen.add("interrupt");
            }
        };
        Postcard needsLogin = new Postcard("/Wind/account", "Wind");
        needsLogin.setExtra(10086);
        interceptor.process(needsLogin, callback);
        interceptor.process(new Postcard("/Wind/news", "Wind"), callback);

        assertEquals("[interrupt, continue /Wind/news]", seen.toString());
    }
}
