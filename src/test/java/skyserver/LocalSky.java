package skyserver;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selmetix.init.config.SkyServerBlock;
import com.selmetix.sky.SkyProcessor;
import com.selmetix.wfc.enterprise.WFCPublicApplication;
import com.selmetix.wfc.enterprise.login.ui.LoginActivityNative;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import app.crash.MainLoopTrap;
import app.login.res.IdRes;
import app.sky.site.SiteManager;
import app.sky.site.SkyServerManager;

/** The stand-in Sky server for a test: started on a free local port, and made the server the app looks at first. */
public final class LocalSky {
    private LocalSky() {
    }

    /**
     * Starts the server with the accounts file and the Cosmos stand-in beside it (sharing its sessions), runs the
     * start-up the app defers until its terms are agreed (as every later run of the app does) when {@code startUp},
     * and points the app at the server as its last connected one.
     */
    public static SkyServer start(boolean startUp) throws IOException {
        SkyServer server = new SkyServer(SkyServer.loadAccounts("stubs/skyserver/accounts.properties"));
        SkyServerBlock local = new SkyServerBlock();
        local.id = 1;
        local.ip = "127.0.0.1";
        local.port = server.start(0);
        server.startCosmos(0);
        local.setSiteFlag("sh");
        if (startUp) {
            ((WFCPublicApplication) RuntimeEnvironment.getApplication()).initX5Environment(false);
            MainLoopTrap.drop();
            ShadowLooper.idleMainLooper();
        }
        SiteManager.INSTANCE.clearCache();
        SkyServerManager.saveLastConnected(local);
        return server;
    }

    /** Logs in as the accounts file's "demo" on the login screen, its terms agreed, and waits for the Sky session. */
    public static LoginActivityNative passwordLogin() throws InterruptedException {
        LoginActivityNative login = Robolectric.buildActivity(LoginActivityNative.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((CheckBox) login.findViewById(IdRes.login_agreement_item_checkbox)).setChecked(true);
        ((EditText) login.findViewById(IdRes.login_pwd_account)).setText("demo");
        ((EditText) login.findViewById(IdRes.login_pwd_pwd)).setText("demo123");
        login.findViewById(IdRes.login_action).performClick();
        for (int i = 0; i < 100 && !SkyProcessor.isSessionReady(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(SkyProcessor.isSessionReady());
        return login;
    }

    /** Taps the link of that title in the agreement line under the login button. */
    public static void tapAgreementLink(Activity login, String title) {
        TextView line = login.findViewById(IdRes.login_agreement_item_content);
        Spanned text = (Spanned) line.getText();
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString().equals(title)) {
                link.onClick(line);
            }
        }
    }
}
