/*
 * Exercises AccountManager against the shared server. It covers which login URLs log a user in and
 * how a session the server never issued is treated. It also checks what the result callback
 * reports across logout, the refresh flags that a read consumes, and how beginVerification closes
 * the session until completeLogin. Results come through ServerTest.Result, which keeps only the
 * first report. Code 0 is expected with a live session and 2 without one.
 */
package com.brameza.xuepay.sdu.manager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class AccountManagerTest extends ServerTest {

    private final AccountManager accounts = AccountManager.getInstance();
    private final UserManager users = UserManager.getInstance();

    @Test
    public void onlyALoginUrlWithASessionLogsIn() throws Exception {
        login("20230002");
        // None of these three log in: a path with no json parameter, a json value that does not
        // parse, and a user without a sourcetype session. Each returns non-zero, and the earlier
        // user stays logged in.
        assertNotEquals(0, accounts.handleLoginUrl("http://localhost/brameza2m/pagefinish"));
        assertNotEquals(0, accounts.handleLoginUrl("http://localhost/brameza2m?json=%7Bnot+json"));
        assertNotEquals(0, accounts.handleLoginUrl("http://localhost/brameza2m?json=%7B%22user_sno%22%3A%221%22%7D"));
        assertEquals("20230002", users.getUserId());
    }

    @Test
    public void sessionTheServerDidNotIssueIsExpired() throws Exception {
        // The forged token is accepted by handleLoginUrl, which returns 0; the refusal only shows
        // once loadAccount asks the server and gets code 2.
        assertEquals(0, accounts.handleLoginUrl(loginUrl("20230001", "forged")));
        Result result = new Result();
        accounts.loadAccount(result);
        assertEquals(2, result.await().code);

        accounts.logout();
        // After logout both the user id and the user type read "0".
        assertEquals("0", users.getUserId());
        assertEquals("0", users.getUserType());
        result = new Result();
        accounts.loadAccount(result);
        assertEquals(2, result.await().code);
    }

    @Test
    public void resultCallbackHearsTheLoginState() throws Exception {
        login("20230001");
        Result now = new Result();
        accounts.setResultCallback(now);
        // Setting a callback reports the current state. After logout the code is checked without
        // waiting, so logout reports 2 synchronously.
        assertEquals(0, now.await().code);

        Result afterLogout = new Result();
        accounts.setResultCallback(afterLogout);
        accounts.logout();
        assertEquals(2, afterLogout.code);
        accounts.release();
    }

    @Test
    public void refreshFlagsAreTakenOnceAndUserChangeFlagsEveryPage() throws Exception {
        // Reading a flag takes it, so this first read clears any flag 3 an earlier test left
        // behind.
        accounts.needsRefresh("3");
        accounts.setRefreshFlag("1");
        assertTrue(accounts.needsRefresh("1"));
        assertFalse(accounts.needsRefresh("1"));
        assertFalse(accounts.needsRefresh("3"));

        login("20230001");
        // A login flags every page, so both 1 and 3 read true afterwards.
        assertTrue(accounts.needsRefresh("1"));
        assertTrue(accounts.needsRefresh("3"));
    }

    @Test
    public void forgottenGestureClosesTheSessionUntilLoginCompletes() throws Exception {
        login("20230001");
        // While verification is open, loadAccount reports 2 even though the same user is still
        // logged in; completeLogin brings back 0.
        accounts.beginVerification();
        Result result = new Result();
        accounts.loadAccount(result);
        assertEquals(2, result.await().code);

        accounts.completeLogin();
        result = new Result();
        accounts.loadAccount(result);
        assertEquals(0, result.await().code);
    }
}
