package login.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.selmetix.login.agreement.ui.AgreementWebViewActivity;
import com.selmetix.login.constant.dialog.DialogUtils;
import com.selmetix.wfc.enterprise.activity.DevHideSettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.login.res.IdRes;
import app.login.res.LoginApi;
import app.login.session.SessionCallback;
import skyserver.LocalSky;
import skyserver.SkyServer;

/**
 * Privacy-agreement versions kept in step with the Sky server: the latest versions fetched when the host turns
 * the sync on, the consent given on the login screen reported after the login, and revoked on the agreement page.
 */
@RunWith(RobolectricTestRunner.class)
public class AgreementManager2Test {
    private SkyServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void agreementIsAuthorizedAtLoginAndRevokedOnItsPage() throws Exception {
        server = LocalSky.start(true);

        // the host's part (LoginApi's own setters; nothing in this tree calls them): listen to the login
        // module's Sky status and turn the version sync on, which fetches the latest versions at once
        LoginApi.INSTANCE.setSkyLoginCallback(new SessionCallback() {
            public void onSessionId(String sessionId) {
            }

            public void onStateChanged(int oldState, int newState) {
            }
        });
        LoginApi.INSTANCE.changeAgreementConfig(config -> config.setEnableSdkUpdateAgreement(true));
        for (int i = 0; i < 100 && AgreementManager2.INSTANCE.loadCache().size() < 2; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, AgreementManager2.INSTANCE.loadCache().size());
        assertEquals("1.0.0", LoginApi.INSTANCE.getAgreementConfig().getUserPrivacyMata().getVersion());

        // consent on the login screen, then the login: the consent is reported
        LocalSky.passwordLogin();
        for (int i = 0; i < 100 && server.agreements.isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("1.0.0", server.agreements.get("10000001.1"));

        // the privacy page opened from the app offers "revoke and exit"; revoking reports it
        Activity page = Robolectric.buildActivity(DevHideSettingsActivity.class).setup().get();
        LoginApi.INSTANCE.startAgreementWebView(page, LoginApi.INSTANCE.getAgreementConfig().getUserPrivacyMata(), null);
        Intent intent = shadowOf(page).getNextStartedActivity();
        AgreementWebViewActivity agreement = Robolectric.buildActivity(AgreementWebViewActivity.class, intent).setup().get();
        agreement.findViewById(IdRes.login_cancel_agree_id).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        DialogUtils.INSTANCE.getDefaultDialogBuilder().getRejectView(content).performClick();
        for (int i = 0; i < 50 && !server.agreements.isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(server.agreements.isEmpty());
        assertTrue(AgreementManager2.INSTANCE.loadCache().isEmpty());
    }
}
