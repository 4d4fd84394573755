/*
 * Checks that resolving a user code the server does not know reports code 1, with the server's
 * message as a String. The user logs in first so the request carries a session.
 */
package com.brameza.xuepay.sdu.manager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The school server's content and users. */
public class ContentManagerTest extends ServerTest {

    @Test
    public void unknownUserCodeIsRefusedWithTheServersMessage() throws Exception {
        login("20230001");
        Result nobody = new Result();
        ContentManager.getInstance().resolveUserCode("1", nobody);
        assertEquals(1, nobody.await().code);
        // the scan screens show it as their toast
        assertTrue(nobody.data instanceof String);
    }
}
