/*
 * Checks Login.updateContent, which takes raw login JSON and returns whether it accepted it: an
 * accepted response stores the account under the user's server id, makes it the default login and
 * fills the global profile, while a refused one stores nothing. Runs under plain Robolectric
 * without the test server.
 */
package com.albevex.app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.albevex.app.AlbevexContext;
import com.albevex.app.bean.AccountBean;
import com.albevex.app.bean.GlobalProfile;
import com.albevex.app.db.AccountDBTask;
import com.albevex.app.util.StorageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginResponseStoresTheAccount() {
        String json = "{\"token\":\"tok-1\",\"login\":\"13800000001\",\"user\":{\"server_id\":42,\"name\":\"Lin\"}}";
        assertTrue(Login.updateContent(json));

        Integer uid = StorageHelper.getDefaultLogin(AlbevexContext.getInstance());
        assertEquals(Integer.valueOf(42), uid);
        AccountBean account = AccountDBTask.getAccount(uid);
        assertEquals("tok-1", account.getAccess_token());
        assertEquals("13800000001", account.getPhoneNumber());
        assertEquals("Lin", GlobalProfile.getInstance().getProfile().getUser().getName());

        // A second login of the same user updates the row.
        assertTrue(Login.updateContent(json.replace("tok-1", "tok-2")));
        // Reading tok-2 back under id 42 shows the first row was overwritten rather than left in
        // place.
        assertEquals("tok-2", AccountDBTask.getAccount(42).getAccess_token());
    }

    @Test
    public void responseWithoutTokenOrIdIsRefused() {
        // Refused in turn: no token, a server id of 0, and no server id at all.
        assertFalse(Login.updateContent("{\"login\":\"13800000002\",\"user\":{\"server_id\":7}}"));
        assertFalse(Login.updateContent("{\"token\":\"t\",\"user\":{\"server_id\":0}}"));
        assertFalse(Login.updateContent("{\"token\":\"t\",\"user\":{}}"));
        assertNull(AccountDBTask.getAccount(7));
        // The default login reads 0 because none of the three responses stored one.
        assertEquals(Integer.valueOf(0), StorageHelper.getDefaultLogin(AlbevexContext.getInstance()));
    }
}
