package login.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.login.res.LoginApi;

@RunWith(RobolectricTestRunner.class)
public class AgreementManagerTest {

    /** Once agreed, the check lets the app go on without asking again. */
    @Test
    public void agreedUserIsNotAskedAgain() {
        Application app = RuntimeEnvironment.getApplication();
        AgreementManager.INSTANCE.saveAgreedState(app);
        final int[] answers = new int[2];
        AgreementManager.INSTANCE.checkAgreement(app, new AgreementDialogListener() {
            @Override
            public void onAgree() {
                answers[0]++;
            }

            @Override
            public void onDisagree() {
                answers[1]++;
            }
        });
        assertEquals(1, answers[0]);
        assertEquals(0, answers[1]);
    }

    /** A newer agreement version asks an agreed user again; a user who never agreed stays unasked until the first dialog. */
    @Test
    public void updateMarksOnlyAgreedUsersPending() {
        Application app = RuntimeEnvironment.getApplication();
        LoginApi.INSTANCE.setContext(app);
        AgreementManager.INSTANCE.markUpdatePending();
        assertFalse(AgreementManager.INSTANCE.isUpdatePending());

        AgreementManager.INSTANCE.saveAgreedState(app);
        AgreementManager.INSTANCE.markUpdatePending();
        assertTrue(AgreementManager.INSTANCE.isUpdatePending());
        assertFalse(AgreementManager.INSTANCE.isAgreed(app));

        AgreementManager.INSTANCE.resetAgreement(app);
        assertFalse(AgreementManager.INSTANCE.isUpdatePending());
    }
}
