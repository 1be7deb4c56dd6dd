package app.login.remote;

import static org.junit.Assert.assertEquals;

import com.selmetix.db.CommDao;

import com.selmetix.wfc.enterprise.db.AccountEntity;
import app.bridge.AppInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginRepositoryTest {

    // A signed-in account is remembered once: signing in again with it replaces the old row.
    @Test
    public void savedAccountIsKeptOncePerAccount() {
        AppInitializer.init(RuntimeEnvironment.getApplication());
        LoginRepository repository = new LoginRepository(new LoginDataSource());

        repository.saveAccount("13800000000", "phone");
        repository.saveAccount("13800000000", "account");
        repository.saveAccount("", "phone");

        List<AccountEntity> rows = CommDao.getInstance().queryForAll(AccountEntity.class);
        assertEquals(1, rows.size());
        assertEquals("13800000000", rows.get(0).getAccount());
        assertEquals("account", rows.get(0).getAccountType());
    }
}
