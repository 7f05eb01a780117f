/*
 * Signing in through the shared helper must leave MainActivity holding a session id.
 */
package com.galnefen.franchiseinsights;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class SignInTest extends AppTest {
    @Test
    public void signInOpensDashboard() {
        MainActivity main = signIn();
        assertNotNull(main.sessionId);
    }
}
