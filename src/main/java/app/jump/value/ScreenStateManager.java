/*
 * Loads app flags from the default shared preferences when the class loads, reads system
 * properties from SystemProps.json, and relays screen and home-key broadcasts.
 * registerScreenReceiver registers a ScreenReceiver with the application context for screen on,
 * screen off and system-dialog closing. The receiver passes lambdas that call ScreenListener or
 * HomeKeyListener to InitManager.addConfigListener.
 */
package app.jump.value;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selmetix.init.iface.HomeKeyListener;
import com.selmetix.init.iface.ScreenListener;

import app.init.InitManager;
import app.util.JsonPropsReader;
import app.util.SpUtil;
import app.util.TextUtil;
import app.base.common.util.AppInfo;

public class ScreenStateManager {

    /**
     * Replaced on each registerScreenReceiver call before registering, so it is set even if
     * registering fails.
     */
    public static ScreenReceiver receiver;

    public static boolean switchLogo;

    public static boolean sslSwitch;

    public static boolean isMonkeyTest;

    static {

        // Failures are printed, so class initialization still completes.
        try {

            boolean easyUpCheck = SpUtil.getDefault().getBoolean("EASY_UP_CHECK", true);

            boolean accountSwitch = SpUtil.getDefault().getBoolean("ACCOUNT_INITIALIZATION", true);

            boolean hideKeyboard = SpUtil.getDefault().getBoolean("HIDE_KEYBOARD", false);

            isMonkeyTest = SpUtil.getDefault().getBoolean("IS_MONKEY_TEST", false);

            boolean splashScreen = SpUtil.getDefault().getBoolean("IS_NEED_SCREEN", true);

            int skyServerPos = SpUtil.getDefault().getInt("SKY_SERVER_POS", 0);

            switchLogo = SpUtil.getDefault().getBoolean("SWITCH_LOGO", false);

            boolean unlockAct = SpUtil.getDefault().getBoolean("UNLOCK_ACT", false);

            sslSwitch = SpUtil.getDefault().getBoolean("SSL_SWITCH", false);

            // Read before being overwritten, so old holds the previous launch's version, or is
            // empty on the first run.
            String old = SpUtil.getDefault().getString("LAST_VERSION", "");

            String newp = AppInfo.getVersionName();

            SpUtil.getDefault().putString("LAST_VERSION", newp);

            TextUtil.isSame(old, newp);
        } catch (Throwable t) {

            t.printStackTrace();
        }

    }

    public static boolean getSystemBoolean(String seg, boolean dft) {

        return JsonPropsReader.INSTANCE.getBoolean("SystemProps.json", seg, dft);
    }

    public static <T> T getSystemValue(String seg, Class<T> paramType, T defValue) {

        return JsonPropsReader.INSTANCE.getValue("SystemProps.json", seg, paramType, defValue);
    }


    public static void init() {

    }

    public static void onScreenStateChanged(boolean changed) {


    }

    /**
     * Registration failures are printed and do not stop the app.
     */
    public static void registerScreenReceiver() {

        try {

            receiver = new ScreenReceiver();

            IntentFilter filter = new IntentFilter();

            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

            filter.addAction("android.intent.action.SCREEN_ON");

            filter.addAction("android.intent.action.SCREEN_OFF");

            // Registered on the application context, so the receiver is not tied to any activity.
            InitManager.getApplicationContext().registerReceiver(receiver, filter);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public static class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {

            String actn = intent.getAction();

            // Screen off passes true to onScreenOff and screen on passes false; the local hook
            // runs before the listeners.
            if (Intent.ACTION_SCREEN_OFF.equals(actn)) {

                onScreenStateChanged(true);

                InitManager.addConfigListener(ScreenListener.class, (ScreenListener listener) -> listener.onScreenOff(true));

            } else if (Intent.ACTION_SCREEN_ON.equals(actn)) {

                onScreenStateChanged(false);

                InitManager.addConfigListener(ScreenListener.class, (ScreenListener listener) -> listener.onScreenOff(false));

            } else if (actn.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {

                String reason = intent.getStringExtra("reason");

                // Only the homekey and recentapps reasons reach HomeKeyListener; other reasons are
                // ignored.
                if ("homekey".equals(reason) || "recentapps".equals(reason)) {

                    InitManager.addConfigListener(HomeKeyListener.class, HomeKeyListener::onHomeKey);
                }


            }
        }
    }
}
