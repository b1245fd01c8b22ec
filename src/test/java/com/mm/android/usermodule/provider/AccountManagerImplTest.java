/*
 * Tests of the account manager's sign-in, checks and profile calls against the cloud data.
 * StandIns.start runs before each test, and accounts is the shared instance from getInstance. A
 * test that needs a signed-in user logs in itself before making those calls. The tests cover a
 * session kept for auto-login until logout, a wrong password raising the cloud's error code and
 * leaving no saved password, third-party sign-in only for a linked account, account and password
 * checks, and profile updates read back after a refresh.
 */
package com.mm.android.usermodule.provider;

import com.mm.android.easy4ip.StandIns;
import com.mm.android.mobilecommon.entity.user.UniAccountUniversalInfo;
import com.mm.android.mobilecommon.entity.user.UniUserInfo;
import com.mm.android.mobilecommon.exception.BusinessException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerImplTest {

    private final IAccountManager accounts = AccountManagerImpl.getInstance();

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    @Test
    public void signInKeepsTheSessionForAutoLoginUntilLogout() throws Exception {
        UniUserInfo user = accounts.login("demo@example.com", "Demo1234", 0, 0, true, false);
        assertEquals("Demo", user.getNickName());
        assertTrue(accounts.hasSavedPassword());
        // What is saved under the user name starts with "token/" rather than the account entered.
        assertTrue(accounts.getSavedUserName().startsWith("token/"));
        // Auto-login holds after login and is refused after logout.
        assertTrue(accounts.autoLoginAt(0, 0));
        accounts.logout();
        assertFalse(accounts.autoLoginAt(0, 0));
    }

    @Test
    public void wrongPasswordThrowsTheCloudsErrorAndForgetsTheCredentials() {
        try {
            accounts.login("demo@example.com", "wrong", 0, 0, true, false);
            fail();
        } catch (BusinessException e) {
            // The failure is checked by the numeric error code the exception carries.
            assertEquals(1102, e.errorCode);
        }
        // A failed login leaves no saved password.
        assertFalse(accounts.hasSavedPassword());
    }

    @Test
    public void thirdPartySignInAcceptsOnlyALinkedAccount() throws Exception {
        assertNotNull(accounts.loginWithThird(UniAccountUniversalInfo.ThirdAccountType.Facebook, "fb-demo-code"));
        // An unlinked code is reported as unknown, and signing in with it throws.
        assertFalse(accounts.hasThirdAccount(UniAccountUniversalInfo.ThirdAccountType.Facebook, "unknown"));
        try {
            accounts.loginWithThird(UniAccountUniversalInfo.ThirdAccountType.Facebook, "unknown");
            fail();
        } catch (BusinessException expected) {
        }
    }

    @Test
    public void accountChecksAnswerFromTheCloud() throws Exception {
        assertTrue(accounts.isAccountExists("demo@example.com"));
        assertFalse(accounts.isAccountExists("nobody@example.com"));
        // The password check below runs after a login.
        accounts.login("demo@example.com", "Demo1234", 0, 0, true, false);
        assertTrue(accounts.verifyPassword("demo@example.com", "Demo1234"));
        assertFalse(accounts.verifyPassword("demo@example.com", "other"));
        UniAccountUniversalInfo email = new UniAccountUniversalInfo();
        email.setAccount("friend@example.com");
        email.setAccountType(UniAccountUniversalInfo.AccountType.Email);
        assertTrue(accounts.verifyAccount(email));
        email.setAccount("nobody@example.com");
        assertFalse(accounts.verifyAccount(email));
    }

    @Test
    public void profileChangesReachTheCloud() throws Exception {
        accounts.login("demo@example.com", "Demo1234", 0, 0, true, false);
        accounts.updateNickName("Renamed");
        UniAccountUniversalInfo phone = new UniAccountUniversalInfo();
        phone.setAccount("+441234567");
        phone.setAccountType(UniAccountUniversalInfo.AccountType.Phone);
        // The phone account is handed to getAccountUser, and the refreshed info read below shows
        // the phone number along with the new name.
        accounts.getAccountUser(phone);
        UniUserInfo fresh = accounts.refreshUserInfo();
        assertEquals("Renamed", fresh.getNickName());
        assertEquals("+441234567", fresh.getPhone());
        // The client login list and cancellation info only need to be returned, not null.
        assertNotNull(accounts.listClientLogins());
        assertNotNull(accounts.fetchCancellationInfo());
    }
}
