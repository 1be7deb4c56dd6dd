package com.selmetix.wfc.enterprise;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selmetix.eagle.EagleInit;
import com.selmetix.safe.SafeInit;
import com.selmetix.shell.ShellInit;
import com.selmetix.sky.SkyInit;
import com.selmetix.sky.account.AccountInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import app.crash.MainLoopTrap;
import app.init.InitManager;
import app.login2.LoginManager;
import app.net.NetworkManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = WFCPublicApplication.class)
public class WFCPublicApplicationTest {

    /**
     * The app starts its runtime with its own config (the login module joins at once); once the
     * privacy terms are agreed the manifest's initializers run, and the login stays registered.
     */
    @Test
    public void startUpRunsTheInitializersAndKeepsTheLogin() {
        WFCPublicApplication app = (WFCPublicApplication) RuntimeEnvironment.getApplication();
        assertSame(app.config, InitManager.getConfig());

        app.initX5Environment(false);
        MainLoopTrap.drop();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(InitManager.getInstance().getInitializerClasses().containsAll(Arrays.asList(
                SkyInit.class, AccountInit.class, SafeInit.class, ShellInit.class, EagleInit.class)));
        assertTrue(NetworkManager.getInstance().listeners.contains(LoginManager.INSTANCE));
    }
}
