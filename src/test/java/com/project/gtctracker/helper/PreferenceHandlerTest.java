package com.project.gtctracker.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Values written under one name and read under another reach their readers: the splash screen's
 * night flag reaches the maps, the login's playback months reach the replay; the push token read
 * at login is never null and the language starts as Persian.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceHandlerTest {

    @Test
    public void pairsWrittenUnderOneNameAreReadUnderTheOther() {
        Context context = ApplicationProvider.getApplicationContext();
        assertEquals("fa", PreferenceHandler.getDefaultLanguage(context));
        assertEquals("", PreferenceHandler.getFirebaseToken(context));

        PreferenceHandler.setIdNight(context, true);
        assertTrue(PreferenceHandler.getIsNight(context));
        PreferenceHandler.setMonat(context, 3);
        assertEquals(3, PreferenceHandler.getMmonat(context));
    }
}
