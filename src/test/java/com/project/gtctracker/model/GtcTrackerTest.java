package com.project.gtctracker.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Stored credentials decode back, and the encoded form survives a form field, a preference and
 * the login screen's '.' to '0' rewrite.
 */
@RunWith(RobolectricTestRunner.class)
public class GtcTrackerTest {

    @Test
    public void encodedCredentialsDecodeBackAndAreSafeToSend() {
        GtcTracker gtcTracker = new GtcTracker();
        for (String text : new String[]{"09121234567", "pass.word ۱۲۳ !"}) {
            String encoded = gtcTracker.encrypt(text);
            assertTrue(encoded, encoded.matches("[A-Za-z0-9_-]+"));
            assertNotEquals(text, encoded);
            assertEquals(encoded, gtcTracker.encrypt(text));
            assertEquals(text, gtcTracker.decrypt(encoded));
        }
    }
}
