package app.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.selmetix.eagle.EagleInit;
import com.selmetix.init.config.DefaultConfig;
import com.selmetix.safe.SafeInit;
import com.selmetix.shell.ShellInit;
import com.selmetix.sky.SkyInit;
import com.selmetix.sky.account.AccountInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InitManagerTest {

    /** The runtime finds the app's initializers in the manifest's start-up meta-data. */
    @Test
    public void scanFindsTheManifestInitializers() {
        Application app = RuntimeEnvironment.getApplication();
        InitManager manager = new InitManager(app, new DefaultConfig(app));
        manager.scanInitializers();
        assertTrue(manager.getInitializerClasses().containsAll(Arrays.asList(
                SkyInit.class, AccountInit.class, SafeInit.class, ShellInit.class, EagleInit.class)));
    }

    /** Start-up resets the config (the app's onInit); the refresh after the initializers releases nothing. */
    @Test
    public void resetRunsOnInitAndRefreshKeepsIt() {
        final int[] calls = new int[2];
        DefaultConfig config = new DefaultConfig(RuntimeEnvironment.getApplication()) {
            @Override
            public void onInit() {
                calls[0]++;
            }

            @Override
            public void onRelease() {
                calls[1]++;
            }
        };
        config.reset();
        config.refresh();
        assertEquals(1, calls[0]);
        assertEquals(0, calls[1]);
    }
}
