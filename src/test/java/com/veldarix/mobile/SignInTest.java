package com.veldarix.mobile;

import static org.junit.Assert.assertTrue;

import com.veldarix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Password sign-in against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void rightPasswordOpensHome() throws Exception {
        Driver app = Driver.signIn("bob", "bob123");
        assertTrue(app.await("HomeActivity"));
    }
}
