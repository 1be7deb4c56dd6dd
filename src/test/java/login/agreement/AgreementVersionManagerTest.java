package login.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.selmetix.login.agreement.ui.AgreementWebViewActivity;
import com.selmetix.login.constant.dialog.DialogUtils;
import com.selmetix.wfc.enterprise.login.ui.LoginActivityNative;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.login.res.IdRes;
import app.login.res.LoginApi;
import skyserver.LocalSky;
import skyserver.SkyServer;

/**
 * Privacy agreements kept in step with the Sky server (the app turns the sync on): the consent given on the login
 * screen reported after the login, and revoked on the agreement page.
 */
@RunWith(RobolectricTestRunner.class)
public class AgreementVersionManagerTest {
    private SkyServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void agreementIsAuthorizedAtLoginAndRevokedOnItsPage() throws Exception {
        server = LocalSky.start(true);

        // consent on the login screen, then the login: the app's login module reports the consent
        LocalSky.passwordLogin();
        for (int i = 0; i < 100 && server.agreements.isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(server.agreements.containsKey("10000001.1"));

        // logged in, the privacy link opens the login module's page, which offers "revoke and exit"; revoking reports it
        LoginActivityNative page = Robolectric.buildActivity(LoginActivityNative.class).setup().get();
        LocalSky.tapAgreementLink(page, LoginApi.INSTANCE.getAgreementConfig().getUserPrivacyTxt());
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(AgreementWebViewActivity.class.getName(), intent.getComponent().getClassName());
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
        assertTrue(AgreementVersionManager.INSTANCE.loadCache().isEmpty());
    }
}
